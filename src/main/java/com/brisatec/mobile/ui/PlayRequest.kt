package com.brisatec.mobile.ui

/** What the player is asked to play; the stream address is resolved from it. */
sealed class PlayRequest {
    data class Live(val id: Int, val name: String) : PlayRequest()
    data class Movie(val sourceId: Int, val name: String, val poster: String?) : PlayRequest()
    data class Episode(val episodeId: Int, val name: String, val poster: String?) : PlayRequest()
}
