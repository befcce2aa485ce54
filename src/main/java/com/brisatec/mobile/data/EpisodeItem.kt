/*
 * Serializable episode record: id is required, while season_id and name become null when absent.
 */
package com.brisatec.mobile.data

import kotlinx.serialization.Serializable

@Serializable
data class EpisodeItem(
    val id: Int,
    val season_id: Int? = null,
    val name: String? = null,
)
