package com.fenvevo.merchant.reader.network;

/**
 * Bound by the reader module to a provider of null: this build has no reader RPC.
 */
public class rpcManager {
}
