/*
 * Bundles a cc code, its display text and an optional flag value.
 */
package com.sydetia.gpvpn.ui.ext

data class DialogFilterByCcData(
    val cc: String,
    val flag: Int? = null,
    val text: String
)
