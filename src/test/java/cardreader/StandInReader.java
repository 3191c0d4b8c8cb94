/*
 * Plays the reader's side of the protocol for the session tests, over a GATT connection built with
 * Robolectric's shadows or over USB through the UsbLink shadow. Both paths hand the host's bytes
 * to receive, which buffers them, cuts out whole frames, records each command's ids in received
 * and returns the frames to send back. serveGatt returns those frames as characteristic
 * notifications in 20-byte pieces, while UsbLink queues them for the next bulk IN reads.
 */
package cardreader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.reader.protocol.format.ByteFormat;
import app.reader.util.ByteReader;
import garnetec.message.BaseMessage;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the card reader over Robolectric's Bluetooth GATT or USB. It reads the host's frames by
 * their length and answers each with an ACK, then the response: module and command id, status
 * 0000 and data (device info TLVs for 00 01, card flags 41 for module 01, else the request's own
 * data). An abort (80 01 FFF8, the host's NACK) gets the last response again.
 */
public class StandInReader {
    /** SVPP 1.0.36.8, serial 42, part number, link module ok, battery 85, base firmware 2.1.0.5. */
    public static final String DEVICE_INFO = "C10401002408C7060000000000A8C603504E31CB0100CC0155CE0402010005";
    /**
     * Static because Robolectric creates the UsbLink shadow instances itself. plugUsb sets it, and
     * every connection's OUT transfers go to it.
     */
    static volatile StandInReader usbReader;

    /**
     * Ids of every non-abort command in arrival order, read by the tests from their own thread.
     */
    final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    volatile boolean awake;
    /**
     * Bytes of a frame not yet complete, kept between calls.
     */
    private byte[] pending = new byte[0];
    /**
     * The response built for the last command, returned again when an abort arrives.
     */
    private byte[] lastResponse;

    synchronized List<byte[]> receive(byte[] bytes) {
        pending = ByteFormat.concat(pending, bytes);
        List<byte[]> replies = new ArrayList<>();
        int size;
        // Needs more than three bytes before reading the length. A frame is its length field value
        // plus 7 bytes, so a ping whose length reads 2 takes 9 bytes, and a shorter buffer waits
        // for the next call.
        while (pending.length > 3 && pending.length >= (size = ByteFormat.readLength(pending) + 7)) {
            BaseMessage command = new BaseMessage(Arrays.copyOf(pending, size), true);
            pending = Arrays.copyOfRange(pending, size, pending.length);
            byte[] payload = command.getPayload();
            // The first two payload bytes are the module and command id, 8001 for the host's
            // abort.
            String ids = ByteReader.toHexString(Arrays.copyOf(payload, 2));
            if (!ids.equals("8001")) {
                received.add(ids);
                String data = ids.equals("0001") ? DEVICE_INFO : ids.startsWith("01") ? "41"
                        : ByteReader.toHexString(Arrays.copyOfRange(payload, 2, payload.length));
                // The length counts the data plus the four bytes of ids and status: ids 0110 with
                // data 41 give 00050110000041.
                String response = String.format("%04X", data.length() / 2 + 4) + ids + "0000" + data;
                lastResponse = ByteFormat.frame(ByteReader.fromHex(response), command.getSequenceNumber());
                // The ACK carries this command's sequence and goes into replies before the
                // response below.
                replies.add(ByteFormat.frame(ByteReader.fromHex("000480010000"), command.getSequenceNumber()));
            }
            // For an abort, only this repeated response is returned, with no new ACK.
            replies.add(lastResponse);
        }
        return replies;
    }

    /**
     * Serves the reader's GATT: one service with the write and notify characteristics (one and the
     * same for V2, whose frames end with 0E 0E) and, for V1, the power state, which turns from '0'
     * to '1' on a write to the wake characteristic.
     */
    void serveGatt(String address, String service, String write, String notify, String power, String wake, boolean v2) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            BluetoothGattService gattService = new BluetoothGattService(UUID.fromString(service), 0);
            for (String uuid : new String[]{write, notify, power, wake}) {
                // Null UUIDs are skipped, and a UUID already added, such as V2's shared write and
                // notify characteristic, is not added twice.
                if (uuid != null && gattService.getCharacteristic(UUID.fromString(uuid)) == null) {
                    BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), 0x1E, 0x11);
                    // 00002902 is Bluetooth's client characteristic configuration descriptor,
                    // which the host writes to turn notifications on.
                    c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0x11));
                    gattService.addCharacteristic(c);
                    shadow.allowCharacteristicNotification(c);
                }
            }
            shadow.addDiscoverableService(gattService);
            // The app's own callback, wrapped so that each event reaches it first and the reader
            // can then react.
            BluetoothGattCallback app = shadow.getGattCallback();
            shadow.setGattCallback(new BluetoothGattCallback() {
                @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                    app.onConnectionStateChange(g, status, state);
                }

                @Override public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }

                @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                    app.onDescriptorWrite(g, d, status);
                    // Enabling notifications on the power characteristic first reports '0'.
                    if (d.getCharacteristic().getUuid().toString().equalsIgnoreCase(power)) {
                        notify(g, power, new byte[]{'0'});
                    }
                }

                @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    // The value is read before the app's callback runs, in case that callback puts
                    // a new value on the characteristic.
                    byte[] value = c.getValue();
                    app.onCharacteristicWrite(g, c, status);
                    if (c.getUuid().toString().equalsIgnoreCase(wake)) {
                        awake = true;
                        notify(g, power, new byte[]{'1'});
                    } else if (c.getUuid().toString().equalsIgnoreCase(write)) {
                        for (byte[] reply : receive(value)) {
                            // V2 appends 0E 0E to each reply. The device info response, 42 bytes
                            // around its 31 data bytes, grows to 44 and goes out as notifications
                            // of 20, 20 and 4 bytes.
                            reply = v2 ? ByteFormat.concat(reply, new byte[]{14, 14}) : reply;
                            for (int i = 0; i < reply.length; i += 20) {
                                notify(g, notify, Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 20)));
                            }
                        }
                    }
                }

                // Delivers a notification by setting the value and calling the app's
                // onCharacteristicChanged directly.
                private void notify(BluetoothGatt g, String uuid, byte[] value) {
                    BluetoothGattCharacteristic c = g.getService(UUID.fromString(service)).getCharacteristic(UUID.fromString(uuid));
                    c.setValue(value);
                    app.onCharacteristicChanged(g, c);
                }
            });
            // Runs after the callback is wrapped, so the connection change and everything after it
            // pass through the wrapper.
            shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        });
    }

    /**
     * Plugs the reader in: interface 1 has a bulk OUT (0) and a bulk IN (1) endpoint.
     */
    void plugUsb(Context context) {
        usbReader = this;
        // Attaches the device with permission granted, under the ids that isTargetUsbDevice
        // accepts.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbDevice(65520, 256), true);
    }

    static UsbDevice usbDevice(int vendorId, int productId) {
        // Interface 0 has no endpoints. Interface 1 holds endpoints 0x01 OUT and 0x81 IN, where
        // the 0x80 bit marks the IN direction and type 2 means bulk, each with 64-byte packets.
        UsbInterface control = new UsbInterface(0, 0, "control", 2, 0, 0);
        control.setEndpoints(new Parcelable[0]);
        UsbInterface data = new UsbInterface(1, 0, "data", 10, 0, 0);
        data.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, 2, 64, 0), new UsbEndpoint(0x81, 2, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "reader", 0, 100);
        configuration.setInterfaces(new Parcelable[]{control, data});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0, "maker", "reader", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    /**
     * The USB link: bulk OUT goes to the reader, bulk IN returns its next reply (0 after 50 ms).
     */
    @Implements(UsbDeviceConnection.class)
    public static class UsbLink extends ShadowUsbDeviceConnection {
        /**
         * One queue per shadowed connection, holding replies until bulk IN reads take them one
         * frame at a time.
         */
        private final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // An OUT transfer passes the bytes to the reader, queues its replies and reports every
            // byte as written.
            if (endpoint.getAddress() == 0x01) {
                replies.addAll(usbReader.receive(Arrays.copyOf(buffer, length)));
                return length;
            }
            try {
                // An IN read waits up to 50 ms. With nothing queued, poll yields null, the copy
                // throws NullPointerException and the read returns 0 bytes.
                byte[] reply = replies.poll(50, TimeUnit.MILLISECONDS);
                System.arraycopy(reply, 0, buffer, 0, reply.length);
                return reply.length;
            } catch (NullPointerException | InterruptedException none) {
                return 0;
            }
        }
    }
}
