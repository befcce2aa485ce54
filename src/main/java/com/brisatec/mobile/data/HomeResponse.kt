/*
 * Deserializes the home payload into four lists, each defaulting to empty so a missing key still
 * parses.
 */
package com.brisatec.mobile.data

import kotlinx.serialization.Serializable

@Serializable
data class HomeResponse(
    val languages: List<Language> = emptyList(),
    val categories: List<Category> = emptyList(),
    val channels: List<Channel> = emptyList(),
    val videos: List<Video> = emptyList(),
)
