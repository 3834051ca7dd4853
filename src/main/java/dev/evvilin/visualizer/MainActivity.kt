package dev.evvilin.visualizer

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.ui.Modifier
import dev.evvilin.visualizer.ui.theme.VisualizerTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent so the window lays out edge to edge from the first frame.
        enableEdgeToEdge()
        setContent {
            VisualizerTheme {
                VisualizerScreen(Modifier.safeDrawingPadding())
            }
        }
    }

}
