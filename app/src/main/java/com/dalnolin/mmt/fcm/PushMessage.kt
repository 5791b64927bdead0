package com.dalnolin.mmt.fcm

/** The data of a push message. */
data class PushMessage(var type: Int = 0, var title: String? = null, var body: String? = null, var tid: String? = null)
