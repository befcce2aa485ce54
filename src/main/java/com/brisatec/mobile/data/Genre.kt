/*
 * Serializable pair of a numeric id and a name, both required.
 */
package com.brisatec.mobile.data

import kotlinx.serialization.Serializable

@Serializable
data class Genre(
    val id: Int,
    val name: String
)
