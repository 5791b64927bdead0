/*
 * A request body of one Boolean, which is false unless set.
 */
package com.dalnolin.mmt.network.model

data class RequestSingleBoolean(var data: Boolean = false)
