/*
 * Speaks payment alerts through the platform TextToSpeech engine and plays a short haptic pattern.
 * The engine is created while this object is built, with this object as its init listener. onInit
 * then chooses a locale, sets pitch and rate, and only after that sets isInitialized. Until it
 * does, or forever if init fails, speakPaymentAlert does nothing. Vibration does not depend on the
 * speech engine, and shutdown stops and releases the engine.
 */
package com.valnono.dev.service

import android.content.Context
import android.os.Build
import android.os.CombinedVibration
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.speech.tts.TextToSpeech
import java.util.Locale

/**
 * TtsManager – Native Android Text-To-Speech engine for local Sentinel alerts.
 * Formats transaction notifications into spoken sentences with voice modulations.
 */
class TtsManager(context: Context) : TextToSpeech.OnInitListener {
    private val appContext = context.applicationContext
    private var tts: TextToSpeech? = TextToSpeech(appContext, this)
    private var isInitialized = false

    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            // Attempt to set spoken language to English (India locale or US locale)
            val result = tts?.setLanguage(Locale("en", "IN"))
            // A null result, when tts is null, also skips the fallback, so Locale.US is tried only
            // when en-IN reports missing data or no support.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                tts?.setLanguage(Locale.US)
            }
            
            // Deep sci-fi Autobot tuning: lower pitch to bass motor
            tts?.setPitch(0.92f)
            tts?.setSpeechRate(1.05f)
            // The flag is set only on SUCCESS, so a failed init leaves every later speak request a
            // silent no-op.
            isInitialized = true
        }
    }

    fun speakPaymentAlert(amount: Double, sender: String, appName: String) {
        if (!isInitialized) return
        // toInt truncates toward zero, so an amount of 149.99 is spoken as "Rupees 149".
        val text = "Alert. Payment of Rupees ${amount.toInt()} received from $sender via $appName."
        // QUEUE_FLUSH cuts off any alert still being spoken, and the millisecond suffix gives each
        // utterance its own id.
        tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "LUSHAI_ALERT_" + System.currentTimeMillis())
    }

    /**
     * Executes a dual-layered synth mechanical Autobot percussion vibration sequence.
     */
    fun triggerAutobotVibration() {
        // Any exception is swallowed, so a missing or failing vibrator never reaches the caller.
        try {
            // On API 31 and above, the pattern is off 0 ms, on 100 ms, off 80 ms, on 180 ms, with
            // amplitudes 200 then 255, and -1 means no repeat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager = appContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                val effect = VibrationEffect.createWaveform(
                    longArrayOf(0, 100, 80, 180),
                    intArrayOf(0, 200, 0, 255),
                    -1
                )
                vibratorManager?.vibrate(CombinedVibration.createParallel(effect))
            } else {
                @Suppress("DEPRECATION")
                val vibrator = appContext.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                // API 26 to 30 plays the same timings with no amplitude array, so each pulse runs
                // at the device default strength.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val effect = VibrationEffect.createWaveform(
                        longArrayOf(0, 100, 80, 180),
                        -1
                    )
                    vibrator?.vibrate(effect)
                } else {
                    // Below API 26 the legacy pattern call plays the same timings once.
                    @Suppress("DEPRECATION")
                    vibrator?.vibrate(longArrayOf(0, 100, 80, 180), -1)
                }
            }
        } catch (e: Exception) {
            // Ignore if hardware lacks vibration capabilities
        }
    }

    fun shutdown() {
        try {
            tts?.stop()
            tts?.shutdown()
        } catch (e: Exception) {
            // Ignore
        }
    }
}
