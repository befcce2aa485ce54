package com.brisatec.mobile.data

import kotlinx.serialization.Serializable

/**
 * Only id is required; a missing name is shown as a numbered season.
 */
@Serializable
data class SeasonItem(
    val id: Int,
    val name: String? = null,
    val episodes: List<EpisodeItem> = emptyList(),
)
