package com.dalnolin.mmt.network.model

/** A private-board message and the #word that its push goes to ("" for none). */
data class RequestPrivate(var text: String, var target: String)
