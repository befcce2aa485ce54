package com.brisatec.mobile.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Span for a BrowseScreen grid item that fills the whole line. */
internal object TitleGridFullSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    /**
     * maxLineSpan is the column count, so with 3 columns the span is 3.
     */
    override fun invoke(item: LazyGridItemSpanScope): GridItemSpan =
        GridItemSpan(item.maxLineSpan)
}
