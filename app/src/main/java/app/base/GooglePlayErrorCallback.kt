/*
 * Message box listener for the Play services error, whose Yes does nothing.
 */
package app.base

import app.dialog2.MessageBox

class GooglePlayErrorCallback : MessageBox.YesListener {
    override fun OnYes() {

    }
}
