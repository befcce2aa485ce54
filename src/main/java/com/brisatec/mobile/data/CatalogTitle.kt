/*
 * Models one catalog entry as a kotlinx-serializable data record.
 */
package com.brisatec.mobile.data

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing optional field becomes null, and a missing featured becomes 0.
 */
@Serializable
data class CatalogTitle(
    val id: Int,
    val kind: String,
    val title: String,
    val poster_url: String? = null,
    val release_date: String? = null,
    val quality: String? = null,
    val languages: String? = null,
    val genre_ids: String? = null,
    val featured: Int = 0,
    val description: String? = null,
)
