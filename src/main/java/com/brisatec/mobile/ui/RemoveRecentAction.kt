/*
 * Pairs a Recent with a callback, and invoking it hands the callback that recent's key.
 */
package com.brisatec.mobile.ui

import com.brisatec.mobile.data.Recent

internal class RemoveRecentAction(
  val onRemoveRecent: (String) -> Unit,
  val recent: Recent
) : Function0<Unit> {
  override operator fun invoke() {
    onRemoveRecent(recent.key)
  }
}
