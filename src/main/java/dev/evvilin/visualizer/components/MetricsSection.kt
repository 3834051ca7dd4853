/*
 * Renders a two-column Compose panel summarizing visualizer capture data. The left column derives
 * RMS and peak amplitude from the waveform bytes, reading each byte as an unsigned 8-bit sample
 * offset by 128. The right column prints the first 32 bytes as unsigned numbers, using the
 * waveform if present and otherwise the FFT. Null inputs show placeholder text.
 */
package dev.evvilin.visualizer.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlin.math.abs
import kotlin.math.sqrt

@Composable
fun MetricsSection(waveform: ByteArray?, fft: ByteArray?, modifier: Modifier = Modifier) {
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Column(Modifier.weight(1f)) {
            Text("Waveform metrics", style = MaterialTheme.typography.titleSmall)
            if (waveform != null) {
                val rms = rms(waveform)
                val peak = peak(waveform)
                Text("Samples: ${waveform.size}")
                Text("RMS: ${String.format("%.3f", rms)}")
                Text("Peak: ${String.format("%.3f", peak)}")
            } else {
                Text("No waveform yet")
            }
        }
        Column(Modifier.weight(1f)) {
            Text("Raw bytes (first 32)", style = MaterialTheme.typography.titleSmall)
            val sample = waveform ?: fft
            val raw = sample?.let { firstBytesString(it, 32) } ?: "<no data>"
            Text(raw)
        }
    }
}

private fun firstBytesString(bytes: ByteArray, count: Int): String =
    bytes.take(count).joinToString(prefix = "[", postfix = "]") { it.toUByte().toString() }

// Samples are unsigned 8-bit values centred on 128.
private fun rms(bytes: ByteArray): Double {
    // Guards the division below, so an empty array reports 0.0 instead of NaN.
    if (bytes.isEmpty()) return 0.0
    var sum = 0.0
    for (b in bytes) {
        // Masking with 0xFF reads the signed byte as 0..255, so byte -128 becomes 128 and gives 0,
        // while byte 0 gives -128.
        val v = (b.toInt() and 0xFF).toDouble() - 128.0
        sum += (v * v)
    }
    return sqrt(sum / bytes.size)
}

private fun peak(bytes: ByteArray): Double {
    var m = 0
    for (b in bytes) {
        // The result ranges over 0..128: a raw 0 gives the maximum of 128, and a raw 255 gives
        // 127.
        val v = abs((b.toInt() and 0xFF) - 128)
        if (v > m) m = v
    }
    return m.toDouble()
}
