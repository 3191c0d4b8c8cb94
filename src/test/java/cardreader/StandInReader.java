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
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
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
 * Plays the card reader in tests, over Robolectric's Bluetooth GATT or a USB link. It reads the
 * host's frames by their length and answers each with an ACK and then the response: the module
 * and command id, status 0000 and data (device info TLVs for 00 01, card flags for module 01, the
 * request's own data otherwise). An abort (FF 80) gets the last response again.
 */
public class StandInReader {
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** SVPP 1.0.36.8, serial 42, link module ok, battery 85, base firmware 2.1.0.5. */
    public static final String DEVICE_INFO = "C10401002408C7060000000000A8C603504E31CB0100CC0155CE0402010005";
    static volatile StandInReader usbReader;

    final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    volatile boolean awake;
    private byte[] pending = new byte[0];
    private byte[] lastResponse;

    synchronized List<byte[]> receive(byte[] bytes) {
        pending = ByteFormat.concat(pending, bytes);
        List<byte[]> replies = new ArrayList<>();
        while (pending.length > 3 && pending.length >= ByteFormat.readLength(pending) + 7) {
            int size = ByteFormat.readLength(pending) + 7;
            replies.addAll(answer(Arrays.copyOf(pending, size)));
            pending = Arrays.copyOfRange(pending, size, pending.length);
        }
        return replies;
    }

    private List<byte[]> answer(byte[] frame) {
        BaseMessage command = new BaseMessage(frame, true);
        byte[] payload = command.getPayload();
        String ids = ByteReader.toHexString(Arrays.copyOf(payload, 2));
        if (ids.equals("FF80")) {
            return Collections.singletonList(lastResponse);
        }
        received.add(ids);
        String data = ids.equals("0001") ? DEVICE_INFO : ids.startsWith("01") ? "41"
                : ByteReader.toHexString(Arrays.copyOfRange(payload, 2, payload.length));
        String response = ids + "0000" + data;
        int seq = command.getSequenceNumber();
        lastResponse = ByteFormat.frame(ByteReader.fromHex(String.format("%04X", response.length() / 2) + response), seq);
        return Arrays.asList(ByteFormat.frame(ByteReader.fromHex("00048001" + "0000"), seq), lastResponse);
    }

    /**
     * Serves the reader's GATT at the address: the service with its data characteristics (write
     * and notify, the same one for V2), and for V1 the power state and wake characteristics. The
     * power state starts at '0' and turns '1' on a wake write. V2 frames end with 0E 0E.
     */
    void serveGatt(String address, UUID service, UUID write, UUID notify, UUID power, UUID wake, boolean v2) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            BluetoothGattService gattService = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (UUID uuid : new UUID[]{write, notify, power, wake}) {
                if (uuid != null && gattService.getCharacteristic(uuid) == null) {
                    BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, 0x1E, 0x11);
                    c.addDescriptor(new BluetoothGattDescriptor(CCCD, 0x11));
                    gattService.addCharacteristic(c);
                    shadow.allowCharacteristicNotification(c);
                }
            }
            shadow.addDiscoverableService(gattService);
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
                    if (d.getCharacteristic().getUuid().equals(power)) {
                        notify(g, power, new byte[]{'0'});
                    }
                }

                @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    byte[] value = c.getValue();
                    app.onCharacteristicWrite(g, c, status);
                    if (c.getUuid().equals(wake)) {
                        awake = true;
                        notify(g, power, new byte[]{'1'});
                    } else if (c.getUuid().equals(write)) {
                        for (byte[] reply : receive(value)) {
                            reply = v2 ? ByteFormat.concat(reply, new byte[]{14, 14}) : reply;
                            for (int i = 0; i < reply.length; i += 20) {
                                notify(g, notify, Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 20)));
                            }
                        }
                    }
                }

                private void notify(BluetoothGatt g, UUID uuid, byte[] value) {
                    BluetoothGattCharacteristic c = g.getService(service).getCharacteristic(uuid);
                    c.setValue(value);
                    app.onCharacteristicChanged(g, c);
                }
            });
            shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        });
    }

    /**
     * Plugs the reader in over USB: interface 1 with a bulk OUT and a bulk IN endpoint.
     */
    void plugUsb(Context context) {
        usbReader = this;
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbDevice(65520, 256), true);
    }

    static UsbDevice usbDevice(int vendorId, int productId) {
        UsbInterface control = new UsbInterface(0, 0, "control", 2, 0, 0);
        control.setEndpoints(new Parcelable[0]);
        UsbInterface data = new UsbInterface(1, 0, "data", 10, 0, 0);
        data.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "reader", 0, 100);
        configuration.setInterfaces(new Parcelable[]{control, data});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0, "maker", "reader", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default());
    }

    /**
     * The USB link to the reader: bulk OUT transfers go to the reader, bulk IN transfers return
     * its replies (nothing after 50 ms gives 0).
     */
    @Implements(UsbDeviceConnection.class)
    public static class UsbLink extends ShadowUsbDeviceConnection {
        private final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                replies.addAll(usbReader.receive(Arrays.copyOf(buffer, length)));
                return length;
            }
            try {
                byte[] reply = replies.poll(50, TimeUnit.MILLISECONDS);
                if (reply == null) {
                    return 0;
                }
                System.arraycopy(reply, 0, buffer, 0, reply.length);
                return reply.length;
            } catch (InterruptedException e) {
                return -1;
            }
        }
    }
}
