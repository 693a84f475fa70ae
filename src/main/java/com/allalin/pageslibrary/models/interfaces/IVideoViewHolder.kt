package com.allalin.pageslibrary.models.interfaces

/** A view holder that plays something (movie, sound, full-screen movie button). */
interface IVideoViewHolder {
    fun getId(): String
    val isPlaying: Boolean
    fun play()
    fun pause()
    fun resume()
    fun stop()
}
