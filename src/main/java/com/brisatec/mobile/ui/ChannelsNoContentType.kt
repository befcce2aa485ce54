package com.brisatec.mobile.ui

/** The default `contentType` of `LazyListScope.items()`: every item resolves to null. */
public object ChannelsNoContentType : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? {
    // A null content type means every channel item shares one reuse pool.
    return null
  }
}
