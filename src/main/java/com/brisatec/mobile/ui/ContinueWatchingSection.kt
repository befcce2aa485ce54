/*
 * Renders the continue-watching block inside one lazy list item: a section title, then a
 * horizontal lazy row whose items RecentsRow builds from the recents list and the two callbacks
 * held here.
 */
package com.brisatec.mobile.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import com.brisatec.mobile.data.Recent

/** Preserves the lambda passed to `item { … }` for the continue-watching row. */
internal class ContinueWatchingSection(
  private val pad: PaddingValues,
  private val gap: Arrangement.HorizontalOrVertical,
  private val recents: List<Recent>,
  private val onResume: (Recent) -> Unit,
  private val onRemoveRecent: (String) -> Unit,
) {
  @Composable
  public operator fun invoke(item: LazyItemScope) {
    SectionTitle("Continue watching")
    // Padding and spacing come from the caller, so this row can line up with the surrounding
    // layout.
    LazyRow(
      contentPadding = pad,
      horizontalArrangement = gap,
      content = RecentsRow(recents, onResume, onRemoveRecent),
    )
  }
}
