/*
 * Lays out Start and Stop buttons side by side and forwards each click to its callback; the caller
 * decides what starting and stopping mean.
 */
package dev.evvilin.visualizer.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ControlButtons(
    onStart: () -> Unit,
    onStop: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
        modifier = modifier
    ) {
        Button(onClick = onStart) {
            Text("Start")
        }
        // An 8 dp gap separates the buttons, and the modifier applies to the whole row so the
        // caller can position it.
        Spacer(Modifier.width(8.dp))
        Button(onClick = onStop) {
            Text("Stop")
        }
    }

}
