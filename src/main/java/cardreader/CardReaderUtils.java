/*
 * Static, stateless helpers that turn raw reader bytes into numbers and strings, check for
 * attached USB devices, and sort reader types, families and Bluetooth service UUIDs into groups
 * using constants from the two reader device classes. Each check stands alone. A UUID may fall
 * into more than one group: Z and WA belong to both the legacy and the modern sets.
 */
package cardreader;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import app.core.cardreader.sdk.connection.util.ByteFormatter;
import app.ble.reader.CardReaderV1Device;
import app.ble.reader.CardReaderV2Device;
import app.reader.model.ReaderFamily;
import app.reader.model.Reader.ReaderType;
import app.core.cardreader.sdk.util.ByteParser;
import app.sdk.common.log.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class CardReaderUtils {
   /**
    * A null array yields 0; otherwise the result comes from ByteParser.readInt called with 4 as
    * its second argument.
    */
   public static int readInt(byte[] bytes) {
      return bytes == null ? 0 : ByteParser.readInt(bytes, 4);
   }

   /**
    * Returns true when the USB manager lists any device at all, whether or not it is the reader;
    * isTargetUsbDevice checks one specific device.
    */
   public static boolean isUsbDeviceConnected(Context context) {
      boolean connected;
      if (((UsbManager)context.getSystemService(Context.USB_SERVICE)).getDeviceList().isEmpty()) {
         AppLog.info("USB device plugged out!");
         connected = false;
      } else {
         connected = true;
      }

      return connected;
   }

   /**
    * An empty array yields 0; otherwise the parsed long is shifted right by two with its sign
    * kept, so a raw value of 40 becomes 10.
    */
   public static long readSerialNumber(byte[] bytes) {
      return bytes.length == 0 ? 0L : ByteParser.readLong(bytes) >> 2;
   }

   public static boolean isAirModel(ReaderType type) {
      boolean result;
      if (type != ReaderType.AIR && type != ReaderType.AIR_LITE && type != ReaderType.THREE_G && type != ReaderType.SOLO) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   public static boolean isAirType(ReaderFamily family) {
      return family == ReaderFamily.AIR;
   }

   public static boolean isAltUuidF(UUID uuid) {
      return CardReaderV1Device.NOTIFY_CHAR_UUID.equals(uuid);
   }

   /**
    * Matches X, Y, Z or WA; a null UUID never matches any of these checks, because
    * UUID.equals(null) is false.
    */
   public static boolean isLegacyUuid(UUID uuid) {
      boolean result;
      if (!CardReaderV2Device.SERVICE_UUID_X.equals(uuid) && !CardReaderV2Device.SERVICE_UUID_Y.equals(uuid) && !CardReaderV2Device.SERVICE_UUID_Z.equals(uuid) && !CardReaderV2Device.SERVICE_UUID_WA.equals(uuid)) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   /**
    * Matches Z and WA to WD, so it differs from isWubleUuid only in also accepting Z.
    */
   public static boolean isModernUuid(UUID uuid) {
      boolean result;
      if (!CardReaderV2Device.SERVICE_UUID_Z.equals(uuid) && !CardReaderV2Device.SERVICE_UUID_WA.equals(uuid) && !CardReaderV2Device.SERVICE_UUID_WB.equals(uuid) && !CardReaderV2Device.SERVICE_UUID_WC.equals(uuid) && !CardReaderV2Device.SERVICE_UUID_WD.equals(uuid)) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   public static boolean isOriginalUuidC(UUID uuid) {
      return CardReaderV1Device.SERVICE_UUID_C.equals(uuid);
   }

   public static boolean isGarneTecModel(ReaderType type) {
      boolean result;
      // Only the three PIN_PLUS variants match; every other type, null included, gives false.
      if (type != ReaderType.PIN_PLUS && type != ReaderType.PIN_PLUS_LITE && type != ReaderType.PIN_PLUS_CLESS) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   public static boolean isGarneTecType(ReaderFamily family) {
      return family == ReaderFamily.GARNETEC;
   }

   public static boolean isPrimaryUuid(UUID uuid) {
      return CardReaderV1Device.SERVICE_UUID_B.equals(uuid);
   }

   public static boolean isSecondaryUuid(UUID uuid) {
      return CardReaderV1Device.SERVICE_UUID_D.equals(uuid);
   }

   public static boolean isSpecialUuid(UUID uuid) {
      return CardReaderV1Device.SERVICE_UUID_E.equals(uuid);
   }

   // Matches the reader's USB vendor and product id.
   public static boolean isTargetUsbDevice(UsbDevice device) {
      boolean result;
      // Both ids must match; in hex they are 0xFFF0 and 0x0100.
      if (device.getVendorId() != 65520 || device.getProductId() != 256) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   public static boolean isTertiaryUuid(UUID uuid) {
      return CardReaderV1Device.SERVICE_UUID_A.equals(uuid);
   }

   public static boolean isUuidWb(UUID uuid) {
      return CardReaderV2Device.SERVICE_UUID_WB.equals(uuid);
   }

   public static boolean isUuidWc(UUID uuid) {
      return CardReaderV2Device.SERVICE_UUID_WC.equals(uuid);
   }

   public static boolean isUuidWd(UUID uuid) {
      return CardReaderV2Device.SERVICE_UUID_WD.equals(uuid);
   }

   // The Wuble services are WA to WD.
   public static boolean isWubleUuid(UUID uuid) {
      return CardReaderV2Device.SERVICE_UUID_WA.equals(uuid) || isUuidWb(uuid) || isUuidWc(uuid) || isUuidWd(uuid);
   }

   public static boolean isUuidY(UUID uuid) {
      return CardReaderV2Device.SERVICE_UUID_Y.equals(uuid);
   }

   @Deprecated
   public static List<UUID> getSupportedUuids() {
      // Copies the constant list so that the added entry and any later changes by callers leave it
      // untouched, then appends the notify characteristic UUID at the end.
      List<UUID> uuids = new ArrayList<>(CardReaderV1Device.SUPPORTED_SERVICE_UUIDS);
      uuids.add(CardReaderV1Device.NOTIFY_CHAR_UUID);
      return uuids;
   }

   @Deprecated
   public static UUID getPrimaryUuid() {
      return CardReaderV1Device.SERVICE_UUID_B;
   }

   @Deprecated
   public static UUID getSecondaryUuid() {
      return CardReaderV1Device.SERVICE_UUID_D;
   }

   @Deprecated
   public static UUID getTertiaryUuid() {
      return CardReaderV1Device.SERVICE_UUID_A;
   }

   public static String toDottedString(byte[] bytes) {
      // Null and empty arrays both give an empty string; otherwise the formatted bytes are joined
      // by dots with none trailing, so three bytes yield two dots.
      if (bytes == null) {
         return "";
      } else {
         StringBuilder builder = new StringBuilder();

         for(int i = 0; i < bytes.length; ++i) {
            builder.append(ByteFormatter.format(bytes[i]));
            if (i < bytes.length - 1) {
               builder.append(".");
            }
         }

         return builder.toString();
      }
   }

   public static String getLastThreeChars(String value) {
      // Needs at least three characters, because a shorter string makes substring throw; "ABCDEF"
      // gives "DEF".
      return value.substring(value.length() - 3);
   }

   public static String formatSerialNumber(byte[] bytes) {
      // Pads the shifted serial to twelve digits, so a raw value of 40 gives 000000000010; a
      // negative value keeps its minus sign inside the width.
      return String.format(Locale.ENGLISH, "%012d", readSerialNumber(bytes));
   }
}
