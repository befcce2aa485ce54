/*
 * Renders the chip for the genre at a list index, shown selected while genreState holds that
 * genre's id; clicking it stores that id.
 */
package com.brisatec.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.brisatec.mobile.data.Genre

private class GenreChipItem(
    private val items: List<Genre>,
    private val genreState: MutableState<Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val genre = items[index]
        // The click lambda is remembered on genreState and genre, so it keeps its identity across
        // recompositions.
        Chip(
            genre.name,
            genreState.value == genre.id,
            remember(genreState, genre) { { genreState.value = genre.id } },
        )
    }
}
