package com.brisatec.mobile.ui

/** The default `contentType` of `LazyListScope.items()`: every item resolves to null. */
object RecentsNoContentType : (Any?) -> Nothing? {
    /**
     * A null content type lets any item reuse any other item's composition.
     */
    override fun invoke(item: Any?): Nothing? = null
}
