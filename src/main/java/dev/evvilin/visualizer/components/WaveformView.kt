/*
 * Draws a byte array of 8-bit waveform samples as a cyan polyline on a fixed-height canvas, under
 * a title, with a gray midline. Null or empty data draws only the midline.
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

@Composable
fun WaveformView(
    data: ByteArray?,
    modifier: Modifier = Modifier
) {
    Text("Waveform", style = MaterialTheme.typography.titleMedium)
    
    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(120.dp)
            .padding(vertical = 4.dp)
    ) {
        val width = size.width
        val height = size.height
        
        if (data == null || data.isEmpty()) {
            // Draw a flat line when no data
            drawLine(
                color = Color.Gray,
                start = Offset(0f, height / 2),
                end = Offset(width, height / 2),
                strokeWidth = 1f
            )
            return@Canvas
        }
        
        // Convert waveform data (unsigned bytes 0-255) to points
        // 128 is the center point (silence)
        val path = Path()
        // Spreads samples so the first sits at x=0 and the last at x=width, e.g. 5 samples on
        // 400px give step 100; coerceAtLeast(1) stops a single sample from dividing by zero.
        val step = width / (data.size - 1).coerceAtLeast(1)
        
        data.forEachIndexed { index, byteValue ->
            val x = index * step
            // Convert from unsigned byte (0-255) to float (0.0-1.0)
            val normalizedValue = byteValue.toInt() and 0xFF
            // The 0xFF mask undoes Kotlin's signed Byte, so -1 becomes 255; y = height*(1-v) then
            // puts 255 at the top and 0 at the bottom, and 128 lands just above the midline.
            val floatValue = normalizedValue / 255f
            // Convert to Y coordinate, where 0 is at top. 0.5 (silence) is middle of the height.
            val y = height * (1 - floatValue) 
            
            // The first sample must start the path with moveTo, or lineTo would draw a stray
            // segment from the canvas origin.
            if (index == 0) {
                path.moveTo(x, y)
            } else {
                path.lineTo(x, y)
            }
        }
        
        // The midline is drawn after the path, so it paints over the wave where they cross.
        drawPath(
            path = path,
            color = Color.Cyan,
            style = Stroke(width = 2f)
        )
        
        // Draw center line (silence)
        drawLine(
            color = Color.Gray,
            start = Offset(0f, height / 2),
            end = Offset(width, height / 2),
            strokeWidth = 1f
        )
    }
}
