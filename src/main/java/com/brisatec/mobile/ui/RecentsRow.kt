package com.brisatec.mobile.ui

import androidx.compose.foundation.lazy.LazyListScope
import com.brisatec.mobile.data.Recent

/** Preserves the lambda passed to `LazyRow(content = …)`. */
internal class RecentsRow(
  private val recents: List<Recent>,
  private val onResume: (Recent) -> Unit,
  private val onRemoveRecent: (String) -> Unit,
) : (LazyListScope) -> Unit {
  override fun invoke(scope: LazyListScope) {
    // Each composed item builds a fresh RecentItemContent. Keys come from Recent.key and must be
    // unique within recents.
    scope.items(
      count = recents.size,
      key = RecentItemKey({ it.key }, recents),
      contentType = RecentItemContentType(RecentsNoContentType, recents),
      itemContent = { index -> RecentItemContent(recents, onResume, onRemoveRecent)(this, index) },
    )
  }
}
