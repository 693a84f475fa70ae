/*
 * Holds at most one audio focus request for media playback and passes focus changes to the
 * caller's callback. setAudioFocus drops any earlier request, asks for full focus and keeps the
 * manager and request in the object's shared fields. abandonAudioFocus releases that kept request
 * and clears both fields. Regaining focus resumes, a full or transient loss pauses, and any other
 * change does nothing.
 */
package com.allalin.pageslibrary.helper

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager

/** Holds audio focus for a sound that plays on in the background, and tells it when focus goes or comes back. */
object TWXAudioFocusHelper {

    interface TWXAudioFocusCallback {
        fun onPauseAudio()
        fun onResumeAudio()
    }

    private var audioManager: AudioManager? = null
    private var request: AudioFocusRequest? = null

    fun setAudioFocus(context: Context, callback: TWXAudioFocusCallback) {
        // Releases the previous request first, so the fields never lose track of a request that is
        // still registered.
        abandonAudioFocus()
        val manager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
            .setOnAudioFocusChangeListener { change ->
                when (change) {
                    AudioManager.AUDIOFOCUS_GAIN -> callback.onResumeAudio()
                    // A transient loss that allows ducking matches neither branch, so playback
                    // goes on.
                    AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> callback.onPauseAudio()
                }
            }
            .build()
        manager.requestAudioFocus(focusRequest)
        audioManager = manager
        request = focusRequest
    }

    fun abandonAudioFocus() {
        // With no stored request nothing is released, so a second call in a row does nothing.
        request?.let { audioManager?.abandonAudioFocusRequest(it) }
        request = null
        audioManager = null
    }
}
