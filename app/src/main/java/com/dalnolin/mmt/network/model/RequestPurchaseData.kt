package com.dalnolin.mmt.network.model

/** A store purchase to validate: the encrypted purchase (payload) and the product's _id. */
data class RequestPurchaseData(var payload: String, var _id: String?)
