package com.brisatec.mobile.ui

import com.brisatec.mobile.data.Recent

/** Preserves the identity of the lambda passed as `key` to `LazyListScope.items()`. */
class RecentItemKey(
  private val key: (Recent) -> Any,
  private val items: List<Recent>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any {
    // Throws on an out-of-range index; duplicate keys make the lazy list throw.
    return key(items[index])
  }
}
