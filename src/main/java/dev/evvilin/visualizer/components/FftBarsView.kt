/*
 * Draws up to 64 green bars under a title from a byte array read as real and imaginary pairs, with
 * each bar's height set by its pair's magnitude; without usable data it draws only a gray
 * baseline.
 */
package dev.evvilin.visualizer.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.math.hypot
import kotlin.math.min

@Composable
fun FftBarsView(
    data: ByteArray?,
    modifier: Modifier = Modifier
) {
    Text("FFT (magnitude bars)", style = MaterialTheme.typography.titleMedium)
    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(160.dp)
            .padding(vertical = 4.dp)
    ) {
        val w = size.width
        val h = size.height

        // Fewer than two bytes holds no complete pair, so only a 1 px gray line is drawn along the
        // bottom edge.
        if (data == null || data.size < 2) {
            drawLine(Color.Gray, Offset(0f, h - 1), Offset(w, h - 1), 1f)
            return@Canvas
        }

        // two bytes (real, imaginary) per bin
        val bins = data.size / 2
        val bars = min(64, bins) // at most 64 bars
        // Each bar gets w/bars of the width and fills 90% of it, leaving a gap: with w 640 and 64
        // bars, slots are 10 px and bars 9 px wide. Integer division drops an odd trailing byte.
        val barW = w / bars

        for (i in 0 until bars) {
            val re = data[2 * i].toInt()
            val im = data[2 * i + 1].toInt()
            val mag = hypot(re.toDouble(), im.toDouble()).toFloat()
            // re 64 and im -48 give a magnitude of 80, so the bar is 0.625 of h; the largest pair,
            // -128 and -128, gives about 181, which the next line caps at full height.
            val norm = (mag / 128f).coerceIn(0f, 1.5f)
            val barH = (norm.coerceAtMost(1f)) * h
            drawRect(
                color = Color(0xFF8BC34A),
                topLeft = Offset(i * barW, h - barH),
                size = Size(barW * 0.9f, barH)
            )
        }
    }
}
