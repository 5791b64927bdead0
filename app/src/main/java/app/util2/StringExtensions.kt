/*
 * Receiver-style form of FontUtils.setUnderlineText, which underlines the whole string.
 */
package app.util2

import app.util.FontUtils

fun String.setUnderlineText(): CharSequence = FontUtils.setUnderlineText(this)
