/*
 * Click handler that copies the captured language's id into the selection state. Repeated clicks
 * rewrite the same value.
 */
package com.brisatec.mobile.ui

import androidx.compose.runtime.MutableState

import com.brisatec.mobile.data.Language

/** Selects the given language in BrowseScreen. */
internal class BrowseScreenLanguageSelect(private val language: Language, private val lang: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        lang.value = language.id
    }
}
