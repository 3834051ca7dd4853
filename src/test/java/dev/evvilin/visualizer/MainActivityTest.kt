/*
 * Robolectric tests that start MainActivity with DeviceVisualizer standing in for the audio
 * effect, then drive and inspect its Compose screen through an empty compose rule. Each test
 * launches its own ActivityScenario, and the rule then finds the composition that the activity
 * sets. The tests share the Visualizers and sessions that DeviceVisualizer records in its
 * companion object, so those are cleared before each test. Captures can only be fed after a launch
 * with the permission granted, because feed hands data to the Visualizer created last. Drawing is
 * checked by rendering the window into a bitmap and matching exact pixel colors.
 */
package dev.evvilin.visualizer

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.audiofx.Visualizer
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import dev.evvilin.visualizer.components.FftBarsView
import dev.evvilin.visualizer.components.MetricsSection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics are needed so that drawing the window into a bitmap yields real pixels for
 * pixels() to match.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceVisualizer::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * DeviceVisualizer's lists live in a companion object and outlast each test, so they are
     * cleared to make single() and the session list hold per test.
     */
    @Before
    fun clearDevice() {
        DeviceVisualizer.created.clear()
        DeviceVisualizer.sessions.clear()
    }

    /**
     * The grant must come before the launch so that the activity finds the permission when it
     * starts; without it the rationale and grant button are shown.
     */
    private fun launch(granted: Boolean): ActivityScenario<MainActivity> {
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * With substring matching, a fragment such as "needs microphone permission" matches a longer
     * line; a missing node fails the test.
     */
    private fun shows(text: String) = compose.onNodeWithText(text, substring = true).assertExists()

    /**
     * The feed runs once Compose is idle, on the UI thread, and reaches only the Visualizer made
     * last, so a Visualizer must already exist.
     */
    private fun feed(waveform: ByteArray, fft: ByteArray) = compose.runOnIdle { DeviceVisualizer.feed(waveform, fft) }

    /** Pixels of the screen in [color], row by row. */
    private fun pixels(scenario: ActivityScenario<MainActivity>, color: Long): List<List<Boolean>> {
        lateinit var bitmap: Bitmap
        // Waiting first lets the last capture recompose and draw before the window is copied.
        compose.waitForIdle()
        scenario.onActivity { bitmap = screenOf(it) }
        // Colors are ARGB Longs, and toInt() gives the same bits as getPixel returns; matching is
        // exact, so blended edge pixels are not counted.
        return List(bitmap.height) { y -> List(bitmap.width) { x -> bitmap.getPixel(x, y) == color.toInt() } }
    }

    private fun assertReleased(visualizer: Visualizer) {
        // Android's Visualizer throws IllegalStateException from getEnabled once released, so
        // reading enabled works as a release probe.
        assertThrows(IllegalStateException::class.java) { visualizer.enabled }
    }

    @Test
    fun startShowsTitleButtonsAndRationale() {
        launch(granted = false)
        listOf("Android Visualizer Demo", "Start", "Stop", "needs microphone permission", "Grant Permission").forEach(::shows)
    }

    @Test
    fun resourcesKeepTheIdsOfRJava() {
        assertEquals("Visualizer", app.getString(R.string.app_name))
        assertEquals(0xFF6200EE.toInt(), app.getColor(R.color.purple_500))
        assertNotNull(app.getDrawable(R.drawable.ic_launcher_foreground))
        assertNotNull(app.getDrawable(R.mipmap.ic_launcher_round))
        // Two next() calls step the parser to the root element, whose name is checked.
        assertEquals("full-backup-content", app.resources.getXml(R.xml.backup_rules).apply { next(); next() }.name)
        assertEquals(R.style.Theme_Visualizer, app.applicationInfo.theme)
    }

    @Test
    fun previewRendersTheScreen() {
        // setContent replaces the activity's own screen with the preview composable.
        launch(granted = false).onActivity { it.setContent { VisualizerPreview() } }
        shows("Android Visualizer Demo")
        shows("Grant Permission")
    }

    @Test
    fun grantPermissionAsksForRecordAudioAndSwitchesTheScreen() {
        val scenario = launch(granted = false)
        // As the system answers: to the permission request that the activity started.
        fun answer(result: Int) = scenario.onActivity {
            assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(it).lastRequestedPermission.requestedPermissions.toList())
            val request = shadowOf(it).nextStartedActivityForResult.intent
            val names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)
            shadowOf(it).receiveResult(request, Activity.RESULT_OK, Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(result)))
        }
        compose.onNodeWithText("Grant Permission").performClick()
        // A denial keeps the grant button and must not set up any Visualizer.
        answer(PackageManager.PERMISSION_DENIED)
        shows("Grant Permission")
        assertTrue(DeviceVisualizer.created.isEmpty())

        compose.onNodeWithText("Grant Permission").performClick()
        // The shadow's permission state is granted as well, so any permission check the activity
        // makes after the result agrees with the answer.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        answer(PackageManager.PERMISSION_GRANTED)
        listOf("Listening to global output", "FFT (magnitude bars)", "Waveform metrics").forEach(::shows)
        compose.onNodeWithText("Waveform").assertExists()
        compose.onNodeWithText("Grant Permission").assertDoesNotExist()
        assertTrue(DeviceVisualizer.created.single().enabled)
    }

    @Test
    fun captureRunsOnTheOutputMixUntilStopped() {
        val scenario = launch(granted = true)
        val first = DeviceVisualizer.created.single()
        // Session 0 is the output mix in Android's Visualizer API, and 1024 is the top of the
        // capture size range the shadow reports.
        assertEquals(listOf(0), DeviceVisualizer.sessions)
        assertEquals(1024, first.captureSize)
        assertTrue(first.enabled)

        compose.onNodeWithText("Stop").performClick()
        assertReleased(first)
        compose.onNodeWithText("Start").performClick()
        val second = DeviceVisualizer.created.last()
        assertNotSame(first, second)
        assertTrue(second.enabled)

        // Moving back to CREATED stops the activity, which must release the second Visualizer as
        // well.
        scenario.moveToState(Lifecycle.State.CREATED)
        assertReleased(second)
    }

    @Test
    fun waveformAndFftDrawTheCapture() {
        val scenario = launch(granted = true)
        val cyan = 0xFF00FFFF
        val green = 0xFF8BC34A
        // No capture has arrived yet, so neither the waveform color nor the bar color may appear
        // anywhere.
        assertTrue(pixels(scenario, cyan).flatten().none { it })
        assertTrue(pixels(scenario, green).flatten().none { it })

        // The waveform is a sawtooth 0, 4, …, 252 repeating every 64 samples, and all 1024 FFT
        // bytes are 60, so both views have something to draw.
        feed(ByteArray(1024) { (it % 64 * 4).toByte() }, ByteArray(1024) { 60 })
        assertTrue(pixels(scenario, cyan).flatten().any { it })
        assertTrue(pixels(scenario, green).flatten().any { it })
    }

    @Test
    fun metricsFollowEachCapture() {
        launch(granted = true)
        shows("No waveform yet")
        shows("<no data>")

        // All bytes are unsigned 160, which is 32 from the centre 128, so RMS and peak are both
        // 32.000.
        feed(ByteArray(1024) { 160.toByte() }, ByteArray(1024) { 7 })
        listOf("Samples: 1024", "RMS: 32.000", "Peak: 32.000", "[160, 160, 160").forEach(::shows)

        // Alternating 0 and 255 lie 128 and 127 from the centre, so RMS = sqrt((128² + 127²) / 2)
        // = sqrt(16256.5) ≈ 127.501 and peak = 128.
        feed(ByteArray(1024) { if (it % 2 == 0) 0 else 255.toByte() }, ByteArray(1024) { 7 })
        listOf("RMS: 127.501", "Peak: 128.000", "[0, 255, 0, 255").forEach(::shows)
    }

    @Test
    fun metricsOfSilenceAndFullScaleAndFftBytesWithoutWaveform() {
        val scenario = launch(granted = false)
        // Every byte sits at the centre 128, so RMS and peak are 0.
        scenario.onActivity { it.setContent { MetricsSection(ByteArray(4) { 128.toByte() }, null) } }
        listOf("RMS: 0.000", "Peak: 0.000", "[128, 128, 128, 128]").forEach(::shows)
        // Zero bytes lie 128 from the centre, which is full scale, so RMS and peak are 128.
        scenario.onActivity { it.setContent { MetricsSection(ByteArray(4), null) } }
        listOf("RMS: 128.000", "Peak: 128.000").forEach(::shows)
        // With no waveform only the FFT bytes are listed, shown unsigned, so -1 appears as 255.
        scenario.onActivity { it.setContent { MetricsSection(null, byteArrayOf(-1, 2)) } }
        listOf("No waveform yet", "[255, 2]").forEach(::shows)
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    fun fftDrawsAtMost64Bars() {
        val scenario = launch(granted = false)
        scenario.onActivity { it.setContent { FftBarsView(ByteArray(1024) { 100 }) } }
        // In each row, a bar starts wherever white turns green or where the row begins green; the
        // largest count over all rows is the number of bars.
        val bars = pixels(scenario, 0xFF8BC34A).maxOf { row -> row.zipWithNext().count { (a, b) -> !a && b } + if (row[0]) 1 else 0 }
        assertEquals(64, bars)
    }
}
