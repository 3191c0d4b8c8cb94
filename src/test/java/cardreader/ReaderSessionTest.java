package cardreader;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import app.reader.model.CommandWithTimeout;
import app.reader.model.ConnectionMode;
import app.reader.model.Reader.ReaderType;
import app.reader.model.ReaderDeviceInfo;
import app.reader.model.ReaderError;
import app.reader.model.ReaderParameters;
import app.reader.model.ReaderResponse;
import app.reader.protocol.ReaderCommandSender;
import app.reader.protocol.ReaderTransport;
import app.reader.protocol.ResultCallback;
import device.session.GarneTecDevice;
import garnetec.message.CardStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInReader.UsbLink.class)
public class ReaderSessionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StandInReader reader = new StandInReader();
    private final SessionDriver session = new SessionDriver();

    @Before
    public void grantBluetooth() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    }

    @After
    public void tearDown() {
        try {
            ReaderTransport.getInstance().release();
        } catch (IllegalStateException alreadyReleased) {
            // released by the test
        }
        CardReaderManager.destroy();
    }

    static ReaderParameters parameters(ReaderType type, ConnectionMode mode, String address, String name) {
        ReaderParameters.ReaderParametersBuilder builder = new ReaderParameters.ReaderParametersBuilder()
                .setReaderType(type).setConnectionMode(mode).setAddress(address).setBluetoothName(name);
        builder.setPinLite(type == ReaderType.PIN_PLUS_LITE);
        return builder.build();
    }

    @Test
    public void v2SessionRunsEveryCommand() {
        reader.serveGatt("00:11:22:33:44:55", UUID.fromString("BC2F4CC6-AAEF-4351-9034-D66268E328F0"),
                UUID.fromString("06D1E5E7-79AD-4A71-8FAA-373789F7D93C"), UUID.fromString("06D1E5E7-79AD-4A71-8FAA-373789F7D93C"),
                null, null, true);
        GarneTecDevice device = session.start(parameters(ReaderType.PIN_PLUS_LITE, ConnectionMode.BLUETOOTH_SMART, "00:11:22:33:44:55", "PIN+ lite"));

        device.requestDeviceInfo();
        session.await("onDeviceInfoReceived", 1);
        ReaderDeviceInfo info = device.getSessionInfo();
        assertEquals("000000000042 1.0.36.8 16786440 85 pin+ null", info.getSerialNumber() + " " + info.getFirmwareVersionString()
                + " " + info.getFirmwareVersionInt() + " " + info.getBatteryLevel() + " " + info.getDeviceName() + " " + info.getBaseFirmwareVersion());
        assertTrue(device.getDeviceInfo().isLinkModuleOk());

        device.cardStatus();
        CardStatus status = new CardStatus(((ReaderResponse) session.await("onCardStatusResult", 1)[2]).getData());
        assertTrue(status.getResponseStatusOk() && status.getChipCardAvailable());
        device.waitForCard();
        session.await("onWaitingForCardResultGarneTec", 1);
        device.enterProtectedMode();
        byte[] ksn = ((ReaderResponse) session.await("onEnteredProtectedMode", 1)[2]).getData();
        assertEquals((byte) 0xCA, ksn[8]);
        device.processMessages(Arrays.asList(new CommandWithTimeout("AAMFAQc=", 5000), new CommandWithTimeout("AAIFAg==", 5000)));
        assertEquals(2, ((List<?>) session.await("onProcessedMessage", 1)[2]).size());
        device.leaveProtectedModeUnencrypted();
        session.await("onDeviceInfoReceived", 2);
        device.prepareFileLoad(new byte[]{1, 2, 3});
        session.await("onPrepareFileLoadResult", 1);
        device.loadFile(new byte[45], true);
        session.await("onLoadFileResult", 1);
        device.displayPleaseWait();
        session.await("onDisplayTextPleaseWait", 1);
        device.initTransaction();
        session.await("onProcessedMessage", 2);
        assertEquals(Arrays.asList("0001", "0110", "0111", "0301", "0501", "0502", "FF02", "0001", "FF08", "FF09", "0202", "0401"),
                reader.received);

        session.manager.shutdownDevice();
        session.manager.disconnectDevice();
        assertNull(session.manager.getDevice());
        assertThrows(IllegalStateException.class, ReaderTransport::getInstance);
    }

    @Test
    public void v1SessionWakesAndBondsTheReader() {
        reader.serveGatt("00:11:22:33:44:66", UUID.fromString("D839FC3C-84DD-4C36-9126-187B07255126"),
                UUID.fromString("B378DB85-4EC3-4DAA-828E-1B99607BD6A0"), UUID.fromString("1F6B14C9-97FA-4F1E-AAA6-7E152FDD04F4"),
                UUID.fromString("22FFC547-1BEF-48E2-AA87-B87E23AC0BBD"), UUID.fromString("F953144B-E33A-4079-B202-E3D7C1F3DBB0"), false);
        session.begin(parameters(ReaderType.AIR, ConnectionMode.BLUETOOTH_SMART, "00:11:22:33:44:66", "Air 1"));
        // Woken up, the Air reader is asked to bond 2 s later; the user accepts.
        Intent bondChange = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        SessionDriver.await(() -> reader.awake && !shadowOf(app).getReceiversForIntent(bondChange).isEmpty(), 20);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        app.sendBroadcast(bondChange.putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        GarneTecDevice air = session.attach();

        air.requestDeviceInfo();
        session.await("onDeviceInfoReceived", 1);
        assertEquals("air 33619973", air.getSessionInfo().getDeviceName() + " " + air.getSessionInfo().getBaseFirmwareVersion());
        session.manager.disconnectDevice();
    }

    @Test
    public void usbSessionReadsDeviceInfoAndCardStatus() {
        reader.plugUsb(app);
        GarneTecDevice device = session.start(parameters(ReaderType.AIR, ConnectionMode.CABLE, null, null));
        device.requestDeviceInfo();
        device.cardStatus();
        session.await("onCardStatusResult", 1);
        assertEquals(ConnectionMode.CABLE, device.getSessionInfo().getConnectionMode());
        session.manager.disconnectDevice();
    }

    @Test
    public void everyCommandFrameIsAcceptedByTheReader() {
        reader.plugUsb(app);
        CardReaderManager.init(app, new org.greenrobot.eventbus.EventBus(), false);
        int[] results = new int[1];
        ResultCallback callback = new ResultCallback() {
            @Override public void onResult(byte[] result) {
                results[0]++;
            }

            @Override public void onError(ReaderError error) {
            }
        };
        ReaderCommandSender sender = new ReaderCommandSender(app, parameters(ReaderType.AIR, ConnectionMode.CABLE, null, null),
                new ReaderTransport.StatusListener() {
                    @Override public void onTransportReady() {
                    }

                    @Override public void onTransportFailure(ReaderError error) {
                    }
                });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        sender.registerCommands(SessionDriver.COMMANDS);
        sender.sendEcho(new byte[]{9, 8, 7}, 16, callback);
        sender.sendPing(callback);
        sender.sendFileChunk(new byte[30], true, callback);
        sender.sendSignature(new byte[64], callback);
        sender.sendTestVector(callback);
        sender.sendCardStatus(callback);
        sender.sendWaitForCard(callback);
        sender.sendDisplayInsertCard(callback);
        sender.sendDisplayPleaseWait(callback);
        sender.sendEnterProtectedMode(callback);
        sender.sendInitTransaction(callback);
        SessionDriver.await(() -> results[0] == 11);
        assertEquals(Arrays.asList("FF01", "FF02", "FF09", "FF08", "0001", "0110", "0111", "0201", "0202", "0301", "0401"), reader.received);
        sender.disconnect();
    }
}
