/*
 * Wraps a lambda as a TimerTask that calls it on each run.
 */
package org.elvomex.countdown

import java.util.TimerTask

class CallbackTimerTask(private val callback: () -> Unit) : TimerTask() {
    override fun run() = callback()
}
