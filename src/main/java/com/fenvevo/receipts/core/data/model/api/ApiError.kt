/*
 * Holds an error code with optional message and details text.
 */
package com.fenvevo.receipts.core.data.model.api

data class ApiError(
    val code: String,
    val message: String?,
    val details: String?
)
