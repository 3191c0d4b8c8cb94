/*
 * Runs one USB session against StandInReader from start to end. It plugs the reader in, starts a
 * cable session for an Air reader, attaches the device, asks for device info and card status,
 * prints both and disconnects. It reuses ReaderSessionTest's helpers and needs the UsbLink shadow
 * so that USB transfers reach the reader.
 */
package cardreader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.reader.model.ConnectionMode;
import app.reader.model.Reader.ReaderType;
import app.reader.model.ReaderResponse;
import device.session.GarneTecDevice;
import garnetec.message.CardStatus;

/**
 * The README's example: a reader session over USB against the stand-in reader, printing what
 * came back. Run it with mvn -B -q test -Dtest=ReaderSessionExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInReader.UsbLink.class)
public class ReaderSessionExample {

    @Test
    public void run() {
        ReaderSessionTest session = new ReaderSessionTest();
        session.reader.plugUsb(session.app);
        session.begin(ReaderSessionTest.parameters(ReaderType.AIR, ConnectionMode.CABLE, null));
        GarneTecDevice device = session.attach();
        device.requestDeviceInfo();
        session.awaitCall("onDeviceInfoReceived", 1);
        System.out.println("Device info: " + device.getSessionInfo());
        device.cardStatus();
        // Element 0 of a recorded call is the method name, so index 2 is its second argument, here
        // the ReaderResponse.
        ReaderResponse status = (ReaderResponse) session.awaitCall("onCardStatusResult", 1)[2];
        System.out.println("Card status: " + new CardStatus(status.getData()));
        session.manager.disconnectDevice();
        session.tearDown();
    }
}
