package com.brisatec.mobile.ui

import com.brisatec.mobile.data.Recent

/**
 * Returns the Recent's key. The signature matches a lazy-list key selector.
 */
private class RecentKey : Function1<Recent, Any?> {
  override operator fun invoke(p1: Recent): Any? = p1.key
}
