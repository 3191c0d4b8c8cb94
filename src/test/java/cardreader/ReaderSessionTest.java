/*
 * Runs whole reader sessions through CardReaderManager against StandInReader, over Robolectric's
 * Bluetooth GATT or over USB. begin initialises the manager and starts a session. attach waits for
 * the device the manager reports and starts it with a listener that records every call into calls,
 * and awaitCall then waits for a given callback. Robolectric's main looper only moves when told,
 * while other session work may run on other threads, so await alternates clock steps with real
 * sleeps. tearDown releases the transport singleton and the manager after every test.
 */
package cardreader;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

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
import device.session.BaseDevice;
import device.session.GarneTecDevice;
import garnetec.message.CardStatus;
import garnetec.message.UnprotectedCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInReader.UsbLink.class)
public class ReaderSessionTest {
    /** Card status, wait for card (module 01), displays (02), protected session (03), init (04). */
    static final List<UnprotectedCommand> COMMANDS = new ArrayList<>();
    static {
        // Each CommandType gets the data at its ordinal, so the array needs one entry per enum
        // constant, in enum order.
        String[] data = {"AAIBEA==", "AAIBEQ==", "AAICAQ==", "AAICAg==", "AAICAw==", "AAQDAcr+", "AAIEAQ=="};
        for (UnprotectedCommand.CommandType type : UnprotectedCommand.CommandType.values()) {
            COMMANDS.add(new UnprotectedCommand(type, data[type.ordinal()], 5000));
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    final StandInReader reader = new StandInReader();
    /**
     * Synchronized lists, since listener calls and device reports may arrive on threads other than
     * the test thread.
     */
    final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());
    final List<BaseDevice> attached = Collections.synchronizedList(new ArrayList<BaseDevice>());
    CardReaderManager manager;

    @After
    public void tearDown() {
        try {
            // getInstance throws IllegalStateException once the transport has been released, which
            // a test may already have done.
            ReaderTransport.getInstance().release();
        } catch (IllegalStateException alreadyReleased) {
            // released by the test
        }
        CardReaderManager.destroy();
    }

    static ReaderParameters parameters(ReaderType type, ConnectionMode mode, String address) {
        ReaderParameters.ReaderParametersBuilder builder = new ReaderParameters.ReaderParametersBuilder()
                .setReaderType(type).setConnectionMode(mode).setAddress(address).setBluetoothName("Reader 1");
        // PIN lite is set only for PIN_PLUS_LITE, and every reader gets the Bluetooth name "Reader
        // 1".
        builder.setPinLite(type == ReaderType.PIN_PLUS_LITE);
        return builder.build();
    }

    void begin(ReaderParameters parameters) {
        // Each session gets a new manager and bus. Every device the manager reports, null
        // included, goes into attached.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        CardReaderManager.init(app, new EventBus(), false);
        manager = CardReaderManager.getInstance();
        manager.setDeviceListener(attached::add);
        manager.startSession(parameters);
    }

    /** Starts the attached device with a listener that records each call: name, arguments. */
    GarneTecDevice attach() {
        await(() -> !attached.isEmpty(), 5);
        GarneTecDevice device = (GarneTecDevice) attached.get(0);
        // The device gets the command table before it is started.
        device.updateAdapterList(COMMANDS);
        assertTrue(device.start((BaseDevice.DeviceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BaseDevice.DeviceListener.class}, (proxy, method, args) -> {
                    // Records the call as the method name followed by its arguments; the listener
                    // returns null for every method.
                    List<Object> call = new ArrayList<>(Arrays.asList(args));
                    call.add(0, method.getName());
                    return calls.add(call.toArray()) ? null : null;
                })));
        // Returns only after onReady, so the caller's commands go to a started device.
        awaitCall("onReady", 1);
        return device;
    }

    /** Waits for the count-th call of the listener method. */
    Object[] awaitCall(String method, int count) {
        List<Object[]> found = new ArrayList<>();
        await(() -> {
            // found is rebuilt on each poll. calls is locked while it is streamed, as a
            // synchronized list requires for iteration, because callbacks may add to it meanwhile.
            found.clear();
            synchronized (calls) {
                calls.stream().filter(call -> call[0].equals(method)).forEach(found::add);
            }
            return found.size() >= count;
        }, 5);
        // count is one-based: count 2 returns the second matching call.
        return found.get(count - 1);
    }

    /** Lets the clock run a step at a time, so that delayed messages of every looper run. */
    static void await(BooleanSupplier condition, long stepMillis) {
        // Runs up to 1000 rounds of one clock step plus a 10 ms real sleep. With step 5 that is 5
        // s of looper time and about 10 s of wall time before the assertion fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                fail();
            }
        }
        assertTrue("Timed out", condition.getAsBoolean());
    }

    @Test
    public void v2SessionRunsEveryCommand() {
        String data = "06D1E5E7-79AD-4A71-8FAA-373789F7D93C";
        // V2 uses one characteristic for both writes and notifications and has no power or wake
        // characteristic.
        reader.serveGatt("00:11:22:33:44:55", "BC2F4CC6-AAEF-4351-9034-D66268E328F0", data, data, null, null, true);
        begin(parameters(ReaderType.PIN_PLUS_LITE, ConnectionMode.BLUETOOTH_SMART, "00:11:22:33:44:55"));
        GarneTecDevice device = attach();

        device.requestDeviceInfo();
        awaitCall("onDeviceInfoReceived", 1);
        ReaderDeviceInfo info = device.getSessionInfo();
        assertEquals("000000000042 1.0.36.8 85 pin+", info.getSerialNumber() + " " + info.getFirmwareVersionString()
                + " " + info.getBatteryLevel() + " " + info.getDeviceName());
        device.cardStatus();
        assertTrue(new CardStatus(((ReaderResponse) awaitCall("onCardStatusResult", 1)[2]).getData()).getChipCardAvailable());
        device.waitForCard();
        awaitCall("onWaitingForCardResultGarneTec", 1);
        device.enterProtectedMode();
        // Byte 8 of the protected-mode response data must be 0xCA.
        assertEquals((byte) 0xCA, ((ReaderResponse) awaitCall("onEnteredProtectedMode", 1)[2]).getData()[8]);
        device.processMessages(Arrays.asList(new CommandWithTimeout("AAMFAQc=", 5000), new CommandWithTimeout("AAIFAg==", 5000)));
        // The third element, the processed list, holds one entry for each of the two commands.
        assertEquals(2, ((List<?>) awaitCall("onProcessedMessage", 1)[2]).size());
        device.leaveProtectedModeUnencrypted();
        awaitCall("onDeviceInfoReceived", 2);
        device.prepareFileLoad(new byte[]{1, 2, 3});
        awaitCall("onPrepareFileLoadResult", 1);
        device.loadFile(new byte[45], true);
        awaitCall("onLoadFileResult", 1);
        device.displayPleaseWait();
        awaitCall("onDisplayTextPleaseWait", 1);
        device.initTransaction();
        awaitCall("onProcessedMessage", 2);
        // Each command waits for its callback before the next is issued, so the ids are in call
        // order. The FF02 and 0001 between 0502 and FF08 come with leaving protected mode, whose
        // device info is the second onDeviceInfoReceived.
        assertEquals(Arrays.asList("0001", "0110", "0111", "0301", "0501", "0502", "FF02", "0001", "FF08", "FF09", "0202", "0401"),
                reader.received);

        manager.shutdownDevice();
        manager.disconnectDevice();
        // After shutdown and disconnect the manager has no device and the transport singleton is
        // gone.
        assertNull(manager.getDevice());
        assertThrows(IllegalStateException.class, ReaderTransport::getInstance);
    }

    @Test
    public void v1SessionWakesAndBondsTheReader() {
        reader.serveGatt("00:11:22:33:44:66", "D839FC3C-84DD-4C36-9126-187B07255126", "B378DB85-4EC3-4DAA-828E-1B99607BD6A0",
                "1F6B14C9-97FA-4F1E-AAA6-7E152FDD04F4", "22FFC547-1BEF-48E2-AA87-B87E23AC0BBD", "F953144B-E33A-4079-B202-E3D7C1F3DBB0", false);
        begin(parameters(ReaderType.AIR, ConnectionMode.BLUETOOTH_SMART, "00:11:22:33:44:66"));
        // Woken up, the Air reader is asked to bond 2 s later; the user accepts.
        Intent bondChange = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Polls in 20 ms steps until the reader has been woken and the app has registered for bond
        // state changes, so the broadcast below has a receiver.
        await(() -> reader.awake && !shadowOf(app).getReceiversForIntent(bondChange).isEmpty(), 20);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        app.sendBroadcast(bondChange.putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        GarneTecDevice air = attach();

        air.requestDeviceInfo();
        awaitCall("onDeviceInfoReceived", 1);
        assertEquals("air 33619973", air.getSessionInfo().getDeviceName() + " " + air.getSessionInfo().getBaseFirmwareVersion());
        manager.disconnectDevice();
    }

    @Test
    public void usbSessionEndsTheLinkOnShutdown() {
        reader.plugUsb(app);
        begin(parameters(ReaderType.AIR, ConnectionMode.CABLE, null));
        attach();

        manager.shutdownDevice();
        // Shutting down over USB ends the link: onError's third argument is
        // TRANSPORT_DISCONNECTED.
        assertEquals(ReaderError.TRANSPORT_DISCONNECTED, awaitCall("onError", 1)[3]);
        assertFalse(ReaderTransport.getInstance().isConnected());
    }

    @Test
    public void protectedModeResultWithoutListenerLetsTheNextCommandsRun() {
        reader.plugUsb(app);
        begin(parameters(ReaderType.AIR, ConnectionMode.CABLE, null));
        await(() -> !attached.isEmpty(), 5);
        GarneTecDevice device = (GarneTecDevice) attached.get(0);
        device.updateAdapterList(COMMANDS);
        // start accepts a null listener.
        assertTrue(device.start(null));
        device.enterProtectedMode();
        device.cardStatus();
        device.waitForCard();
        await(() -> reader.received.size() >= 3, 5);
        // The protected-mode result has no listener to go to, yet its exchange ends, and card
        // status and wait for card follow in call order.
        assertEquals(Arrays.asList("0301", "0110", "0111"), reader.received);
    }

    /** Android's openDevice answers null for a device that the app has no permission for. */
    @Implements(UsbManager.class)
    public static class UsbWithoutPermission extends ShadowUsbManager {
        @Implementation
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            // Without permission, openDevice yields null.
            return hasPermission(device) ? super.openDevice(device) : null;
        }
    }

    @Test
    @Config(shadows = UsbWithoutPermission.class)
    public void usbReaderWithoutPermissionFailsTheDetection() {
        // The target reader is attached without permission, so opening it yields null and the
        // manager reports a null device.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(StandInReader.usbDevice(65520, 256), false);
        begin(parameters(ReaderType.AIR, ConnectionMode.CABLE, null));
        await(() -> attached.contains(null), 5);
    }

    @Test
    public void everyCommandFrameOverUsbIsAcceptedByTheReader() {
        reader.plugUsb(app);
        CardReaderManager.init(app, new EventBus(), false);
        // A one-element array, so the anonymous callback can count the results.
        int[] results = new int[1];
        ResultCallback callback = new ResultCallback() {
            @Override public void onResult(byte[] result) {
                results[0]++;
            }

            @Override public void onError(ReaderError error) {
            }
        };
        ReaderCommandSender sender = new ReaderCommandSender(app, parameters(ReaderType.AIR, ConnectionMode.CABLE, null),
                new ReaderTransport.StatusListener() {
                    @Override public void onTransportReady() {
                    }

                    @Override public void onTransportFailure(ReaderError error) {
                    }
                });
        // Runs 50 ms of main-looper time first, so the tasks the sender posted while starting have
        // run before commands are queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        sender.registerCommands(COMMANDS);
        sender.sendEcho(new byte[]{9, 8, 7}, 16, callback);
        sender.sendPing(callback);
        sender.sendFileChunk(new byte[30], true, callback);
        sender.sendSignature(new byte[64], callback);
        sender.sendDeviceInfo(callback);
        sender.sendCardStatus(callback);
        sender.sendWaitForCard(callback);
        sender.sendDisplayInsertCard(callback);
        sender.sendDisplayPleaseWait(callback);
        sender.sendEnterProtectedMode(callback);
        sender.sendInitTransaction(callback);
        // Eleven sends, each counting one result. The ids line up with the sends in order: echo
        // FF01, ping FF02, file chunk FF09, signature FF08, and so on to init 0401.
        await(() -> results[0] == 11, 5);
        assertEquals(Arrays.asList("FF01", "FF02", "FF09", "FF08", "0001", "0110", "0111", "0201", "0202", "0301", "0401"), reader.received);
        sender.disconnect();
    }
}
