package com.brisatec.mobile.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.brisatec.mobile.data.CatalogTitle

class TitleGridItemContent(
    private val items: List<Any?>,
    private val onOpenTitle: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // Throws ClassCastException if items holds anything but CatalogTitle, so only title lists
        // may be passed.
        val t = items[index] as CatalogTitle
        // Grid cell: a poster tile that opens the title when clicked.
        Tile(t.title, t.poster_url, false, { onOpenTitle(t.id) })
    }
}
