package dev.evvilin.visualizer

import android.media.audiofx.Visualizer

class VisualizerController(
    private val audioSessionId: Int = 0, // session 0 attaches to the output mix
    private val onWaveform: (ByteArray) -> Unit,
    private val onFft: (ByteArray) -> Unit
) {
    private var visualizer: Visualizer? = null

    /**
     * Synchronized with stop, so two concurrent starts cannot create two Visualizer instances.
     */
    @Synchronized
    fun start() {
        // Calling start while already running does nothing.
        if (visualizer != null) return
        try {
            val v = Visualizer(audioSessionId)
            visualizer = v
            // The range is [min, max], so index 1 picks the largest capture size.
            val cap = Visualizer.getCaptureSizeRange()[1] // max supported
            v.captureSize = cap

            // Capture rates are in milliHertz; this asks for half the maximum rate.
            val rate = (Visualizer.getMaxCaptureRate() / 2)

            v.setDataCaptureListener(object : Visualizer.OnDataCaptureListener {
                override fun onWaveFormDataCapture(viz: Visualizer?, waveform: ByteArray?, samplingRate: Int) {
                    waveform?.let { onWaveform(it) }
                }

                override fun onFftDataCapture(viz: Visualizer?, fft: ByteArray?, samplingRate: Int) {
                    fft?.let { onFft(it) }
                }
            }, rate, /*waveform*/ true, /*fft*/ true)

            // Enabled only after the capture size and listener are configured.
            v.enabled = true
        } catch (e: Throwable) {
            // stop releases a Visualizer already made and resets the field to null so a later start
            // can retry; the error still reaches the caller.
            stop()
            throw e
        }
    }

    /**
     * Safe to call when not started, or more than once; every step is null-guarded.
     */
    @Synchronized fun stop() {
        visualizer?.enabled = false
        visualizer?.release()
        visualizer = null
    }
}
