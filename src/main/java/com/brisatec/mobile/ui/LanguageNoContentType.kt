package com.brisatec.mobile.ui

/**
 * Default content type for the language row items: always null.
 */
object LanguageNoContentType : (Any?) -> Nothing? { override fun invoke(it: Any?): Nothing? = null }
