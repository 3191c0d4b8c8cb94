package cardreader;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.reader.model.ReaderParameters;
import device.session.BaseDevice;
import device.session.GarneTecDevice;
import garnetec.message.UnprotectedCommand;
import garnetec.message.UnprotectedCommand.CommandType;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a reader session the way the app does and records every DeviceListener call as its
 * method name followed by its arguments.
 */
class SessionDriver {
    /** Card status, wait for card (module 01), displays (02), protected session (03), init (04). */
    static final List<UnprotectedCommand> COMMANDS = new ArrayList<>();
    static {
        String[][] commands = {{"CardStatus", "AAIBEA=="}, {"CardWait", "AAIBEQ=="}, {"DisplayInsertCard", "AAICAQ=="},
                {"DisplayPleaseWait", "AAICAg=="}, {"EnterProtectedSession", "AAQDAcr+"}, {"InitTransaction", "AAIEAQ=="}};
        for (String[] c : commands) {
            COMMANDS.add(new UnprotectedCommand(CommandType.valueOf(c[0]), c[1], 5000));
        }
    }

    final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());
    final List<BaseDevice> attached = Collections.synchronizedList(new ArrayList<BaseDevice>());
    final BaseDevice.DeviceListener listener = (BaseDevice.DeviceListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{BaseDevice.DeviceListener.class}, (proxy, method, args) -> {
                Object[] call = new Object[args.length + 1];
                call[0] = method.getName();
                System.arraycopy(args, 0, call, 1, args.length);
                calls.add(call);
                return null;
            });
    CardReaderManager manager;

    /**
     * Inits the manager, starts a session and, once the transport is attached, starts the device.
     */
    GarneTecDevice start(ReaderParameters parameters) {
        begin(parameters);
        return attach();
    }

    void begin(ReaderParameters parameters) {
        CardReaderManager.init(RuntimeEnvironment.getApplication(), new EventBus(), false);
        manager = CardReaderManager.getInstance();
        manager.setDeviceListener(attached::add);
        manager.startSession(parameters);
    }

    GarneTecDevice attach() {
        await(() -> !attached.isEmpty());
        GarneTecDevice device = (GarneTecDevice) attached.get(0);
        device.updateAdapterList(COMMANDS);
        assertTrue(device.start2(listener));
        await("onReady", 1);
        return device;
    }

    /**
     * Waits for the count-th call of the listener method and returns its arguments.
     */
    Object[] await(String method, int count) {
        List<Object[]> found = new ArrayList<>();
        await(() -> {
            found.clear();
            synchronized (calls) {
                for (Object[] call : calls) {
                    if (call[0].equals(method)) {
                        found.add(call);
                    }
                }
            }
            return found.size() >= count;
        });
        return found.get(count - 1);
    }

    static void await(BooleanSupplier condition) {
        await(condition, 5);
    }

    /**
     * Waits for the condition, letting the clock run a step at a time, so that delayed messages of
     * the main and the background loopers run.
     */
    static void await(BooleanSupplier condition, long stepMillis) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out");
    }
}
