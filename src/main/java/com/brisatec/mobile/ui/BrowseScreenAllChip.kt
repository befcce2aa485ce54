/*
 * Renders the chip for language id 0. It shows as selected only while the shared id is 0, and
 * clicking sets it back to 0.
 */
package com.brisatec.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** "All" language chip in the BrowseScreen language row. */
internal class BrowseScreenAllChip(private val lang: MutableState<Int>) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        val selected = lang.value == 0
        Chip("All", selected, { lang.value = 0 })
    }
}
