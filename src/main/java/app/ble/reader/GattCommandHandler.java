/*
 * Runs GATT operations chosen by what code, on the thread of whatever Handler it is attached to.
 * Code 10 discovers services, 20 and 40 read a characteristic or descriptor, 30 writes a value to
 * a characteristic, 50 writes a descriptor, and 60 enables local notifications. Except for 60,
 * each call only starts an operation, and its result arrives later through the GATT callbacks.
 * When Android refuses to start one, the handler logs an error and calls the failure listener.
 */
package app.ble.reader;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import app.reader.util.ByteReader;
import app.sdk.common.log.AppLog;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GattCommandHandler implements Handler.Callback {
    private final BluetoothGatt gatt;
    private final FailureListener listener;

    public GattCommandHandler(BluetoothGatt gatt, FailureListener listener) {
        this.gatt = gatt;
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        String message = "Message to handle for GATT: " + msg;

        // Each code expects one object type in msg.obj; an object of another type fails the cast
        // with a ClassCastException.
        switch (msg.what) {
            case 10:
                discoverServices();
                break;
            case 20:
                readCharacteristic((BluetoothGattCharacteristic) msg.obj);
                break;
            case 30:
                writeCharacteristic((WriteRequest) msg.obj);
                break;
            case 40:
                readDescriptor((BluetoothGattDescriptor) msg.obj);
                break;
            case 50:
                writeDescriptor((BluetoothGattDescriptor) msg.obj);
                break;
            case 60:
                enableNotifications((BluetoothGattCharacteristic) msg.obj);
                break;
            default:
                // Unknown codes throw on the handler's thread.
                throw new IllegalArgumentException("Unkown message type");
        }
        return true;
    }

    /**
     * Returns without waiting; discovered services are reported through onServicesDiscovered.
     */
    private void discoverServices() {
        if (!gatt.discoverServices()) {
            AppLog.error("Error discovering services");
            listener.onFailure();
        }
    }

    private void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (!gatt.readCharacteristic(characteristic)) {
            AppLog.error("Error reading characteristic " + characteristic.getUuid());
            listener.onFailure();
        }
    }

    /**
     * The value is set here, right before writeCharacteristic, so it stays paired with the request
     * that supplied it. This overwrites the characteristic's earlier value.
     */
    private void writeCharacteristic(WriteRequest writeRequest) {
        final BluetoothGattCharacteristic characteristic = writeRequest.getCharacteristic();
        byte[] value = writeRequest.getValue();
        String message = "Writing " + ByteReader.formatBytes(value, false) + " to " + characteristic.getUuid();
        characteristic.setValue(value);
        if (!gatt.writeCharacteristic(characteristic)) {
            AppLog.error("Error writing characteristic " + characteristic.getUuid());
            listener.onFailure();
        }
    }

    private void readDescriptor(BluetoothGattDescriptor descriptor) {
        if (!gatt.readDescriptor(descriptor)) {
            AppLog.error("Error reading descriptor " + descriptor.getUuid());
            listener.onFailure();
        }
    }

    private void writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (!gatt.writeDescriptor(descriptor)) {
            AppLog.error("Error writing descriptor " + descriptor.getUuid());
            listener.onFailure();
        }
    }

    private void enableNotifications(BluetoothGattCharacteristic characteristic) {
        // --- Enable notification ---
        String message = "Enabling notifications for " + characteristic.getUuid();

        // Only the local notification flag is set here. Writing the client configuration
        // descriptor is a separate code 50 request.
        if (!gatt.setCharacteristicNotification(characteristic, true)) {
            AppLog.error("Error enabling notifications for " + characteristic.getUuid());
            listener.onFailure();
        }
    }

    /**
     * Pairs a characteristic with the bytes to write, so code 30 can set them and write them in
     * one step.
     */
    public static class WriteRequest {

        private final BluetoothGattCharacteristic characteristic;
        private final byte[] value;

        public WriteRequest(BluetoothGattCharacteristic characteristic, byte[] value) {
            this.characteristic = characteristic;
            this.value = value;
        }

        public BluetoothGattCharacteristic getCharacteristic() {
            return characteristic;
        }

        public byte[] getValue() {
            return value;
        }
    }

    /**
     * Called once for each operation that fails to start; it gets no detail about which operation
     * it was.
     */
    public interface FailureListener {
        void onFailure();
    }
}
