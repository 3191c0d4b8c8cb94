/*
 * Binds the first card reader generation to a BLE service. Once a service is chosen, it looks up
 * four characteristics by fixed UUID and enables notifications on the power characteristic.
 * Incoming bytes are framed by the MessageAssembler installed in setupCharacteristics. The wake
 * command is the reader's Bluetooth name as bytes. If any characteristic is missing, debug mode
 * throws an exception, while normal mode reports a communication failure and stops.
 */
package app.ble.reader;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;

import app.reader.model.ReaderParameters;
import app.reader.protocol.MessageAssembler;
import cardreader.CardReaderManager;
import cardreader.CardReaderUtils;
import app.sdk.common.log.AppLog;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class CardReaderV1Device extends BleTransport {
    private static final UUID WRITE_CHAR_UUID = UUID.fromString("B378DB85-4EC3-4DAA-828E-1B99607BD6A0");
    private static final UUID READ_CHAR_UUID = UUID.fromString("1F6B14C9-97FA-4F1E-AAA6-7E152FDD04F4");
    private static final UUID POWER_CHAR_UUID = UUID.fromString("22FFC547-1BEF-48E2-AA87-B87E23AC0BBD");
    private static final UUID WAKE_CHAR_UUID = UUID.fromString("F953144B-E33A-4079-B202-E3D7C1F3DBB0");

    public final static UUID SERVICE_UUID_A = UUID.fromString("D839FC3C-84DD-4C36-9126-187B07255125");
    public final static UUID SERVICE_UUID_B = UUID.fromString("D839FC3C-84DD-4C36-9126-187B07255126");
    public final static UUID SERVICE_UUID_C = UUID.fromString("D839FC3C-84DD-4C36-9126-187B07255128");
    public final static UUID SERVICE_UUID_D = UUID.fromString("D839FC3C-84DD-4C36-9126-187B07255127");
    public final static UUID SERVICE_UUID_E = UUID.fromString("D839FC3C-84DD-4C36-9126-187B07255129");
    public final static UUID NOTIFY_CHAR_UUID = UUID.fromString("134441A1-384E-4100-9C1D-D0CFF27C5A60");

    /**
     * Lists the service UUIDs in the order B, C, D, E, A. This list is not what getServiceUuids
     * returns; that comes from CardReaderUtils.
     */
    public static final List<UUID> SUPPORTED_SERVICE_UUIDS = Arrays.asList(SERVICE_UUID_B, SERVICE_UUID_C,
            SERVICE_UUID_D, SERVICE_UUID_E, SERVICE_UUID_A);

    public CardReaderV1Device(Context context, TransportListener listener, ReaderParameters reader) {
        super(context, listener, reader);
    }

    @Override
    public List<UUID> getServiceUuids() {
        return CardReaderUtils.getSupportedUuids();
    }

    @Override
    public byte[] getWakeCommand() {
        // getBytes uses the platform default charset, so for non-ASCII names the wake bytes depend
        // on the device charset.
        return reader.getBluetoothName().getBytes();
    }

    @Override
    public void setupCharacteristics() {
        // Each call replaces the frame buffer, so an earlier assembler and any partial message in
        // it are no longer used.
        frameBuffer = new MessageAssembler(this);
    }

    private boolean hasMissingCharacteristics() {
        return writeCharacteristic == null || dataCharacteristic == null || powerStateCharacteristic == null
                || wakeCharacteristic == null;
    }

    private void throwMissingCharacteristics() {
        throw new IllegalStateException("Characteristics cannot be null:\n" //
                + "write characteristic = " + writeCharacteristic + "\n" //
                + "read characteristic = " + dataCharacteristic + "\n" //
                + "power characteristic = " + powerStateCharacteristic + "\n" //
                + "wake characteristic = " + wakeCharacteristic + "\n");
    }

    @Override
    public void onServiceSelected(BluetoothGattService service) {
        String message = "onCardReaderServiceFound(): " + service.getUuid();

        writeCharacteristic = service.getCharacteristic(WRITE_CHAR_UUID);
        dataCharacteristic = service.getCharacteristic(READ_CHAR_UUID);
        powerStateCharacteristic = service.getCharacteristic(POWER_CHAR_UUID);
        wakeCharacteristic = service.getCharacteristic(WAKE_CHAR_UUID);

        // All four lookups must succeed; getCharacteristic yields null for any UUID the service
        // lacks.
        if (hasMissingCharacteristics()) {
            AppLog.warn("One or more characteristics are missing");

            // In debug mode the exception shows which of the four are null. Otherwise the failure
            // path runs and no notification is enabled.
            if (CardReaderManager.getInstance().isDebugMode()) {
                throwMissingCharacteristics();
            } else {
                onCommunicationFailed();
            }
            return;
        }

        // Only the power characteristic gets notifications here; this method does not enable them
        // on the read characteristic.
        setNotification(powerStateCharacteristic, true);
    }
}
