/*
 * Returns the id of the given event, typed as Any.
 */
package com.brisatec.mobile.ui

import com.brisatec.mobile.data.EventItem

internal object HomeTabEventIdSelector : (EventItem) -> Any {
    override fun invoke(event: EventItem): Any = event.id
}
