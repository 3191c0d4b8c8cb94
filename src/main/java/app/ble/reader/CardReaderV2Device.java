/*
 * Binds the second card reader generation to one of several BLE services and picks characteristics
 * by which service was found. Services Z and WA through WD use separate session, status and
 * control characteristics, with notifications on status. Every other service uses one data
 * characteristic for both reading and writing, with notifications on it. Outgoing bytes go through
 * PayloadCipher.encrypt with the encryption flag, and incoming bytes through
 * PayloadCipher.decrypt. A DelimiterFrameAssembler builds the frames, and the wake command is a
 * CRC-16 over the Bluetooth name.
 */
package app.ble.reader;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;

import app.reader.model.ReaderParameters;
import app.reader.protocol.DelimiterFrameAssembler;
import app.reader.protocol.util.PayloadCipher;
import cardreader.util.Crc16;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class CardReaderV2Device extends BleTransport {
    public final static UUID SERVICE_UUID_X = UUID.fromString("BC2F4CC6-AAEF-4351-9034-D66268E328F0");
    public final static UUID SERVICE_UUID_Y = UUID.fromString("BC2F4CC6-AAEF-4351-9034-D66268E328F1");
    public final static UUID SERVICE_UUID_Z = UUID.fromString("E3BBC0AC-6AB5-4D40-A86C-F6AB146C9B4B");
    public final static UUID SERVICE_UUID_WA = UUID.fromString("E3BBC0AC-6AB5-4D40-A86C-F6AB146C9B4C");
    public final static UUID SERVICE_UUID_WB = UUID.fromString("11A7A236-D841-42D1-A99C-061C6E909BF9");
    public final static UUID SERVICE_UUID_WC = UUID.fromString("11A7A236-D841-42D1-A99C-061C6E909BFA");
    public final static UUID SERVICE_UUID_WD = UUID.fromString("11A7A236-D841-42D1-A99C-061C6E909BFB");

    public static final List<UUID> SUPPORTED_SERVICE_UUIDS = Arrays.asList(SERVICE_UUID_X, SERVICE_UUID_Y,
            SERVICE_UUID_Z, SERVICE_UUID_WA, SERVICE_UUID_WB, SERVICE_UUID_WC, SERVICE_UUID_WD);

    private static final UUID DATA_CHAR_UUID = UUID.fromString("06D1E5E7-79AD-4A71-8FAA-373789F7D93C");
    private static final UUID STATUS_CHAR_UUID = UUID.fromString("D329A8CB-B872-4C13-971B-72BCA85EF0CD");
    private static final UUID CONTROL_CHAR_UUID = UUID.fromString("4E6EFAB4-7028-49D4-8458-95E69A93607D");
    private static final UUID SESSION_CHAR_UUID = UUID.fromString("D1F4C2D0-F8C2-4565-9349-E0312EFFD1EE");

    /**
     * Set only by enableEncryption and never cleared here; it is read on each outgoing write.
     */
    private boolean encryptionEnabled;

    public CardReaderV2Device(Context context, TransportListener listener, ReaderParameters reader) {
        super(context, listener, reader);
        // Encryption is turned on at construction for three reader kinds. Other readers pass false
        // to the cipher unless enableEncryption is called later.
        if (reader.isPinLite() || reader.isPinCsr() || reader.isGarneTecCless()) {
            enableEncryption();
        }
    }

    // =============================================================================
    // Commands
    // =============================================================================

    @Override
    public byte[] getWakeCommand() {
        // Uses the default-charset bytes of the name. For example, the name "AB" feeds 0x41 0x42
        // into the checksum, and the checksum output is the whole wake command.
        byte[] btname = reader.getBluetoothName().getBytes();

        Crc16 crc = new Crc16();
        crc.update(btname, 0, btname.length);
        return crc.getChecksum();
    }

    // =============================================================================
    // Callbacks
    // =============================================================================

    @Override
    public void setupCharacteristics() {
        frameBuffer = new DelimiterFrameAssembler(this);
    }

    @Override
    public void onServiceSelected(final BluetoothGattService service) {
        // Any service outside these five, such as X or Y, takes the single-characteristic path.
        if (!service.getUuid().equals(SERVICE_UUID_Z) && !service.getUuid().equals(SERVICE_UUID_WA)
                && !service.getUuid().equals(SERVICE_UUID_WB) && !service.getUuid().equals(SERVICE_UUID_WC)
                && !service.getUuid().equals(SERVICE_UUID_WD)) {
            dataCharacteristic = service.getCharacteristic(DATA_CHAR_UUID);
            // Reads and writes share one characteristic, so the power and wake characteristics are
            // left as they were.
            writeCharacteristic = dataCharacteristic;
            setNotification(dataCharacteristic, true);
        } else {
            dataCharacteristic = service.getCharacteristic(SESSION_CHAR_UUID);
            writeCharacteristic = dataCharacteristic;
            powerStateCharacteristic = service.getCharacteristic(STATUS_CHAR_UUID);
            wakeCharacteristic = service.getCharacteristic(CONTROL_CHAR_UUID);
            setNotification(powerStateCharacteristic, true);
        }
    }

    @Override
    public void notifyReady() {
        // Non-Wuble readers are signalled ready at once, on the calling thread.
        if (!reader.isWubleReader()) {
            // only if it is not the Wuble
            sendTransportReady();
        } else {
            // Wuble: readiness is signalled from a background thread after a 2 s wait
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupt only prints the stack trace; readiness is still signalled,
                        // just sooner than 2000 ms.
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendTransportReady();
                }
            })).start();
        }
    }

    public void enableEncryption() {
        this.encryptionEnabled = true;
    }

    @Override
    public byte[] preprocessIncoming(byte[] value) {
        // Decrypt is called on every incoming value whatever encryptionEnabled holds; the flag
        // only reaches the outgoing side.
        return PayloadCipher.decrypt(value);
    }

    @Override
    public byte[] preprocessOutgoing(byte[] value) {
        return PayloadCipher.encrypt(value, encryptionEnabled);
    }

    @Override
    public List<UUID> getServiceUuids() {
        // Returns this class's own list of seven UUIDs, in declaration order X through WD.
        return SUPPORTED_SERVICE_UUIDS;
    }
}
