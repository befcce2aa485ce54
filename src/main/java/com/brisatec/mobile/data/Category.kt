/*
 * Category record for kotlinx serialization; sort_order falls back to 0 when absent.
 */
package com.brisatec.mobile.data

import kotlinx.serialization.Serializable

@Serializable
data class Category(
    val id: Int,
    val name: String,
    val sort_order: Int = 0
)
