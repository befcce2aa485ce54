/*
 * Serializable payload that carries a single required contact string.
 */
package com.brisatec.mobile.data

import kotlinx.serialization.Serializable

@Serializable
data class ResendRequest(
    val contact: String,
)
