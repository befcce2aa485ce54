/*
 * Creates a new MutableState holding 0 on every call, for genre selection.
 */
package com.brisatec.mobile.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object GenreStateInitializer : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> = mutableStateOf(0)
}
