/*
 * Creates a new MutableState on every call, for the query text, starting empty.
 */
package com.brisatec.mobile.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object QueryStateInitializer : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
