/*
 * Holds one channel record for kotlinx.serialization; absent optional fields default to null or
 * zero.
 */
package com.brisatec.mobile.data

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys, so renaming one changes the expected field.
 */
@Serializable
data class Channel(
    val id: Int,
    val language_id: Int? = null,
    val category_id: Int? = null,
    val name: String,
    val logo_url: String? = null,
    val poster_url: String? = null,
    val description: String? = null,
    val featured: Int = 0,
    val featured_order: Int = 0
)
