package dev.evvilin.visualizer

import android.media.audiofx.Visualizer
import android.os.Parcel
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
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

        /** Hands one capture to the Visualizer made last, as the device would. */
        fun feed(waveform: ByteArray, fft: ByteArray) {
            val capture = object : ShadowVisualizer.VisualizerSource {
                override fun getWaveForm(bytes: ByteArray) = 0.also { waveform.copyInto(bytes) }
                override fun getFft(bytes: ByteArray) = 0.also { fft.copyInto(bytes) }
            }
            Shadow.extract<ShadowVisualizer>(created.last()).apply { setSource(capture) }.triggerDataCapture()
        }

        @JvmStatic
        @Implementation
        fun getCaptureSizeRange() = intArrayOf(128, 1024)

        @JvmStatic
        @Implementation
        fun getMaxCaptureRate() = 20000
    }
}
