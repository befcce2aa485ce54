/*
 * Pairs a Recent with a callback, and invoking it passes the whole recent to onResume.
 */
package com.brisatec.mobile.ui

import com.brisatec.mobile.data.Recent

internal class ResumeRecentAction(
  val onResume: (Recent) -> Unit,
  val recent: Recent
) : Function0<Unit> {
  override operator fun invoke() {
    onResume(recent)
  }
}
