/*
 * Moves Android GATT callbacks off the thread Android calls them on and onto a dedicated
 * HandlerThread, so the listener receives them one at a time in arrival order. Each callback wraps
 * its arguments into a message, including the value read from the characteristic or descriptor at
 * that moment. The message's what code selects the listener method in EventDispatcher. Connection
 * state changes also post a BtCycle event to CardReaderManager with the state name, status and
 * success flag. After close, a disconnect is still reported as an event but is not passed to the
 * listener.
 */
package app.ble.reader;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.reader.model.ParameterizedCommand;
import app.reader.protocol.util.BondStates;
import cardreader.CardReaderManager;

import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GattCallbackHandler extends BluetoothGattCallback {
    /**
     * Started in the constructor and quit by close; all listener calls run on this thread.
     */
    private final HandlerThread thread = new HandlerThread("BtSmart-Receiver");
    private final Handler handler;
    private final GattListener listener;
    private boolean closed;

    public GattCallbackHandler(GattListener listener) {
        thread.start();
        // The handler is built only after start, because getLooper returns null for a thread that
        // has not been started.
        handler = new Handler(thread.getLooper(), new EventDispatcher());
        this.listener = listener;
    }

    /**
     * Removing callbacks and messages with a null token drops every pending event before the
     * looper quits. closed then sends later disconnects down the event-only branch.
     */
    public void close() {
        handler.removeCallbacksAndMessages(null);
        thread.quit();
        closed = true;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Code 5. The status is null because change notifications carry none, and the value is
        // taken from the characteristic here rather than on the handler thread.
        handler.obtainMessage(5,
                new CharacteristicMessage(gatt, characteristic, null, characteristic.getValue())).sendToTarget();
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Code 3, with the read status boxed into the message.
        handler.obtainMessage(3,
                new CharacteristicMessage(gatt, characteristic, status, characteristic.getValue())).sendToTarget();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Code 4. The value is whatever the characteristic holds when the write callback fires.
        handler.obtainMessage(4,
                new CharacteristicMessage(gatt, characteristic, status, characteristic.getValue())).sendToTarget();
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Once closed, a disconnect is only reported as a BtCycle event and never reaches the
        // listener. Any other state after close still takes the dispatching branch.
        if (closed && newState == BluetoothGatt.STATE_DISCONNECTED) {
            // Already closed: only report the event, nothing is dispatched
            Map<String, String> pars = new HashMap<String, String>();
            // Parameters are the state name from BondStates, the raw status as decimal text, and
            // success set to "true" in both branches.
            pars.put("bt_cycle", BondStates.stateName(newState));
            pars.put("bt_status", String.valueOf(status));
            pars.put("success", "true");
            ParameterizedCommand event = new ParameterizedCommand("BtCycle", pars);
            CardReaderManager.getInstance().postEvent(event);
        } else {
            // Code 1. The listener sees this later, on the handler thread, while the BtCycle event
            // below is posted from the callback thread.
            handler.obtainMessage(1,
                    new ConnectionStateMessage(gatt, status, newState)).sendToTarget();

            Map<String, String> pars = new HashMap<String, String>();
            pars.put("bt_cycle", BondStates.stateName(newState));
            pars.put("bt_status", String.valueOf(status));
            pars.put("success", "true");
            ParameterizedCommand event = new ParameterizedCommand("BtCycle", pars);
            CardReaderManager.getInstance().postEvent(event);
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Code 6, carrying the descriptor's value at callback time.
        handler.obtainMessage(6,
                new DescriptorMessage(gatt, descriptor, status, descriptor.getValue())).sendToTarget();
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Code 7, mirroring the descriptor read.
        handler.obtainMessage(7,
                new DescriptorMessage(gatt, descriptor, status, descriptor.getValue())).sendToTarget();
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        // Code 8, holding only the gatt and the status, with no characteristic or value.
        handler.obtainMessage(8, new GattMessage(gatt, status)).sendToTarget();
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Code 2, holding only the gatt and the status.
        handler.obtainMessage(2, new GattMessage(gatt, status)).sendToTarget();
    }

    /**
     * Each method is called on the handler thread, never on the thread that ran the GATT callback.
     */
    public interface GattListener {
        void handleCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status,
                byte[] value);

        void handleCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status,
                byte[] value);

        void handleCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value);

        void handleDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] value);

        void handleConnectionStateChange(BluetoothGatt gatt, int status, int newState);

        void handleDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] value);

        void handleServicesDiscovered(BluetoothGatt gatt, int status);

        void handleReliableWriteCompleted(BluetoothGatt gatt, int status);
    }

    /**
     * Maps each what code from 1 to 8 back to its listener method, casting the message object to
     * the type used for that code.
     */
    public class EventDispatcher implements Handler.Callback {
        private EventDispatcher() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ConnectionStateMessage stateChange = (ConnectionStateMessage) msg.obj;
                    listener.handleConnectionStateChange(stateChange.getGatt(), stateChange.getStatus(), stateChange.getNewState());
                    break;
                case 2:
                    GattMessage discovery = (GattMessage) msg.obj;
                    listener.handleServicesDiscovered(discovery.getGatt(), discovery.getStatus());
                    break;
                case 3:
                    CharacteristicMessage read = (CharacteristicMessage) msg.obj;
                    listener.handleCharacteristicRead(read.getGatt(), read.getCharacteristic(), read.getStatus(),
                            read.getValue());
                    break;
                case 4:
                    CharacteristicMessage write = (CharacteristicMessage) msg.obj;
                    listener.handleCharacteristicWrite(write.getGatt(), write.getCharacteristic(), write.getStatus(),
                            write.getValue());
                    break;
                case 5:
                    CharacteristicMessage change = (CharacteristicMessage) msg.obj;
                    listener.handleCharacteristicChanged(change.getGatt(), change.getCharacteristic(), change.getValue());
                    break;
                case 6:
                    DescriptorMessage descriptorRead = (DescriptorMessage) msg.obj;
                    listener.handleDescriptorRead(descriptorRead.getGatt(), descriptorRead.getDescriptor(), descriptorRead.getStatus(), descriptorRead.getValue());
                    break;
                case 7:
                    DescriptorMessage descriptorWrite = (DescriptorMessage) msg.obj;
                    listener.handleDescriptorWrite(descriptorWrite.getGatt(), descriptorWrite.getDescriptor(), descriptorWrite.getStatus(), descriptorWrite.getValue());
                    break;
                case 8:
                    GattMessage reliableWrite = (GattMessage) msg.obj;
                    listener.handleReliableWriteCompleted(reliableWrite.getGatt(), reliableWrite.getStatus());
                    break;
                // Any other code throws on the handler thread; the handler is private, and this
                // class only enqueues codes 1 through 8.
                default:
                    throw new IllegalArgumentException("Unkown message type");
            }
            // Returning true marks the message as handled, so the Handler does not fall back to
            // its own handleMessage.
            return true;
        }
    }

    /**
     * Base payload for codes 2 and 8. The status is an Integer so that characteristic changes can
     * carry null.
     */
    public class GattMessage {
        private BluetoothGatt gatt;
        private Integer status;

        public GattMessage(BluetoothGatt gatt, Integer status) {
            this.gatt = gatt;
            this.status = status;
        }

        public BluetoothGatt getGatt() {
            return gatt;
        }

        public Integer getStatus() {
            return status;
        }
    }

    /**
     * Payload for code 1, adding the new connection state.
     */
    public class ConnectionStateMessage extends GattMessage {
        private int newState;

        public ConnectionStateMessage(BluetoothGatt gatt, Integer status, int newState) {
            super(gatt, status);
            this.newState = newState;
        }

        public int getNewState() {
            return newState;
        }
    }

    /**
     * Payload for codes 3, 4 and 5; getStatus returns null for code 5.
     */
    public class CharacteristicMessage extends GattMessage {
        private BluetoothGattCharacteristic characteristic;
        private final byte[] value;

        public CharacteristicMessage(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, Integer status,
                byte[] value) {
            super(gatt, status);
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
     * Payload for codes 6 and 7.
     */
    public class DescriptorMessage extends GattMessage {
        private BluetoothGattDescriptor descriptor;
        private final byte[] value;

        public DescriptorMessage(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, Integer status, byte[] value) {
            super(gatt, status);
            this.descriptor = descriptor;
            this.value = value;
        }

        public BluetoothGattDescriptor getDescriptor() {
            return descriptor;
        }

        public byte[] getValue() {
            return value;
        }
    }
}
