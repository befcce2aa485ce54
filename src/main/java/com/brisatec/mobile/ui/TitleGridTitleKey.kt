package com.brisatec.mobile.ui

import com.brisatec.mobile.data.CatalogTitle

/** Keys BrowseScreen grid items by title id. */
internal object TitleGridTitleKey : (CatalogTitle) -> Int {
    /**
     * Ids must be unique across the list because lazy grids reject duplicate keys.
     */
    override fun invoke(it: CatalogTitle): Int = it.id
}
