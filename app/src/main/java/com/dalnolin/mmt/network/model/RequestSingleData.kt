package com.dalnolin.mmt.network.model

/** One text value: the body of many requests, and the answer of a few. */
data class RequestSingleData(var data: String? = null)
