/*
 * Serializable error payload whose error and platform fields both become null when absent.
 */
package com.brisatec.mobile.data

import kotlinx.serialization.Serializable

@Serializable
data class ErrorBody(
    val error: String? = null,
    val platform: String? = null
)
