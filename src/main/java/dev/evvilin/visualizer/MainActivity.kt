/*
 * Hosts a Compose screen that asks for permission to record audio and, once it is granted, shows
 * live waveform and FFT data captured from audio session 0. VisualizerScreen keeps the permission
 * flag and the latest two byte arrays as Compose state. A VisualizerController writes copies of
 * each capture into that state, which redraws the views. A DisposableEffect ties the controller to
 * the lifecycle: it starts on ON_START and stops on ON_STOP and on dispose. The Start and Stop
 * buttons call the same two methods by hand.
 */
package dev.evvilin.visualizer

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import dev.evvilin.visualizer.components.ControlButtons
import dev.evvilin.visualizer.components.FftBarsView
import dev.evvilin.visualizer.components.MetricsSection
import dev.evvilin.visualizer.components.PermissionSection
import dev.evvilin.visualizer.components.WaveformView
import dev.evvilin.visualizer.ui.theme.VisualizerTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            VisualizerTheme {
                // safeDrawingPadding keeps the screen clear of the system bar insets that
                // enableEdgeToEdge lets content draw under.
                VisualizerScreen(Modifier.safeDrawingPadding())
            }
        }
    }

}

@Composable
fun VisualizerScreen(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The first value comes from the current permission check, and the launcher callback below
    // overwrites it with the user's answer.
    var permissionGranted by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        )
    }
    val requestPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        permissionGranted = granted
    }

    // The callbacks store a fresh clone on each capture, so the state always gets a new array
    // reference and the views recompose even if the incoming array object were the same every
    // time.
    var waveform by remember { mutableStateOf<ByteArray?>(null) }
    var fft by remember { mutableStateOf<ByteArray?>(null) }

    // Keying on permissionGranted builds a new controller when permission changes, and that new
    // key makes the effect below dispose the old controller.
    val controller = remember(permissionGranted) {
        VisualizerController(
            0,
            onWaveform = { data -> waveform = data.clone() },
            onFft = { data -> fft = data.clone() },
        )
    }

    val lifecycleOwner = LocalLifecycleOwner.current

    // While permission is missing, the observer ignores every event, so the controller is never
    // started by the lifecycle.
    DisposableEffect(lifecycleOwner, permissionGranted, controller) {
        val observer = LifecycleEventObserver { _, event ->
            if (!permissionGranted) return@LifecycleEventObserver
            when (event) {
                Lifecycle.Event.ON_START -> runCatching { controller.start() }
                Lifecycle.Event.ON_STOP -> runCatching { controller.stop() }
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // This starts capture at once when the screen is already started; a second start call
        // returns early because the controller already holds a Visualizer.
        if (permissionGranted && lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            // runCatching discards any failure from start or stop, so a Visualizer that cannot be
            // created leaves the screen showing empty views instead of crashing.
            runCatching { controller.start() }
        }
        // This runs when a key changes or the screen leaves composition, so the old observer is
        // removed and capture is released.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            runCatching { controller.stop() }
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // weight(1f) gives the scrolling content all the height left over, which keeps the buttons
        // fixed at the bottom.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Android Visualizer Demo",
                style = MaterialTheme.typography.headlineSmall,
            )

            Spacer(Modifier.height(8.dp))

            if (!permissionGranted) {
                PermissionSection(false, requestPermissionLauncher)
            } else {
                Text("Listening to global output. Play music in another app to see data.")
                Spacer(Modifier.height(8.dp))
                WaveformView(data = waveform)
                Spacer(Modifier.height(8.dp))
                FftBarsView(data = fft)
                Spacer(Modifier.height(12.dp))
                HorizontalDivider()
                Spacer(Modifier.height(12.dp))
                MetricsSection(waveform, fft)
            }
        }

        // The buttons appear even without permission; a start that throws then is swallowed by
        // runCatching.
        ControlButtons(
            onStart = { runCatching { controller.start() } },
            onStop = { runCatching { controller.stop() } },
            modifier = Modifier.align(Alignment.CenterHorizontally)
        )
    }
}

/**
 * The preview renders the screen inside the theme without safe-drawing padding.
 */
@Preview(showBackground = true)
@Composable
fun VisualizerPreview() {
    VisualizerTheme {
        VisualizerScreen()
    }
}
