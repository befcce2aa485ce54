package com.brisatec.mobile.ui

/** Default content type for BrowseScreen grid items: always null. */
internal object TitleGridNoContentType : (Any?) -> Nothing? {
    /**
     * A null content type puts every item in one shared reuse pool.
     */
    override fun invoke(it: Any?): Nothing? = null
}
