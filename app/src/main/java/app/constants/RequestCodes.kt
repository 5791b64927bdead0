package app.constants

/**
 * Request codes of startActivityForResult and the result codes that screens return. The result
 * codes are one set: Result and App name the same constants as ResultCodes.
 */
object RequestCodes {
    // UCrop uses 69 and 96.
    const val REQUEST = 1000
    const val REQUEST_ALBUMS = 1001
    const val REQUEST_CARMERA = 1002

    object ResultCodes {
        const val APP_RESTART = 2001
        const val REFRESH = 2002
        const val CANCEL = 2003
        const val DATA = 2004
    }

    object Result {
        const val REFRESH = ResultCodes.REFRESH
        const val DATA = ResultCodes.DATA
    }

    object App {
        const val APP_RESTART = ResultCodes.APP_RESTART
    }
}
