/*
 * Wraps composable content in a MaterialTheme that keeps its default colors, typography and
 * shapes.
 */
package dev.evvilin.visualizer.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun VisualizerTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
