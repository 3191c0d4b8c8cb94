package com.fenvevo.receipts.core;

/**
 * The receipts client the reader module hands out.
 */
public interface ReceiptsService {
}
