package app.reader.protocol;

import android.content.Context;

import app.reader.model.ReaderParameters;
import app.ble.reader.CardReaderV1Device;
import app.ble.reader.CardReaderV2Device;
import app.ble.reader.Transport;
import app.ble.reader.TransportListener;
import app.ble.reader.UsbTransport;

public class ConnectionFactory {

	/**
	 * PIN CSR readers, PIN+ lite and PIN+ cless connect only over BLE through the V2 device. The
	 * other listed types use USB or the V1 BLE device. Any other type throws.
	 */
	public static Transport createConnection(Context context, TransportListener listener, ReaderParameters readerConfig) {
		if (readerConfig.isPinCsr()) {
			return createSpecialConnection(context, listener, readerConfig);
		}
		switch(readerConfig.getReaderType()) {
			case PIN_PLUS_LITE:
			case PIN_PLUS_CLESS:
				return createSpecialConnection(context, listener, readerConfig);
			case PIN_PLUS:
			case AIR:
			case AIR_LITE:
			case THREE_G:
			case SOLO:
				return createConnectionForMode(context, listener, readerConfig);
			default:
				throw new IllegalStateException("Invalid reader type " + readerConfig.getReaderType());
		}
	}

	private static Transport createConnectionForMode(Context context, TransportListener listener, ReaderParameters readerConfig) {
		switch (readerConfig.getConnectionMode()) {
			case CABLE :
				return new UsbTransport(context, listener);
			case BLUETOOTH_SMART :
				return new CardReaderV1Device(context, listener, readerConfig);
		}

		// Reached for any mode other than CABLE or BLUETOOTH_SMART.
		throw new IllegalStateException("Invalid connection mode " + readerConfig.getConnectionMode());
	}

	private static Transport createSpecialConnection(Context context, TransportListener listener, ReaderParameters readerConfig) {
		switch (readerConfig.getConnectionMode()) {
			case BLUETOOTH_SMART:
				return new CardReaderV2Device(context, listener, readerConfig);
		}

		throw new IllegalStateException("Invalid connection mode " + readerConfig.getConnectionMode());
	}
}
