package com.brisatec.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Favourites chip in the BrowseScreen language row; favourites use language id -1. */
internal class BrowseScreenFavouritesChip(private val lang: MutableState<Int>) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Selected only while lang holds -1. Tapping sets it and replaces any language selection.
        val selected = lang.value == -1
        Chip("★ Favourites", selected, { lang.value = -1 })
    }
}
