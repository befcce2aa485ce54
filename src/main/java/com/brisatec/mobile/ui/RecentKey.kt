/*
 * Wraps the key lookup of a Recent as a reusable function object.
 */
package com.brisatec.mobile.ui

import com.brisatec.mobile.data.Recent

private class RecentKey : (Recent) -> Any? {
  override fun invoke(recent: Recent): Any? = recent.key
}
