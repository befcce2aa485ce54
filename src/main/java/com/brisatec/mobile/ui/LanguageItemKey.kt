package com.brisatec.mobile.ui

/**
 * Maps a lazy item index to the key of the item at that index.
 */
class LanguageItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
  /**
   * Keys must be unique among items, and index must be in range.
   */
  override fun invoke(index: Int) = key(items[index])
}
