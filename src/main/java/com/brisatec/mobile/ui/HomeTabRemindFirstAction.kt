/*
 * Binds one event so invoking this action calls onRemind with that event.
 */
package com.brisatec.mobile.ui

import com.brisatec.mobile.data.EventItem

private class HomeTabRemindFirstAction(
    private val onRemind: (EventItem) -> Unit,
    private val e: EventItem,
) : () -> Unit {
    override fun invoke() {
        onRemind(e)
    }
}
