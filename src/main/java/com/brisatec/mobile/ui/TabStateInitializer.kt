/*
 * Creates a new MutableState holding 0 on every call, for tab selection.
 */
package com.brisatec.mobile.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TabStateInitializer : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> = mutableStateOf(0)
}
