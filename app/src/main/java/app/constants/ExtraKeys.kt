package app.constants

/**
 * Names of the extras and saved-state values that screens hand each other, and of the HTTP header
 * that carries the account key (AKEY).
 */
object ExtraKeys {
    const val TITLE = "TITLE"
    const val TYPE = "TYPE"
    const val CODE = "CODE"
    const val TID = "TID"
    const val VID = "VID"
    const val INDEX = "INDEX"
    const val DATA = "DATA"
    const val SEQ = "SEQ"
    const val NAME = "NAME"
    const val CUT = "CUT"
    const val CUT_SIZE = "CUT_SIZE"
    const val URL = "URL"
    const val TYPE_VIEW = "TYPE_VIEW"
    const val TYPE_USER = "TYPE_USER"
    const val RANGE = "RANGE"
    const val PIC = "PIC"
    const val LOGIN_TYPE = "LOGIN_TYPE"
    const val DEEP = "DEEP"
    const val AKEY = "akey"
}
