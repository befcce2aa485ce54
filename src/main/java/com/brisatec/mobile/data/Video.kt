/*
 * Serializable data record describing one video.
 */
package com.brisatec.mobile.data

import kotlinx.serialization.Serializable

/**
 * Only id and title must be present when decoding; the other fields default to null.
 */
@Serializable
data class Video(
    val id: Int,
    val category_id: Int? = null,
    val title: String,
    val thumbnail_url: String? = null,
    val description: String? = null,
    val duration_sec: Int? = null
)
