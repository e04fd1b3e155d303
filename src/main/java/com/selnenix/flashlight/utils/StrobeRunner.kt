/*
 * Blinks the torch through the shared FlashLightUtil, on for delayOn and off for delayOff
 * milliseconds, until requestStop is set. The volatile fields let another thread retime or stop
 * the loop while run executes.
 */
package com.selnenix.flashlight.utils

class StrobeRunner : Runnable {

    @Volatile
    var requestStop = false
    @Volatile
    var isRunning = false
    @Volatile
    var delayOn = 40.0
    @Volatile
    var delayOff = 40.0
    @Volatile
    var errorMessage = ""

    override fun run() {
        // A second run during an active loop returns at once.
        if (isRunning) {
            return
        }

        requestStop = false
        isRunning = true
        while (!requestStop) {
            try {
                // A zero delay skips its phase.
                if (delayOn > 0) {
                    FlashLightUtil.instance.turnFlashOn()
                    Thread.sleep(Math.round(delayOn))
                }
                if (delayOff > 0) {
                    FlashLightUtil.instance.turnFlashOff()
                    Thread.sleep(Math.round(delayOff))
                }
            } catch (err: InterruptedException) {
                // Do nothing (swallow the InterruptedException)
            } catch (err: RuntimeException) {
                // Camera runtime failures end the loop and leave errorMessage for callers.
                requestStop = true
                errorMessage = "Error setting camera flash status. Your device may be unsupported."
            }
        }

        isRunning = false
        requestStop = false
    }

    companion object {

        private val mInstance = StrobeRunner()

        @get:Synchronized
        val instance: StrobeRunner
            get() {
                return mInstance
            }
    }

}
