/*
 * Connects to a card reader over USB through one claimed interface with two bulk endpoints. The
 * constructor sets up the device, and 50 ms later on the main thread it marks the link connected,
 * reports ready and starts a receiver thread. That thread loops bulk reads into a
 * MessageAssembler, which hands whole messages to listener.onMessage. send writes the data in a
 * single bulk transfer on the caller's thread. cleanup clears connected, which ends the receiver
 * loop, and releases the interface.
 */
package app.ble.reader;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;

import cardreader.CardReaderUtils;
import app.reader.protocol.FrameReceiver;
import app.reader.protocol.MessageAssembler;
import app.sdk.common.log.AppLog;

/**
 * Reader connection through USB (OTG)
 */
public class UsbTransport implements Transport {
    private final TransportListener listener;
    private UsbEndpoint readEndpoint;
    private UsbEndpoint writeEndpoint;
    private UsbInterface usbInterface;
    private UsbDeviceConnection connection;
    /**
     * Read by the receiver loop and written by cleanup on other threads; volatile makes the change
     * visible to the loop.
     */
    private volatile boolean connected;
    private FrameReceiver receiveBuffer;

    /**
     * One 4 KiB array reused by every bulk read; only the receiver thread uses it.
     */
    private ByteBuffer readBuffer = ByteBuffer.allocate(4 * 1024);
    private Context context;

    public UsbTransport(Context context, TransportListener listener) {
        this.listener = listener;
        this.context = context;
        boolean result = setupUsb();
        // On failure, setupUsb has already sent onTransportFailed from inside the constructor, and
        // no ready callback is posted.
        if (result) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    connected = true;
                    listener.onTransportReady();
                    startReceiveThread();
                }
            }, 50);
        }
    }

    private void onCommunicationFailed() {
        AppLog.logError("onCommunicationFailed()");
        cleanup();
        listener.onTransportFailed();
    }

    private boolean setupUsb() {
        receiveBuffer = new MessageAssembler(new FrameReceiver.MessageListener() {
            @Override public void onMessage(byte[] message) {
                listener.onMessage(message);
            }
        });
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Takes the first device the manager's map yields, so a device must be attached. Interface
        // 1 is used, with endpoint 0 for writes and endpoint 1 for reads.
        UsbDevice device = usb.getDeviceList().values().iterator().next();
        String attachedLog = "Device attached : " + device;
        usbInterface = device.getInterface(1);
        writeEndpoint = usbInterface.getEndpoint(0);
        readEndpoint = usbInterface.getEndpoint(1);
        String writeEndpointLog = "Write endpoint: address is " + writeEndpoint.getAddress()
                + ", direction is " + writeEndpoint.getDirection();
        String readEndpointLog = "Read endpoint: address is " + readEndpoint.getAddress()
                + ", direction is " + readEndpoint.getDirection();
        // Null when the app has no permission for the device; that fails the link as below.
        connection = usb.openDevice(device);
        // Passing true as force lets the claim detach a kernel driver bound to the interface.
        boolean claimed = connection != null && connection.claimInterface(usbInterface, true);
        if (!claimed) {
            AppLog.logError("Cannot claim the interface: " + usbInterface);
            onCommunicationFailed();
            return false;
        }
        return true;
    }

    private void startReceiveThread() {
        new Thread(new Runnable() {
            @Override public void run() {
                while (connected) {
                    // Each pass first checks that the device is still attached; if not, it fails
                    // the transport and leaves the loop.
                    if (!CardReaderUtils.isUsbDeviceConnected(context)) {
                        onCommunicationFailed();
                        break;
                    }
                    // Reads into the whole array with timeout 0; a result of 0 or below is skipped
                    // and the loop reads again.
                    int read = connection.bulkTransfer(readEndpoint, readBuffer.array(), readBuffer.array().length, 0);
                    if (read > 0) {
                        // Handle incoming data.
                        String incomingLog = "Incoming data. Length: " + read;
                        // Example: a 37-byte read copies array positions 0 to 36 into a new array.
                        // bulkTransfer fills the backing array without moving the position, so
                        // clear puts the position back to 0 for the next read.
                        byte[] buffer = new byte[read];
                        readBuffer.get(buffer, 0, read);
                        readBuffer.clear();
                        receiveBuffer.feed(buffer);
                    }
                }
            }
        }, "USB-Receiver").start();
    }

    @Override
    public synchronized void send(byte[] data) {
        if (!CardReaderUtils.isUsbDeviceConnected(context)) {
            onCommunicationFailed();
            return;
        }
        receiveBuffer.reset();
        // All data goes in one bulk transfer. On -1, onTransportFailed is sent before cleanup, the
        // reverse of the order in onCommunicationFailed.
        int written = connection.bulkTransfer(writeEndpoint, data, data.length, 0);
        if (written == -1) {
            AppLog.logError("Cannot write to target");
            listener.onTransportFailed();
            cleanup();
        } else {
            String transferredLog = "Data transferred. Length: " + written;
        }
    }

    @Override
    public synchronized void cleanup() {
        // Clearing connected ends the receiver loop at its next check.
        connected = false;
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
        }
    }

    @Override
    public void disconnect() {
        // Releases everything at once and reports onDisconnected directly, without waiting for a
        // callback.
        cleanup();
        listener.onDisconnected();
    }

    @Override
    public boolean isConnected() {
        return connected;
    }
}
