package com.brisatec.mobile.ui

/** No-op click handler used in BrowseScreen. */
internal object BrowseScreenNoOp : () -> Unit {
    /**
     * Empty body, so any click routed here has no effect.
     */
    override fun invoke() {}
}
