/*
 * Samples microphone loudness. start opens a MediaRecorder that writes to /dev/null, so nothing is
 * kept; amplitude turns its peak into decibels; and stop releases the recorder. Calls go start,
 * then amplitude reads, then stop, and a read with no recorder gives 0.0.
 */
package com.selnenix.flashlight.utils

import android.media.MediaRecorder

import java.io.IOException

object DetectNoise {
    private var mRecorder: MediaRecorder? = null
    private var mEMA = 0.0
    private const val EMA_FILTER = 0.6

    /**
     * The value is 20*log10(peak/2700): a peak of 27000 gives 20, 2700 gives 0, and 0 gives
     * negative infinity.
     */
    val amplitude: Double
        get() = if (mRecorder != null) 20 * Math.log10(mRecorder!!.maxAmplitude / 2700.0) else 0.0

    fun start() {
        // A second start while recording does nothing.
        if (mRecorder == null) {
            mRecorder = MediaRecorder()
            mRecorder!!.setAudioSource(MediaRecorder.AudioSource.DEFAULT)
            mRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
            mRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            mRecorder!!.setOutputFile("/dev/null")
            try {
                mRecorder!!.prepare()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                // A failed prepare releases the recorder and leaves it null, so a later start can
                // retry.
                mRecorder!!.release()
                mRecorder = null
                return
            } catch (e: IOException) {
                e.printStackTrace()
                mRecorder!!.release()
                mRecorder = null
                return
            }

            mRecorder!!.start()
            mEMA = 0.0
        }
    }

    fun stop() {
        if (mRecorder != null) {
            mRecorder!!.stop()
            mRecorder!!.release()
            mRecorder = null
        }
    }
}
