/*
 * Parses framed card-reader messages. The helpers wrap a hex command into a full frame with
 * ByteFormat.frame at sequence number 1. BaseMessage and its subclasses then read header fields,
 * status checks and payloads from that frame. Corrupted, truncated or empty frames must throw
 * MessageException. The tests also turn device-info TLVs into ReaderDeviceInfo for two reader
 * types and check the base64 handling of command and response data.
 */
package garnetec.message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.reader.model.CommandWithTimeout;
import app.reader.model.ConnectionMode;
import app.reader.model.Reader.ReaderType;
import app.reader.model.ReaderDeviceInfo;
import app.reader.model.ReaderParameters;
import app.reader.model.ReaderResponse;
import app.reader.protocol.format.ByteFormat;
import app.reader.util.ByteReader;
import cardreader.StandInReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReaderFrameTest {

    private static byte[] frame(String command) {
        return ByteFormat.frame(ByteReader.fromHex(command), 1);
    }

    private static BaseMessage message(String command) {
        return new BaseMessage(frame(command), true);
    }

    @Test
    public void baseMessageReadsAndChecksTheFrame() {
        // STX, length 4, sequence 1, 80 01 0000, CRC-16/CCITT B736, ETX.
        BaseMessage ack = new BaseMessage(ByteReader.fromHex("0200040180010000B73603"), true);
        assertTrue(ack.isOk() && !ack.isProtocolErrorStatus() && !ack.getProtectedFlag());
        // The module byte 0x80 comes back as 128, so header bytes are read unsigned.
        assertEquals("1 128 1 7", ack.getSequenceNumber() + " " + ack.getModuleId() + " " + ack.getCommandId() + " " + ack.getDataLength());
        assertTrue(message("00048001FFF8").isProtocolErrorStatus());
        assertTrue(message("00040209FFFB").isAcknowledgement());
        assertTrue(message("00040209FF4D").isCommandStatusOk());
        assertTrue(message("00048000FF25").isCardCheckStatus());
        assertTrue(message("0003810102").isUnprotectedSession());
        // This frame has the same status bytes as the card-check frame above, but different module
        // and command bytes, so the check depends on more than the status.
        assertFalse(message("0004FF02FF25").isCardCheckStatus());
        // Protected: flag in the length, random number byte, payload, four trailer bytes.
        BaseMessage secured = message("8002" + "55AA" + "0102030405");
        assertTrue(secured.getProtectedFlag() && !secured.isUnprotectedSession());
        // The random number is the byte right after the length, 0x55, which reads as 85.
        assertEquals("85 0", secured.getRandomServerNumber() + " " + secured.getModuleId());

        // Built as in the comment above, the frame is 11 bytes. Index 8 is the first CRC byte and
        // index 10 is the end byte, so flipping one bit or replacing the end byte must each be
        // rejected.
        byte[] badCrc = frame("000480010000");
        badCrc[8] ^= 1;
        byte[] noEtx = frame("000480010000");
        noEtx[10] = 4;
        // Each bad array gets its own loop variable, which is effectively final, so the lambda can
        // capture it.
        for (byte[] bad : new byte[][]{badCrc, noEtx, ByteReader.fromHex("020004018001"), new byte[0], ByteReader.fromHex("0300")}) {
            assertThrows(MessageException.class, () -> new BaseMessage(bad, true));
        }
    }

    @Test
    public void cardStatusAndCommandCodeReadTheResponse() {
        CardStatus present = new CardStatus(frame("000501100000" + "41"));
        assertTrue(present.getResponseStatusOk() && present.getChipCardAvailable());
        CardStatus mute = new CardStatus(frame("00050110FFD5" + "80"));
        assertFalse(mute.getResponseStatusOk() || mute.getChipCardAvailable());
        // toString exposes the parsed card-mute field, which is how the mute state is checked
        // here.
        assertTrue(mute.toString().contains("mCardMute=true"));
        // The code is the third byte read unsigned (0xF0 gives 240). Fewer than three bytes throws
        // IllegalArgumentException.
        assertEquals(240, CommandCode.parseCode(new byte[]{1, 2, (byte) 0xF0}));
        assertThrows(IllegalArgumentException.class, () -> CommandCode.parseCode(new byte[]{1, 2}));
    }

    @Test
    public void deviceInfoTurnsTheTlvsIntoReaderDeviceInfo() {
        // The length field is 4 header bytes plus half the hex digits of the TLV data, since two
        // hex digits make one byte. It is written as four uppercase hex digits.
        byte[] response = frame(String.format("%04X", 4 + StandInReader.DEVICE_INFO.length() / 2) + "00010000" + StandInReader.DEVICE_INFO);
        GarneTecDeviceInfo info = new GarneTecDeviceInfo(new ReaderResponse(response));
        assertTrue(info.isLinkModuleOk());
        ReaderParameters.ReaderParametersBuilder builder = new ReaderParameters.ReaderParametersBuilder()
                .setConnectionMode(ConnectionMode.BLUETOOTH_SMART);
        // The same builder is reused with only the reader type changed, so any difference between
        // the two results comes from the type alone.
        ReaderDeviceInfo pin = info.toTerminalInfo(builder.setReaderType(ReaderType.PIN_PLUS).build());
        // The integer firmware version packs one part per byte: 1<<24 + 0<<16 + 36<<8 + 8 =
        // 16786440. For PIN_PLUS the base firmware version is null.
        assertEquals("000000000042 1.0.36.8 16786440 85 pin+ null", pin.getSerialNumber() + " " + pin.getFirmwareVersionString()
                + " " + pin.getFirmwareVersionInt() + " " + pin.getBatteryLevel() + " " + pin.getDeviceName() + " " + pin.getBaseFirmwareVersion());
        ReaderDeviceInfo air = info.toTerminalInfo(builder.setReaderType(ReaderType.AIR).build());
        assertEquals("air 33619973", air.getDeviceName() + " " + air.getBaseFirmwareVersion());
        // A shorter device-info frame still parses, and getBatteryState returns -1 instead of
        // throwing.
        assertEquals(-1, new GarneTecDeviceInfo(new ReaderResponse(frame("000A000100000C01000D0100"))).getBatteryState());

        // Each malformed device-info frame must fail in the constructor, not later when a field is
        // read.
        for (byte[] bad : new byte[][]{frame("0003000100"), frame("8006" + "00010000C100" + "0000000000"), frame("0006" + "00010000C105")}) {
            assertThrows(MessageException.class, () -> new GarneTecDeviceInfo(new ReaderResponse(bad)));
        }
    }

    @Test
    public void commandsAndResponsesDecodeTheirBase64() {
        UnprotectedCommand status = new UnprotectedCommand(UnprotectedCommand.CommandType.CardStatus, "AAIBEA==", 5000);
        // The command data is decoded from base64 and printed as spaced hex.
        assertTrue(status.toString().contains("mCommandData='00 02 01 10'"));
        assertEquals("00020110", ByteReader.toHexString(new CommandWithTimeout("AAIBEA==", 5000).getCommandBytes()));
        // A character outside the base64 alphabet makes the constructor throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new CommandWithTimeout("AA*=", 5000));
        // getDataAsString encodes the bytes back to base64, the reverse of the decode above.
        assertEquals("AAIBEA==", new ReaderResponse(ByteReader.fromHex("00020110")).getDataAsString());
        // Empty data gives null, not an empty string.
        assertNull(new ReaderResponse(new byte[0]).getDataAsString());
    }
}
