/*
 * Holds one title's details for kotlinx.serialization decoding; only id, kind and title are
 * required, and every other field defaults to null or an empty list.
 */
package com.brisatec.mobile.data

import kotlinx.serialization.Serializable

/**
 * Serialized keys are the property names as written, so keys such as poster_url must use the same
 * underscores.
 */
@Serializable
data class TitleDetail(
    val id: Int,
    val kind: String,
    val title: String,
    val description: String? = null,
    val poster_url: String? = null,
    val release_date: String? = null,
    val runtime: String? = null,
    val director: String? = null,
    val quality: String? = null,
    val languages: String? = null,
    val sources: List<SourceItem> = emptyList(),
    val seasons: List<SeasonItem> = emptyList()
)
