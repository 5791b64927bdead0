/*
 * Holds a list query's code and keyword, with skip and limit for paging.
 */
package com.dalnolin.mmt.network.model

data class RequestPrivateList(var code: String?, var keyword: String?, var skip: Int, var limit: Int)
