/*
 * Checks CardReaderUtils' model and service UUID predicates and how Reader classifies a reader by
 * its service UUID. Also covers the byte readers for serial numbers and versions, and USB device
 * detection against Robolectric's UsbManager.
 */
package cardreader;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ble.reader.CardReaderV1Device;
import app.ble.reader.CardReaderV2Device;
import app.reader.model.Reader;
import app.reader.model.Reader.ReaderType;

import static cardreader.CardReaderUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardReaderUtilsTest {

    @Test
    public void modelAndUuidChecks() {
        assertTrue(isAirModel(ReaderType.SOLO) && !isAirModel(ReaderType.PIN_PLUS));
        assertTrue(isGarneTecModel(ReaderType.PIN_PLUS_CLESS) && !isGarneTecModel(ReaderType.THREE_G));
        // SERVICE_UUID_Z counts as both legacy and modern, while SERVICE_UUID_X counts only as
        // legacy.
        assertTrue(isLegacyUuid(CardReaderV2Device.SERVICE_UUID_Z) && isModernUuid(CardReaderV2Device.SERVICE_UUID_Z));
        assertTrue(isLegacyUuid(CardReaderV2Device.SERVICE_UUID_X) && !isModernUuid(CardReaderV2Device.SERVICE_UUID_X));
        assertTrue(isWubleUuid(CardReaderV2Device.SERVICE_UUID_WC) && !isWubleUuid(CardReaderV2Device.SERVICE_UUID_Z));
        assertEquals(CardReaderV1Device.NOTIFY_CHAR_UUID, getSupportedUuids().get(5));
        assertEquals(5, CardReaderV1Device.SUPPORTED_SERVICE_UUIDS.size());

        // Only the service UUID differs between the two readers: SERVICE_UUID_WB makes a reader
        // both CSR and Wuble, and SERVICE_UUID_X makes it neither.
        Reader wuble = new Reader(ReaderType.PIN_PLUS, "00:11:22:33:44:55", "PIN+", CardReaderV2Device.SERVICE_UUID_WB, "1");
        assertTrue(wuble.isCsrReader() && wuble.isWubleReader());
        Reader plain = new Reader(ReaderType.PIN_PLUS, "00:11:22:33:44:55", "PIN+", CardReaderV2Device.SERVICE_UUID_X, "1");
        assertFalse(plain.isCsrReader() || plain.isWubleReader());
    }

    @Test
    public void serialNumberAndVersionReaders() {
        // The asserted pairs map 40 to 10 and 168 to 42, a quarter of the two-byte big-endian
        // value. The formatted form pads 42 to twelve digits, and empty input reads as 0.
        assertEquals(10, readSerialNumber(new byte[]{0, 40}));
        assertEquals(0, readSerialNumber(new byte[0]));
        assertEquals("000000000042", formatSerialNumber(new byte[]{0, (byte) 168}));
        assertEquals("1.0.36.8", toDottedString(new byte[]{1, 0, 0x24, 8}));
        assertEquals("", toDottedString(null));
        assertEquals(16786440, readInt(new byte[]{1, 0, 0x24, 8}));
        assertEquals(0, readInt(null));
        assertEquals("123", getLastThreeChars("ABC123"));
    }

    @Test
    public void usbDeviceChecks() {
        Application app = RuntimeEnvironment.getApplication();
        // Only vendor 65520 with product 256 is the target; changing either id fails the check.
        assertTrue(isTargetUsbDevice(StandInReader.usbDevice(65520, 256)));
        assertFalse(isTargetUsbDevice(StandInReader.usbDevice(65520, 257)) || isTargetUsbDevice(StandInReader.usbDevice(1, 256)));
        // isUsbDeviceConnected turns true once any device is attached, here one with ids 1 and 2,
        // not only the target.
        assertFalse(isUsbDeviceConnected(app));
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(StandInReader.usbDevice(1, 2), true);
        assertTrue(isUsbDeviceConnected(app));
    }
}
