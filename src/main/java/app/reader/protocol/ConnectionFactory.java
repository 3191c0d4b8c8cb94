package app.reader.protocol;

import android.content.Context;

import app.reader.model.ReaderParameters;
import app.ble.reader.CardReaderV1Device;
import app.ble.reader.CardReaderV2Device;
import app.ble.reader.Transport;
import app.sdk.reader.core.protocol.transport.TransportListener;
import app.ble.reader.UsbTransport;

public class ConnectionFactory {

	/**
	 * PIN CSR, NG Air and merchant terminals connect only over BLE through the V2 device. The
	 * other listed types use USB or the V1 BLE device. Any other type throws.
	 */
	public static Transport createConnection(Context context, TransportListener listener, ReaderParameters readerConfig) {
		switch(readerConfig.getReaderType()) {
			case PIN_CSR:
			case PIN_PLUS_NG_AIR:
			case MERCHANT_TERMINAL:
				return createSpecialConnection(context, listener, readerConfig);
			case PIN_CONNECT_USB:
			case PIN_PLUS_RP:
			case PIN_PLUS_RP_V2:
			case PMR_64K:
				return createConnectionForMode(context, listener, readerConfig);
			default:
				throw new IllegalStateException("Invalid reader type " + readerConfig.getReaderType());
		}
	}

	private static Transport createConnectionForMode(Context context, TransportListener listener, ReaderParameters readerConfig) {
		switch (readerConfig.getConnectionMode()) {
			case USB :
				return new UsbTransport(context, listener);
			case BLE :
				return new CardReaderV1Device(context, listener, readerConfig);
		}

		// Reached for any mode other than USB or BLE.
		throw new IllegalStateException("Invalid connection mode " + readerConfig.getConnectionMode());
	}

	private static Transport createSpecialConnection(Context context, TransportListener listener, ReaderParameters readerConfig) {
		switch (readerConfig.getConnectionMode()) {
			case BLE:
				return new CardReaderV2Device(context, listener, readerConfig);
		}

		throw new IllegalStateException("Invalid connection mode " + readerConfig.getConnectionMode());
	}
}
