/*
 * Wraps a successful value of any type as an ApiResult.
 */
package com.fenvevo.receipts.core.data.model.api

data class Success<SuccessType>(val value: SuccessType) : ApiResult()
