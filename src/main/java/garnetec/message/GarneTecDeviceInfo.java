/*
 * Parses a reader's device-information reply into version, serial and state fields and converts
 * them to a ReaderDeviceInfo. The constructor keeps the ReaderResponse and parses its data. A
 * frame not starting with STX is unescaped, and protected frames are refused. After the ETX
 * position is checked through BaseMessage, the 8 header bytes and 3 trailer bytes are cut off and
 * the rest is read as TLV items with tags 0xc1 to 0xce. Fields for absent tags stay null, and the
 * getters and toTerminalInfo work from these fields.
 */
package garnetec.message;

import cardreader.CardReaderUtils;
import device.session.BaseDevice;
import app.reader.model.ReaderDeviceInfo;
import app.reader.model.ReaderParameters;
import app.reader.model.ReaderResponse;
import app.reader.protocol.format.ByteFormat;
import app.payments.cardreader.sdk.util.tlv.TlvItem;
import app.payments.cardreader.sdk.util.tlv.TlvParser;
import app.sdk.common.log.AppLog;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Holds information for secure reader.
 */
public class GarneTecDeviceInfo {

    /**
     * Each field holds the raw value of one TLV tag; a repeated tag keeps its last value.
     */
    private byte[] mSvppSoftwareVersion;
    private byte[] mBaseFirmwareVersion;
    private byte[] mEmvl1KernelVersion;
    private byte[] mEmvl2KernelVersion;
    private byte[] mEmvCfg;
    private byte[] mAtmelSerialNumber;
    private String mPartNumber;
    private byte[] mTerminalSerialNumber;
    private byte[] mDisplayTextVersion;
    private byte[] mTrxState;
    private byte[] mMaxPayloadSize;
    private byte[] mLinkModuleState;
    private byte[] mBatteryState;
    private byte[] mAutomaticPowerOffTimeout;
    /**
     * Response exactly as passed to the constructor.
     */
    private ReaderResponse mReaderResponse;


    /**
     * Constructor.
     *
     * @param readerResponse the reply from the secure reader.
     * @throws MessageException if the response cannot be parsed
     */
    public GarneTecDeviceInfo(ReaderResponse readerResponse) throws MessageException {
        mReaderResponse = readerResponse;
        parseFields(readerResponse.getData());
    }

    /**
     * Parse the response of PIN+ device info query.
     *
     * @param bytes the raw response of PIN+
     */
    private void parseFields(byte[] bytes) {

        // 11 bytes is the smallest frame with an 8-byte header and a 3-byte trailer; an 11-byte
        // frame leaves an empty body and returns early below.
        if (bytes.length < 11) {
            throw new MessageException("Message too short to have meaningful information",
                    bytes);
        }

        byte[] unescaped;

        // A frame starting with STX is taken as already unescaped; anything else goes through
        // ByteFormat.unescape.
        if (bytes[0] != 2) {    // no STX, possibly escaped
            unescaped = ByteFormat.unescape(bytes);
        } else {    // not escaped
            unescaped = bytes;
        }

        // Protected frames carry 5 extra bytes before the CRC, which the fixed 8-byte header and
        // 3-byte trailer used here do not account for.
        if (ByteFormat.isProtectedFrame(unescaped, true)) {
            throw new MessageException("Cannot parse protected message", unescaped);
        }

        final int length = ByteFormat.readLength(unescaped);

        // Checked with the unprotected layout; it also throws when the array is too short for the
        // header length. The CRC bytes are not compared here.
        if (!BaseMessage.checkEtxPosition(unescaped, length, false)) {
            throw new MessageException("Length mismatch. Expected ETX at : 1" + length + "2",
                    unescaped);
        }

        // Header: STX, 2 length bytes, sequence, module id, command id and 2 status bytes;
        // trailer: 2 CRC bytes and ETX.
        byte[] subject = stripHeader(unescaped);
        subject = stripTrailer(subject);

        if (subject.length == 0) {
            return; // nothing left to parse
        }

        // Each tag maps to one field; the switch has no default, so other tags are dropped.
        for (TlvItem item : TlvParser.parse(subject)) {
            switch (item.getTag()) {
                case 0xc1:
                    mSvppSoftwareVersion = item.getValue();
                    break;
                case 0xc2:
                    mEmvl1KernelVersion = item.getValue();
                    break;
                case 0xc3:
                    mEmvl2KernelVersion = item.getValue();
                    break;
                case 0xc4:
                    mEmvCfg = item.getValue();
                    break;
                case 0xc5:
                    mAtmelSerialNumber = item.getValue();
                    break;
                case 0xc6:
                    try {
                        // Only tag 0xc6 is decoded as text; UTF-8 is a charset every Java platform
                        // must support, so the catch is not expected to run.
                        mPartNumber = new String(item.getValue(), "utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        AppLog.logError("Charset UTF-8 not supported");
                    }
                    break;
                case 0xc7:
                    mTerminalSerialNumber = item.getValue();
                    break;
                case 0xc8:
                    mDisplayTextVersion = item.getValue();
                    break;
                case 0xc9:
                    mTrxState = item.getValue();
                    break;
                case 0xca:
                    mMaxPayloadSize = item.getValue();
                    break;
                case 0xcb:
                    mLinkModuleState = item.getValue();
                    break;
                case 0xcc:
                    mBatteryState = item.getValue();
                    break;
                case 0xcd:
                    mAutomaticPowerOffTimeout = item.getValue();
                    break;
                case 0xce:
                    mBaseFirmwareVersion = item.getValue();
                    break;
            }
        }
    }

    /**
     * Strip the 8 header bytes.
     *
     * @param sourceBytes byte array to strip the header from.
     * @return the body.
     */
    private static byte[] stripHeader(final byte[] sourceBytes) {
        // Returns a new array; the input needs at least 8 bytes, which the 11-byte minimum
        // ensures.
        return Arrays.copyOfRange(sourceBytes, 8, sourceBytes.length);
    }

    /**
     * Strip trailer.
     * It strips the last three bytes so only the body remains
     *
     * @param sourceBytes byte array to strip the trailer from
     * @return the body.
     */
    private static byte[] stripTrailer(final byte[] sourceBytes) {
        // Needs at least 3 bytes, which holds because the header strip leaves at least 3.
        return Arrays.copyOfRange(sourceBytes, 0, sourceBytes.length - 3);
    }

    /**
     * Returns the first battery byte, or -1 when tag 0xcc was absent or empty; the byte is
     * sign-extended, so 0xFF also gives -1 and values above 0x7F come back negative.
     */
    public int getBatteryState() {
        if (mBatteryState != null && mBatteryState.length > 0)
            return mBatteryState[0];
        else return -1;
    }

    /**
     * Convert to {@link ReaderDeviceInfo}.
     */
    public ReaderDeviceInfo toTerminalInfo(final ReaderParameters params) throws MessageException {

        final String deviceModel;
        // Air models get the label "air" and also report the base firmware version from tag 0xce;
        // other models pass null for it.
        if (CardReaderUtils.isAirModel(params.getReaderType())) {
            deviceModel = "air"; // secure reader air
        } else {
            deviceModel = "pin+"; // secure reader
        }

        final Integer basePrimaryFirmwareVersion;
        if (CardReaderUtils.isAirModel(params.getReaderType())) {
            // add additional version number
            basePrimaryFirmwareVersion = CardReaderUtils.readInt(mBaseFirmwareVersion);
        } else {
            basePrimaryFirmwareVersion = null;
        }


        // Serial number comes from tag 0xc7, the software version from tag 0xc1 as dotted text and
        // as an integer, and the battery level from getBatteryState.
        return new ReaderDeviceInfo(
                BaseDevice.DeviceId.ID_SUMUP, getBatteryState(),
                CardReaderUtils.formatSerialNumber(mTerminalSerialNumber),
                CardReaderUtils.toDottedString(mSvppSoftwareVersion),
                CardReaderUtils.readInt(mSvppSoftwareVersion),
                basePrimaryFirmwareVersion,
                deviceModel,
                params.getReaderType(),
                params.getConnectionMode()
        );
    }

    public ReaderResponse getReaderResponse() {
        return mReaderResponse;
    }

    /**
     * Needs tag 0xcb with at least one byte: if it was absent the null field throws
     * NullPointerException, and if empty an index exception is thrown.
     */
    public boolean isLinkModuleOk() {
        // Checks that the first byte of the link module state is zero.
        return mLinkModuleState[0] == 0;
    }

    @Override
    public String toString() {
        // Version fields are shown as integers via readInt; other byte fields are shown as arrays.
        return "GarneTecDeviceInfo{" +
                "mSvppSoftwareVersion=" + CardReaderUtils.readInt(mSvppSoftwareVersion) +
                ", mBaseFirmwareVersion=" + CardReaderUtils.readInt(mBaseFirmwareVersion) +
                ", mEmvl1KernelVersion=" + Arrays.toString(mEmvl1KernelVersion) +
                ", mEmvl2KernelVersion=" + Arrays.toString(mEmvl2KernelVersion) +
                ", mEmvCfg=" + Arrays.toString(mEmvCfg) +
                ", mAtmelSerialNumber=" + Arrays.toString(mAtmelSerialNumber) +
                ", mPartNumber='" + mPartNumber + '\'' +
                ", mTerminalSerialNumber=" + Arrays.toString(mTerminalSerialNumber) +
                ", mDisplayTextVersion=" + Arrays.toString(mDisplayTextVersion) +
                ", mTrxState=" + Arrays.toString(mTrxState) +
                ", mMaxPayloadSize=" + Arrays.toString(mMaxPayloadSize) +
                ", mLinkModuleState=" + Arrays.toString(mLinkModuleState) +
                ", mBatteryState=" + Arrays.toString(mBatteryState) +
                ", mAutomaticPowerOffTimeout=" + Arrays.toString(mAutomaticPowerOffTimeout) +
                ", mReaderResponse=" + mReaderResponse +
                '}';
    }
}
