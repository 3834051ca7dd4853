/*
 * start and stop have empty bodies, so calling either one has no effect.
 */
package dev.evvilin.visualizer

class AudioSessionsTracker {

    fun start() {}

    fun stop() {}
}
