/*
 * Shows a microphone-permission prompt with a button that asks the caller's launcher for
 * RECORD_AUDIO, and renders nothing when permissionGranted is true. It keeps no state of its own,
 * so the caller must update permissionGranted from the launcher's result for the prompt to
 * disappear.
 */
package dev.evvilin.visualizer.components

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun PermissionSection(
    permissionGranted: Boolean,
    requestPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    modifier: Modifier = Modifier
) {
    if (!permissionGranted) {
        Text(
            text = "This app needs microphone permission to access the audio output for visualization.",
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Launching only starts the system dialog; the Boolean result arrives in the callback the
        // caller registered with the launcher, not here.
        Button(onClick = {
            requestPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }) {
            Text("Grant Permission")
        }
    }
}
