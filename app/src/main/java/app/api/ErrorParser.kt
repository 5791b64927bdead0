/*
 * Turns a server error into display text by treating a name as an Android string resource in the
 * app package. get first reads that name from the Message field of a JSON error body, while
 * getCodeParse takes the name directly. Both fall back to R.string.error_unkown when the lookup
 * fails.
 */
package app.api

import android.content.Context

import com.dalnolin.mmt.R
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class ErrorParser {

    data class ErrorMessageData(
        var Message: String? = ""
    )

    companion object {
        /**
         * A null input returns "", not the fallback text. If isShowError is false, the raw Message
         * is returned untranslated. For example, {"Message":"err_x"} yields the string resource
         * err_x if one exists, and otherwise error_unkown.
         */
        fun get(context: Context, exceptionMessage: String?, isShowError: Boolean = true): String {
            if (exceptionMessage == null)
                return ""

            try {
                val error = Gson().fromJson(exceptionMessage, ErrorMessageData::class.java)

                if (isShowError) {
                    if (error != null) {
                        // getIdentifier returns 0 for an unknown name, so the rid > 0 test sends
                        // unmatched messages to the fallback.
                        val rid = context.resources.getIdentifier(error.Message, "string", "com.dalnolin.mmt")
                        if (rid > 0)
                            return context.getString(rid)
                    }
                } else {
                    return error?.Message ?: context.getString(R.string.error_unkown)
                }
            } catch (e: JsonSyntaxException) {

            }

            return context.getString(R.string.error_unkown)
        }

        /**
         * Unlike get, a null error here gives the fallback text rather than "".
         */
        fun getCodeParse(context: Context, error: String?, isShowError: Boolean = true): String {
            if (isShowError) {
                if (error != null) {
                    try {
                        val rid = context.resources.getIdentifier(error, "string", "com.dalnolin.mmt")
                        if (rid > 0)
                            return context.getString(rid)
                    } catch (e: JsonSyntaxException) {

                    }
                }
            } else {
                try {
                    return context.getString(R.string.error_unkown)
                } catch (e: JsonSyntaxException) {

                }
            }

            return context.getString(R.string.error_unkown)
        }
    }
}
