/*
 * Drives a Bluetooth LE link to a card reader, from GATT connect to a ready, chunked byte pipe,
 * while subclasses supply the service list, the wake bytes and the characteristics. The
 * constructor connects, and GATT callbacks then run service discovery and the reader's power-state
 * notifications, which either wake the reader or move on to bonding. The write of the data
 * characteristic's notification descriptor comes last, and its completion marks the reader ready.
 * Outgoing data is split into chunks that write callbacks count down, and incoming frames reach
 * onMessage through frameBuffer. Failure paths end in cleanup, which runs resetState at most once;
 * after that the GATT callbacks are ignored.
 */
package app.ble.reader;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import cardreader.CardReaderManager;
import cardreader.CardReaderUtils;
import app.reader.util.ByteReader;
import app.reader.model.ParameterizedCommand;
import app.reader.model.ReaderParameters;
import app.reader.protocol.FrameReceiver;
import app.reader.protocol.util.BondStates;
import app.sdk.device.cardreader.protocol.util.Chunker;
import app.sdk.common.log.AppLog;
import garnetec.message.BaseMessage;
import garnetec.message.MessageException;

@TargetApi(18)
public abstract class BleTransport implements Transport, FrameReceiver.MessageListener {
    /**
     * How long we wait for the reader to leave Pairing mode
     */
    private static final int WAKEUP_TIMEOUT_MILLIS = 3000;

    /**
     * We might need more time if the reader has just gone through a firmware update
     */
    private static final int SLEEPMODE_WAKEUP_TIMEOUT_MILLIS = 6000;

    /**
     * We need to wait a little bit longer to know if the reader is in airplane mode
     */
    private static final int AIRPLANE_WAKEUP_TIMEOUT_MILLIS = 5000;

    /**
     * UUID of the Client Characteristic Configuration descriptor. Writing it turns notifications
     * on or off at the reader, and onDescriptorWrite matches completions against it.
     */
    private static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Wait before the bond state is read in checkBondState; posting it also drops any pending wake
     * timeout on the same handler.
     */
    private static final long DEFAULT_BOND_TIMEOUT_MILLIS = 2000L;
    private final Context context;
    private final TransportListener listener;

    /**
     * This is the reference for the reader that this transport will connect to.
     */
    public final ReaderParameters reader;

    /**
     * Carries wake timeouts and the delayed bond check; checkBondState and resetState drop
     * everything queued on it. It is created with new Handler(), so it runs on the Looper of the
     * constructing thread, which must have one.
     */
    private final Handler timeoutHandler;
    /**
     * Set only by cleanup and never cleared, so an instance is single-use; the GATT callbacks
     * check it first.
     */
    private AtomicBoolean cleanedUp = new AtomicBoolean();
    /**
     * Writes on writeCharacteristic still waiting for their write callback in the current send;
     * reaching 0 fires onWriteComplete.
     */
    private int pendingChunks = 0;
    /**
     * Runs only wakeRunnable, so clearing it in resetState stops the repeating legacy wake writes.
     */
    private Handler pollHandler;
    /**
     * True from scheduleWake until wakeRunnable runs, so at most one wake post is queued.
     */
    private boolean wakeScheduled;
    /**
     * Registered only when the delayed bond check finds the device unbonded; resetState
     * unregisters it and sets it back to null.
     */
    private BroadcastReceiver bondReceiver;
    /**
     * Connect time, used for the elapsed time computed in sendTransportReady.
     */
    private final long startTimeMillis;
    /**
     * Fed with each data-characteristic notification; send resets it before writing.
     */
    public FrameReceiver frameBuffer;
    /**
     * These route the callbacks. Write completions on writeCharacteristic count down
     * pendingChunks, and those on wakeCharacteristic reschedule legacy wakes. Notifications on
     * powerStateCharacteristic go to handlePowerState, and those on dataCharacteristic go to
     * frameBuffer.
     */
    public BluetoothGattCharacteristic writeCharacteristic;
    public BluetoothGattCharacteristic dataCharacteristic;
    public BluetoothGattCharacteristic powerStateCharacteristic;
    public BluetoothGattCharacteristic wakeCharacteristic;
    /**
     * Last power-state byte, compared against the characters '0', '1', '3' and '4'; null until the
     * first notification and again after resetState.
     */
    private Byte powerState;
    /**
     * Lets only the first protocol-error reply after each send through; send clears it.
     */
    private boolean firstNackSeen;
    /**
     * UUID of the selected service; the WC and WD services get the longer wake timeout.
     */
    private UUID serviceUuid;
    /**
     * Set when the data-notification descriptor write completes. isConnected and send need it, and
     * after it a '0' or '3' power state disconnects instead of waking.
     */
    private boolean readerReady;
    /**
     * True from the first '1' or '4' power state until the descriptor write completes, so repeated
     * notifications don't restart the bond flow.
     */
    private boolean bondPending;

    /**
     * This is the client that will take care of handling all the gatt communication
     */
    private GattConnection gattController;

    /**
     * Writes a single zero byte to the wake characteristic. With legacy bonding, each finished
     * wake write schedules the next, so this repeats every 500 ms until resetState clears
     * pollHandler.
     */
    private Runnable wakeRunnable = new Runnable() {
        @Override public void run() {
            wakeScheduled = false;
            gattController.writeCharacteristic(wakeCharacteristic, new byte[]{ 0 });

        }
    };

    /**
     * Lowest layer constructor: Bluetooth (LE)
     */
    public BleTransport(Context context, TransportListener listener, ReaderParameters readerParams) {
        this.context = context;
        this.listener = listener;
        this.reader = readerParams;
        this.timeoutHandler = new Handler();
        this.pollHandler = new Handler();
        // create the gatt controller
        gattController = new GattConnection(context, new GattConnection.ConnectionListener() {
            @Override
            public void onError() {
                // GATT errors before cleanup end the transport through the single failure path.
                if (!isCleanedUp()) {
                    onCommunicationFailed();
                }
            }

            @Override public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, byte[] value) {
                if (isCleanedUp()) {
                    return;
                }
                if (characteristic.equals(powerStateCharacteristic)) {
                    handlePowerState(value);
                } else if (characteristic.equals(dataCharacteristic)) {
                    frameBuffer.feed(value);
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGattCharacteristic characteristic,
                    byte[] value) {
            }

            @Override public void onDisconnected() {
                if (isCleanedUp()) {
                    return;
                }
                // cleanup sets cleanedUp first, so a second disconnect callback returns early and
                // the listener hears onDisconnected once.
                cleanup();
                listener.onDisconnected();
            }

            @Override public void onDescriptorRead(BluetoothGattDescriptor descriptor, byte[] value) {
            }

            @Override public void onDescriptorWrite(BluetoothGattDescriptor descriptor, byte[] value) {
                if (isCleanedUp()) {
                    return;
                }
                // Only the notification descriptor of the data characteristic completes setup;
                // descriptor writes on other characteristics are ignored here.
                if (descriptor.getCharacteristic().equals(dataCharacteristic)
                        && descriptor.getUuid().
                        equals(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG))) {
                    bondPending = false;
                    readerReady = true;
                    notifyReady();
                }
            }

            @Override public void onServicesDiscovered() {
                if (isCleanedUp()) {
                    return;
                }
                // Runs on every discovery, including the rerun that onBonded starts.
                discoverService();
            }

            @Override public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
                if (isCleanedUp()) {
                    return;
                }
                if (characteristic.equals(writeCharacteristic)) {
                    // Example: a send split into 3 chunks counts down 2, 1, 0 across three
                    // callbacks, and only the last fires onWriteComplete.
                    pendingChunks--;
                    if (pendingChunks == 0) {
                        listener.onWriteComplete();
                    } else {
                        String remainingLog = pendingChunks + " Chunks to go";
                    }
                } else if (characteristic.equals(wakeCharacteristic)) {
                    // Keeps the wake loop going: each finished wake write queues the next one
                    // while legacy bonding applies.
                    if (isLegacyBondingRequired()) {
                        // We schedule an extra wake write with a delay of 500 ms
                        scheduleWake();
                    }
                }
            }

            @Override public void onConnected() {
                if (isCleanedUp()) {
                    return;
                }
                onGattReady();
            }
        });
        // Runs before the connect call below, so it precedes every GATT callback.
        setupCharacteristics();
        HashMap<String, String> params = new HashMap<>();
        // establish BT connection
        startTimeMillis = System.currentTimeMillis();
        // A false return fails the transport synchronously: the listener gets onTransportFailed
        // before the constructor returns, and the analytics event records success as false.
        if (!gattController.connect(readerParams.getAddress())) {
            onCommunicationFailed();
            // analytics
            params.put("bt_cycle", "call_to_gatt");
            params.put("success", "false");
            CardReaderManager.getInstance().postEvent(new ParameterizedCommand("BtCycle", params));
            return;
        }
        // analytics
        params.put("bt_cycle", "call_to_gatt");
        params.put("success", "true");
        CardReaderManager.getInstance().postEvent(new ParameterizedCommand("BtCycle", params));
    }

    /**
     * Registers on context a receiver for bond-state broadcasts; events from other devices are
     * dropped by address comparison.
     */
    private void registerBondReceiver() {
        // register receiver for bond event
        bondReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                final Bundle extras = intent.getExtras();
                switch (action) {
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                        final BluetoothDevice device = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                        if (!reader.getAddress().equals(device.getAddress())) {
                            String ignoredLog = "Ignoring bonding change event from " + device.getName();
                            return;
                        }
                        final int previousBondState = extras.getInt(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE);
                        final int currentBondState = extras.getInt(BluetoothDevice.EXTRA_BOND_STATE);
                        String bondChangeLog = device.getName() + ": Bond state changed from " + BondStates.describe(previousBondState) + " to " + BondStates.describe(currentBondState);
                        // BONDING only informs the listener; BONDED continues setup through
                        // onBonded.
                        switch (currentBondState) {
                            case BluetoothDevice.BOND_BONDING:
                                String bondingLog = "Bonding to " + device.getName();
                                listener.onBondingStarted();
                                break;
                            case BluetoothDevice.BOND_BONDED:
                                onBonded();
                                break;
                            case BluetoothDevice.BOND_NONE:
                                // NONE after BONDING means the pairing attempt failed and ends the
                                // transport. NONE after BONDED means an existing bond was removed,
                                // so bonding starts over. NONE after any other state is ignored.
                                if (previousBondState == BluetoothDevice.BOND_BONDING) {
                                    AppLog.logWarning("Bonding failed with " + device.getName());
                                    onBondingFailed();
                                } else if (previousBondState == BluetoothDevice.BOND_BONDED) {
                                    // the bond was removed, bond again
                                    bondDevice(device);
                                }
                                break;
                        }
                        break;
                    default:
                        AppLog.logWarning("Unhandled action " + action);
                        break;
                }
            }
        };
        IntentFilter bondFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(bondReceiver, bondFilter);
    }

    private boolean isCleanedUp() {
        if (cleanedUp.get()) {
            return true;
        }
        return false;
    }

    private boolean isLegacyBondingRequired() {
        // it is only required for <5.0 devices with these reader models
        if ((reader.isPinLite() || reader.isGarneTecCless())
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        return false;
    }

    private void onBondingFailed() {
        AppLog.logWarning("onBondingFailed()");
        onCommunicationFailed();
    }

    /**
     * After a bond, setup continues with the data-notification descriptor write. If no data
     * characteristic is known yet, it reruns discovery through onGattReady, and the flow resumes
     * in discoverService.
     */
    private void onBonded() {
        listener.onBonded();
        if (dataCharacteristic != null) {
            enableDataNotification();
        } else {
            AppLog.logWarning("Bonding triggered before service discovery, triggering services discovery again");
            onGattReady();
        }
    }

    /**
     * Asks for high connection priority on API 21 and above, then starts discovery; results arrive
     * in onServicesDiscovered.
     */
    private void onGattReady() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gattController.requestHighPriority();
        }
        String connectedLog = "Connected to GATT server on name: " +
                gattController.getGatt().getDevice().getName() + " / address: "
                + gattController.getGatt().getDevice().getAddress();
        gattController.discoverServices();
    }


    /**
     * Chooses between bonding and enabling notifications straight away. Bonding is used only for
     * power state '1' on Air, PinLite or GarneTecCless readers. State '4', or any other model,
     * enables data notifications directly.
     */
    private void checkBondState() {
        // Legacy models start the repeating wake writes before either branch below runs.
        if (isLegacyBondingRequired()) {
            scheduleWake();
        }
        // Example: power state '1' on a PinLite takes the delayed bond path, while '4' on the same
        // reader, or '1' on a model that is none of the three, enables data notifications at once.
        // Both branches clear timeoutHandler, which also cancels the wake timeout from
        // handlePowerState.
        if (powerState == '1' && (CardReaderUtils.isAirModel(reader.getReaderType())
                || reader.isPinLite() || reader.isGarneTecCless())) {
            // wait a moment before checking the bond state
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler.postDelayed(new Runnable() {
                @Override public void run() {
                    timeoutHandler.removeCallbacksAndMessages(null);
                    // Outside debug mode, a link lost during the 2000 ms wait ends the transport;
                    // in debug mode this check is skipped.
                    if (!CardReaderManager.getInstance().isDebugMode() && !gattController.isConnected()) {
                        AppLog.logWarning("Transport no longer connected");
                        onCommunicationFailed();
                        return;
                    }
                    BluetoothDevice device = gattController.getGatt().getDevice();
                    int bondState = device.getBondState();
                    String bondStateLog = "Bond state " + BondStates.describe(bondState);
                    // For an unbonded reader, the receiver is registered before createBond so the
                    // resulting broadcasts are caught; an already bonded reader continues
                    // directly.
                    if (bondState != BluetoothDevice.BOND_BONDED) {
                        registerBondReceiver();
                        bondDevice(device);
                    } else {
                        onBonded();
                    }
                }
            }, DEFAULT_BOND_TIMEOUT_MILLIS);
        } else {
            timeoutHandler.removeCallbacksAndMessages(null);
            enableDataNotification();
        }
    }

    /**
     * Uses only the first byte of the notification value.
     */
    private void handlePowerState(byte[] value) {
        powerState = value[0];
        String powerStateLog = "Power State:" + ByteReader.toHex(value);
        // For '0' and '3', a reader not yet ready is sent the wake command and given a deadline.
        // Once it is ready or bonding, the same states disconnect, which leads to onDisconnected.
        if (powerState == '0' || powerState == '3') {
            if (readerReady || bondPending) {
                gattController.disconnect();
                return;
            }

            /** Wake the reader */
            gattController.writeCharacteristic(wakeCharacteristic, getWakeCommand());

            // Example: '3' on an Air model waits 5000 ms, other cases on service WC or WD wait
            // 6000 ms, and everything else waits 3000 ms. The Air check comes first, so '3' on an
            // Air reader gets 5000 ms even on WC.
            int timeoutMillis = WAKEUP_TIMEOUT_MILLIS;
            if (powerState == '3' && CardReaderUtils.isAirModel(reader.getReaderType())) {
                timeoutMillis = AIRPLANE_WAKEUP_TIMEOUT_MILLIS;
            } else if (CardReaderV2Device.SERVICE_UUID_WC.equals(serviceUuid)
                    || CardReaderV2Device.SERVICE_UUID_WD.equals(serviceUuid)) {
                timeoutMillis = SLEEPMODE_WAKEUP_TIMEOUT_MILLIS;
            }
            // Only checkBondState or resetState cancels this, so the reader must report '1' or '4'
            // before it fires.
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.logWarning("Wakeup timeout reached");
                    onCommunicationFailed();
                }
            }, timeoutMillis);

        } else if (powerState == '1' || powerState == '4') {
            if (readerReady) {
                return;
            }

            /** Bond */
            if (bondPending) {
                // Ensures the flow after validation is only triggered once
                return;
            }
            // Set before checkBondState, so a notification arriving during the bond delay returns
            // above.
            bondPending = true;
            checkBondState();
        }
    }

    /**
     * The descriptor write's completion arrives in onDescriptorWrite and finishes setup.
     */
    private void enableDataNotification() {
        setNotification(dataCharacteristic, true);
    }

    /**
     * Keeps the UUID for the wake-timeout choice in handlePowerState, then hands the service to
     * the subclass.
     */
    private void selectService(BluetoothGattService service) {
        serviceUuid = service.getUuid();
        onServiceSelected(service);
    }

    /**
     * Posts one wake write 500 ms later on pollHandler, unless one is already pending.
     */
    private synchronized void scheduleWake() {
        if (wakeScheduled) {
            return;
        }
        pollHandler.postDelayed(wakeRunnable, 500L);
        wakeScheduled = true;
    }

    /**
     * @return false if the given byte array is a repeated Nack
     * message
     */
    private boolean shouldForwardMessage(byte[] bytes) {
        // Null, empty and unparseable messages are always forwarded; only parsed protocol-error
        // messages can be held back.
        if (bytes == null || bytes.length == 0) {
            return true;
        }
        BaseMessage message;
        try {
            message = new BaseMessage(bytes, true);
        } catch (MessageException e) {
            return true;
        }
        // Example: after a send, replies error, error, normal forward as error then normal. The
        // second error is dropped until the next send clears firstNackSeen.
        if (message.isProtocolErrorStatus()) {
            if (firstNackSeen) {
                // suppress subsequent nacks
                return false;
            } else {
                firstNackSeen = true;
                String firstNackLog = "First Nack: " + ByteReader.toHex(bytes);
            }
        }
        return true;
    }

    /**
     * Called only in debug mode; it always throws, with the characteristic and descriptor in the
     * message.
     */
    private void throwMissingDescriptor(BluetoothGattCharacteristic characteristic, BluetoothGattDescriptor descriptor) {
        StringBuilder debugInfo = new StringBuilder();
        debugInfo.append("characteristic = " + characteristic + "\n");
        debugInfo.append("descriptor = " + descriptor + "\n");
        throw new IllegalStateException("Descriptor of characteristic cannot be null:\n" + debugInfo);
    }


    /**
     * Starts bonding without waiting; the outcome arrives through the bond receiver. Below API 19,
     * createBond is reached by reflection, and a failed call is only logged without failing the
     * transport.
     */
    private void bondDevice(BluetoothDevice device) {
        String bondLog = "bondDevice() called with: device = [" + device + "]";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            device.createBond();
        } else {
            try {
                Method m = BluetoothDevice.class
                        .getMethod("createBond");
                m.invoke(device);
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            AppLog.logError("Error while bonding!");
        }
        return;
    }


    /**
     * Resets our internal state and closes the GATT connection.
     */
    private void resetState() {
        // Drops the receiver, the flags and both handlers' queued work, so no wake write, wake
        // timeout or bond check runs afterwards, then releases the GATT link. The 100 ms sleep
        // between disconnect and closeGatt blocks the calling thread.
        if (bondReceiver != null) {
            context.unregisterReceiver(bondReceiver);
            bondReceiver = null;
        }
        readerReady = false;
        bondPending = false;
        powerState = null;
        timeoutHandler.removeCallbacksAndMessages(null);
        pollHandler.removeCallbacksAndMessages(null);
        gattController.close();
        gattController.disconnect();
        SystemClock.sleep(100);
        gattController.closeGatt();
    }

    /**
     * This Part is going to probe all service uuids and will select the first one which was found.
     * The order is specified by {@link #getServiceUuids()}.
     */
    private void discoverService() {
        // check if there is a service that is known to be connectable
        BluetoothGatt gatt = gattController.getGatt();
        // Example: with the list [A, B] and a device offering B and A, A is chosen, because the
        // list order decides and not the device's order.
        for (UUID serviceUid : getServiceUuids()) {
            if (gattController.getGatt().getService(serviceUid) != null) {
                String serviceLog = "There is a service for UUID: " + serviceUid;
                selectService(gatt.getService(serviceUid));
                return;
            }
        }
        // among the discovered service none matched the uuid we want
        AppLog.logError("'Discovery failed: No card reader service found");
        onCommunicationFailed();
    }

    /**
     * Called once the notification descriptor of the data characteristic has been written.
     */
    public void notifyReady() {
        sendTransportReady();
    }

    public void sendTransportReady() {
        // Without readerReady the transport is failed instead of reported ready.
        if (!readerReady) {
            AppLog.logError("Transport has been disconnected while waiting for reader to wake up");
            onCommunicationFailed();
            return;
        }
        long totalTime = System.currentTimeMillis() - startTimeMillis;
        String.format("sendTransportReady() called after %s ms", totalTime);
        listener.onTransportReady();
    }


    /**
     * The common failure path logs every call, but only the first cleans up and sends
     * onTransportFailed, because cleanup has set cleanedUp by the second.
     */
    public void onCommunicationFailed() {
        AppLog.logError("onCommunicationFailed()");
        if (isCleanedUp()) {
            return;
        }
        cleanup();
        listener.onTransportFailed();
    }

    /**
     * Enable/disable notification based on
     * given characteristic
     */
    public void setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        // A missing characteristic or GATT throws in debug mode and fails the transport otherwise;
        // a missing notification descriptor is handled the same way below.
        if (characteristic == null || gattController.getGatt() == null) {
            AppLog.logWarning("Characteristic can not be null");
            if (CardReaderManager.getInstance().isDebugMode()) {
                throw new IllegalStateException("Characteristic or Gatt can not be null. characteristic = " + characteristic + ". mBtSmartStackProtector.getGatt()= " + gattController.getGatt());
            } else {
                onCommunicationFailed();
                return;
            }
        }
        // Local notification setup comes first; the descriptor write at the end informs the
        // reader, and its completion reaches onDescriptorWrite.
        gattController.enableNotifications(characteristic);
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor == null) {
            if (CardReaderManager.getInstance().isDebugMode()) {
                throwMissingDescriptor(characteristic, descriptor);
            } else {
                onCommunicationFailed();
            }
            return;
        }
        if (enabled) {
            String notificationLog = "Enabling notification for characteristic " + characteristic.getUuid();
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            String notificationLog = "Disabling notification for characteristic " + characteristic.getUuid();
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        gattController.writeDescriptor(descriptor);
    }

    @Override
    public void onMessage(byte[] message) {
        String receivedLog = "Message received: " + ByteReader.toHexSpaced(message, false);
        // preprocessIncoming runs before the error filter, so an override changes the bytes that
        // the filter and the listener see.
        message = preprocessIncoming(message);
        if (shouldForwardMessage(message)) {
            String forwardLog = "Forwarding message: " + ByteReader.toHex(message);
            listener.onMessage(message);
        } else {
            String ignoreLog = "Ignoring message (Nack): " + ByteReader.toHex(message);
        }
    }

    @Override
    public synchronized void send(byte[] data) {
        // A send while chunks of the previous one are still queued drops those chunks and restarts
        // the count, so onWriteComplete belongs to this send only.
        if (pendingChunks != 0) {
            AppLog.logWarning("Queue not empty, clearing queue");
            gattController.clearQueue();
            pendingChunks = 0;
        }
        firstNackSeen = false;
        // Needs both a GATT link and readerReady; otherwise the transport fails.
        if (!isConnected()) {
            AppLog.logWarning("Device not connected");
            onCommunicationFailed();
            return;
        }
        frameBuffer.reset();
        data = preprocessOutgoing(data);
        // The transformed data is split with chunk size 20, and every chunk is queued right away;
        // each write completion then decrements pendingChunks.
        List<byte[]> chunks = Chunker.split(data, 20);
        // Wait for all chunks to finish sending before showing results
        pendingChunks = chunks.size();
        String sendingLog = "Sending " + pendingChunks + " chunks";
        for (byte[] chunk : chunks) {
            gattController.writeCharacteristic(writeCharacteristic, chunk);
        }
    }

    /**
     * Disconnect from the reader
     */
    @Override
    public void cleanup() {
        // compareAndSet lets only one caller run resetState, even when calls run concurrently.
        if (cleanedUp.compareAndSet(false, true)) {
            resetState();
        }
    }

    @Override
    public void disconnect() {
        // Only asks GATT to disconnect; cleanup and listener.onDisconnected follow from the
        // onDisconnected callback.
        gattController.disconnect();
    }

    @Override
    public boolean isConnected() {
        return gattController.isConnected() && readerReady;
    }

    /**
     * Identity by default, like preprocessOutgoing. Subclasses can override these to transform
     * bytes after frame assembly and before send's chunking.
     */
    public byte[] preprocessIncoming(byte[] buffer) {
        return buffer;
    }

    public byte[] preprocessOutgoing(byte[] buffer) {
        return buffer;
    }

    /**
     * Used by method {@link #discoverService()}.
     *
     * This is the list of service
     * uuids, the order defines the priority. The first service uuid found by the list from its first index
     * is selected as the corresponding service.
     *
     * @return list service uuids
     */
    public abstract List<UUID> getServiceUuids();

    /**
     * @return the bytes written to the wake characteristic to wake the reader
     */
    public abstract byte[] getWakeCommand();

    /**
     * Receives the service that discoverService picked.
     */
    public abstract void onServiceSelected(BluetoothGattService service);

    /**
     * Called from the constructor, before connect.
     */
    public abstract void setupCharacteristics();

}
