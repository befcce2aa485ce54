/*
 * Binds one event so invoking this action passes that same event to onRemind.
 */
package com.brisatec.mobile.ui

import com.brisatec.mobile.data.EventItem

private class HomeTabRemindSecondAction(
    private val onRemind: (EventItem) -> Unit,
    private val e: EventItem,
) : () -> Unit {
    override fun invoke() {
        onRemind(e)
    }
}
