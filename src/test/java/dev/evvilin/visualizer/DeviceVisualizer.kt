package dev.evvilin.visualizer

import android.media.audiofx.Visualizer
import android.os.Parcel
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowVisualizer

/**
 * Stand-in for the audio device: Robolectric's ShadowVisualizer, plus the capture limits it leaves
 * out (those of a common device), the Visualizers made so far for a caller to feed, and a device
 * that refuses to set one up.
 */
@Implements(Visualizer::class)
class DeviceVisualizer : ShadowVisualizer() {
    @RealObject
    private lateinit var visualizer: Visualizer

    @Implementation
    protected fun native_setup(owner: Any?, session: Int, id: IntArray?, attribution: Parcel?): Int {
        if (refuse) return Visualizer.ERROR
        created += visualizer
        sessions += session
        return Visualizer.SUCCESS
    }

    companion object {
        val created = mutableListOf<Visualizer>()
        val sessions = mutableListOf<Int>()
        var refuse = false

        @JvmStatic
        @Implementation
        fun getCaptureSizeRange() = intArrayOf(128, 1024)

        @JvmStatic
        @Implementation
        fun getMaxCaptureRate() = 20000
    }
}
