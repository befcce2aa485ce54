/*
 * Serializable pair of an integer id and an optional label that defaults to null.
 */
package com.brisatec.mobile.data

import kotlinx.serialization.Serializable

@Serializable
data class SourceItem(
    val id: Int,
    val label: String? = null,
)
