package com.brisatec.mobile.ui

import com.brisatec.mobile.data.Recent

/** Preserves the identity of the lambda passed as `contentType` to `LazyListScope.items()`. */
class RecentItemContentType(
  private val contentType: (Recent) -> Any?,
  private val items: List<Recent>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    // Reads the same list that sets count, so indexes stay in range.
    return contentType(items[index])
  }
}
