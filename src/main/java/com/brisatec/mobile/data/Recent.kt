/*
 * Holds one serializable entry: key, kind, numeric id, name, an optional poster, and three longs
 * defaulting to zero.
 */
package com.brisatec.mobile.data

import kotlinx.serialization.Serializable

@Serializable
data class Recent(
    val key: String,
    val kind: String,
    val id: Int,
    val name: String,
    val poster: String? = null,
    val pos: Long = 0,
    val dur: Long = 0,
    val ts: Long = 0,
)
