/*
 * Tests for VisualizerController's start and stop against the DeviceVisualizer shadow. They check
 * that a second start creates nothing new, that a stop while stopped is harmless, and that a
 * refused setup throws while a later start still succeeds.
 */
package dev.evvilin.visualizer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceVisualizer::class])
class VisualizerControllerTest {
    /**
     * JUnit builds a new test instance per method, so each test gets a fresh controller on session
     * 0 with no-op callbacks.
     */
    private val controller = VisualizerController(0, onWaveform = {}, onFft = {})

    @Before
    fun clearDevice() {
        DeviceVisualizer.created.clear()
        DeviceVisualizer.refuse = false
    }

    @Test
    fun secondStartDoesNothingAndStopIsSafeWhenStopped() {
        controller.stop()
        controller.start()
        controller.start()
        assertEquals(1, DeviceVisualizer.created.size)
        controller.stop()
        controller.stop()
    }

    @Test
    fun failingStartRethrowsAndALaterStartRetries() {
        DeviceVisualizer.refuse = true
        // With refuse set, native setup returns ERROR, and Visualizer's constructor turns that
        // into a RuntimeException that start passes on.
        assertThrows(RuntimeException::class.java) { controller.start() }
        DeviceVisualizer.refuse = false
        controller.start()
        assertEquals(true, DeviceVisualizer.created.single().enabled)
    }
}
