package com.brisatec.mobile.ui

import androidx.compose.runtime.MutableState

/** Closes the BrowseScreen menu, then signs out. */
internal class BrowseScreenSignOut(private val onSignOut: () -> Unit, private val menu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // The menu closes before onSignOut runs, so it never stays open afterwards.
        menu.value = false
        onSignOut()
    }
}
