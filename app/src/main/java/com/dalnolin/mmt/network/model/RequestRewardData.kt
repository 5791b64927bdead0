package com.dalnolin.mmt.network.model

/** Claims the reward _id; ad says whether a rewarded ad was watched for it. */
data class RequestRewardData(var _id: String, var data: String? = null, var ad: Boolean = false)
