/*
 * Serializable language entry whose sort_order becomes 0 when the payload omits it.
 */
package com.brisatec.mobile.data

import kotlinx.serialization.Serializable

@Serializable
data class Language(val id: Int, val name: String, val sort_order: Int = 0)
