/*
 * Returns null for every event, so events get no content type.
 */
package com.brisatec.mobile.ui

import com.brisatec.mobile.data.EventItem

internal object HomeTabNoContentType : (EventItem) -> Nothing? {
    override fun invoke(event: EventItem): Nothing? = null
}
