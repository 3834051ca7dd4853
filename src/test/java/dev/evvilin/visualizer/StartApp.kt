/*
 * A Robolectric launcher that runs MainActivity under the DeviceVisualizer shadow for manual
 * viewing. The RECORD_AUDIO permission is granted only when the granted system property is "true".
 * When a Visualizer was created, one synthetic capture is fed to it. Every text node is then
 * printed and the window is saved as target/screenshot.png. screenOf is shared with
 * MainActivityTest.
 */
package dev.evvilin.visualizer

import android.Manifest
import android.app.Activity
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
        if (DeviceVisualizer.created.isNotEmpty()) compose.runOnIdle {
            // The waveform is 128 + 100·sin(i/40), ranging about 28 to 228 around the centre, and
            // the FFT bytes count down 90 to 1, repeating every 90 samples.
            DeviceVisualizer.feed(ByteArray(1024) { (128 + 100 * sin(it / 40.0)).toInt().toByte() }, ByteArray(1024) { (90 - it % 90).toByte() })
        }
        // The unmerged tree lists text nodes that merging would otherwise fold into their parents.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().forEach { println(it.config[SemanticsProperties.Text].joinToString()) }
        val png = File("target/screenshot.png")
        scenario.onActivity { activity ->
            png.outputStream().use { screenOf(activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: ${png.absolutePath}")
    }
}

/** The activity's screen, drawn into a bitmap. */
fun screenOf(activity: Activity): Bitmap {
    val view = activity.window.decorView
    // createBitmap throws for a zero width or height, so the decor view must already be laid out.
    return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
}
