package com.brisatec.mobile.data

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when the JSON omits either list.
 */
@Serializable
data class CatalogResponse(
    val genres: List<Genre> = emptyList(),
    val titles: List<CatalogTitle> = emptyList(),
)
