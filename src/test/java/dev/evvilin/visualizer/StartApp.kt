package dev.evvilin.visualizer

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowVisualizer
import java.io.File
import kotlin.math.sin

/** Starts the app in its host: `mvn test -Dtest=StartApp [-Dgranted=true]` (see README). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceVisualizer::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        if (System.getProperty("granted") == "true") {
            shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
                .grantPermissions(Manifest.permission.RECORD_AUDIO)
        }
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // With the permission, one capture of a sine wave is fed to the Visualizer the app made.
        DeviceVisualizer.created.lastOrNull()?.let { visualizer ->
            val audio = object : ShadowVisualizer.VisualizerSource {
                override fun getWaveForm(waveform: ByteArray) = 0.also {
                    for (i in waveform.indices) waveform[i] = (128 + 100 * sin(i / 40.0)).toInt().toByte()
                }

                override fun getFft(fft: ByteArray) = 0.also { for (i in fft.indices) fft[i] = (90 - i % 90).toByte() }
            }
            compose.runOnIdle {
                Shadow.extract<ShadowVisualizer>(visualizer).apply { setSource(audio) }.triggerDataCapture()
            }
        }
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().forEach { println(it.config[SemanticsProperties.Text].joinToString()) }
        val png = File("target/screenshot.png")
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: ${png.absolutePath}")
    }
}
