/*
 * Draws one narrow tile for the recent at a given index: a tap resumes it, and the cross hands it
 * to the remove callback.
 */
package com.brisatec.mobile.ui

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brisatec.mobile.data.Recent

/** Preserves the identity of the lambda passed as `itemContent` to `LazyListScope.items()`. */
class RecentItemContent(
  private val items: List<Recent>,
  private val onResume: (Recent) -> Unit,
  private val onRemoveRecent: (String) -> Unit,
) {
  @Composable
  public operator fun invoke(
    item: LazyItemScope,
    index: Int,
  ) {
    // The index stays in range because RecentsRow sizes items() by this same list.
    val recent = items[index]
    // Tap resumes; the cross removes this recent.
    Tile(
      title = recent.name,
      imageUrl = recent.poster,
      wide = false,
      onClick = ResumeRecentAction(onResume, recent),
      modifier = Modifier.width(120.dp),
      fav = false,
      onFav = RemoveRecentAction(onRemoveRecent, recent),
      progress =
        recent.dur.takeIf { it > 0L }?.let {
          // Progress is pos over dur, so 30000 over 120000 gives 0.25; a dur of zero or less gives
          // null rather than dividing by zero.
          recent.pos.toFloat() / it
        },
      icon = "✕",
    )
  }
}
