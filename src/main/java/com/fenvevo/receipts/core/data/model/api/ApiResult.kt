package com.fenvevo.receipts.core.data.model.api

/**
 * The outcome of a receipts API call: Success or Failure.
 */
sealed class ApiResult
