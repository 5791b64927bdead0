/*
 * Lets an optional yes-only listener stand in for a YesNoListener. OnNo does nothing.
 */
package app.dialog2

class YesListenerAdapter(val listener:MessageBox.YesListener?) : MessageBox.YesNoListener {
    override fun OnYes() {
        listener?.OnYes()
    }

    override fun OnNo() {
    }
}
