/*
 * Wraps one Android GATT client connection and runs its requests one at a time. Public request
 * methods queue GattAction objects in ActionQueue, and each action posts a message to a worker
 * Handler backed by GattCommandHandler. GattCallbackHandler routes platform callbacks into the
 * handle methods, which free the busy slot, start the next action on success and forward the
 * result to the ConnectionListener. The worker handler exists only after a connected callback, and
 * connect throws while gatt is set, so closeGatt must run before reconnecting.
 */
package app.ble.reader;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.sdk.common.log.AppLog;
import app.reader.protocol.util.BondStates;
import app.reader.util.ByteReader;

import java.util.concurrent.LinkedBlockingQueue;

public class GattConnection implements GattCallbackHandler.GattListener
{
	/**
	 * Holds pending actions plus the one in flight, and is shared by the request methods and every
	 * callback below.
	 */
	private final ActionQueue actionQueue;
	private final GattCallbackHandler router;

	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Set only by the connected callback and cleared only by closeGatt, so a disconnect alone
	 * leaves it set.
	 */
	private BluetoothGatt gatt;

	private ConnectionListener callback;
	private Context context;
	/**
	 * Null until the first connected callback; every queued action posts to it.
	 */
	private Handler handler;
	/**
	 * Holds a BluetoothProfile state constant, set by connect and disconnect and overwritten by
	 * each state callback.
	 */
	private int connectionState;

	public GattConnection(Context ctx, final ConnectionListener callback)
	{
		this.context = ctx;
		this.callback = callback;

		actionQueue = new ActionQueue();
		router = new GattCallbackHandler(this);

		// The object is still built without an adapter; the listener only gets onError, and
		// connect later returns false.
		if (!initBluetoothAdapter())
			this.callback.onError();
	}

	/**
	 * Runs on each connected callback, so each reconnect gets a new HandlerThread and a command
	 * handler bound to the current gatt.
	 */
	private void startWorkerThread()
	{
		HandlerThread workerThread = new HandlerThread("BtSmart-Worker");
		workerThread.start();

		GattCommandHandler commandHandler = new GattCommandHandler(this.gatt,
				new GattCommandHandler.FailureListener() {
					@Override
					public void onFailure()
					{
						// Any command failure on the worker thread reaches the listener as a
						// generic error.
						GattConnection.this.callback.onError();
					}
				});

		handler = new Handler(workerThread.getLooper(), commandHandler);
	}

	private boolean initBluetoothAdapter()
	{
		if (bluetoothAdapter == null)
		{
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			if (bluetoothAdapter == null)
			{
				AppLog.error("Unable to initialize Bluetooth adapter");
				return false;
			}
		}

		return true;
	}

	public boolean isConnected()
	{
		// Requires both the stored gatt and the last reported state, since gatt stays set after a
		// disconnect.
		return this.gatt != null && this.connectionState == BluetoothProfile.STATE_CONNECTED;
	}

	@Override
	public  void handleCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic gattCharacteristic, int status, byte[] data)
	{
		// The request is over whatever its status, so the slot is freed first; on failure the
		// queue is not advanced and the listener gets onError.
		this.actionQueue.clearCurrent();

		if (status == BluetoothGatt.GATT_SUCCESS)
		{
			// composed only, not logged
			String logMessage = "onCharacteristicWrite() - characteristic=" + gattCharacteristic.getUuid() +
					", value=" + ByteReader.toHex(data, false);

			// The next queued action is posted before the listener sees this result.
			this.actionQueue.startNextAction();
			this.callback.onCharacteristicWrite(gattCharacteristic, data);
		}
		else
		{
			AppLog.error("Error writing characteristic! Status code " +
					BondStates.describeStatus(status));

			this.callback.onError();
		}
	}

	@Override
	public void handleCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, byte[] data)
	{
		this.actionQueue.clearCurrent();

		if (status == BluetoothGatt.GATT_SUCCESS)
		{
			// composed only, not logged
			String logMessage = "onCharacteristicRead() - " + ByteReader.toHex(data, false);

			this.actionQueue.startNextAction();
			this.callback.onCharacteristicRead(characteristic, data);
		}
		else
		{
			AppLog.error("Error reading characteristic! Status code: " +
					BondStates.describeStatus(status));

			this.callback.onError();
		}
	}

	@Override
	public void handleCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data)
	{
		// composed only, not logged
		String logMessage = "onCharacteristicChanged(): " + characteristic.getUuid() + ", new value : " + ByteReader.toHex(data, false);

		// A notification also counts as a completion: it frees the slot and starts the next queued
		// action.
		this.actionQueue.clearCurrent();
		this.actionQueue.startNextAction();

		this.callback.onCharacteristicChanged(characteristic, data);
	}

	@Override
	public void handleDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] data)
	{
		this.actionQueue.clearCurrent();

		if (status == BluetoothGatt.GATT_SUCCESS)
		{
			// composed only, not logged
			String logMessage = "onDescriptorRead() - " + ByteReader.toHex(data, false);

			this.actionQueue.startNextAction();
			this.callback.onDescriptorRead(descriptor, data);
		}
		else
		{
			AppLog.error("Error reading mDescriptor! Status code: " +
					BondStates.describeStatus(status));

			this.callback.onError();
		}
	}

	@Override
	public void handleConnectionStateChange(BluetoothGatt gatt, int status, int newState)
	{
		// composed only, not logged
		String logMessage = "onConnectionStateChange(): " + BondStates.describeConnectionState(newState);

		// Every reported state is stored, whatever the status value.
		this.connectionState = newState;

		if (newState == BluetoothProfile.STATE_CONNECTED)
		{
			this.gatt = gatt;
			// The handler must exist before onConnected, because any action the listener queues
			// posts to it.
			startWorkerThread();

			this.callback.onConnected();
		}
		else if (newState == BluetoothProfile.STATE_DISCONNECTED)
		{
			// Pending actions are dropped, but gatt is kept until closeGatt.
			this.actionQueue.clear();
			this.callback.onDisconnected();
		}
	}

	@Override
	public void handleDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] data)
	{
		this.actionQueue.clearCurrent();

		if (status == BluetoothGatt.GATT_SUCCESS)
		{
			// composed only, not logged
			String logMessage = "onDescriptorWrite() - " + ByteReader.toHex(data, false);

			this.actionQueue.startNextAction();
			this.callback.onDescriptorWrite(descriptor, data);
		}
		else
		{
			AppLog.error("Error writing descriptor! Status code " +
					BondStates.describeStatus(status));

			this.callback.onError();
		}
	}

	@Override
	public void handleServicesDiscovered(BluetoothGatt gatt, int status)
	{
		// Discovery is not run through the queue, so this frees the slot without starting the next
		// action.
		this.actionQueue.clearCurrent();

		if (status == BluetoothGatt.GATT_SUCCESS)
		{
			this.callback.onServicesDiscovered();
		}
		else
		{
			AppLog.error("Discovery failed! Status code:" +
					BondStates.describeStatus(status));

			this.callback.onError();
		}
	}

	@Override
	public void handleReliableWriteCompleted(BluetoothGatt gatt, int status)
	{
		// The status is ignored; the queue advances either way.
		this.actionQueue.clearCurrent();
		this.actionQueue.startNextAction();
	}

	public void enableNotifications(BluetoothGattCharacteristic characteristic)
	{
		// Runs at once only when nothing is queued or in flight; otherwise it waits for a
		// completion callback.
		this.actionQueue.add(new EnableNotificationsAction(characteristic));
	}

	public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data)
	{
		this.actionQueue.add(new WriteCharacteristicAction(characteristic, data));
	}

	public void writeDescriptor(BluetoothGattDescriptor descriptor)
	{
		this.actionQueue.add(new WriteDescriptorAction(descriptor));
	}

	public void close()
	{
		// Clearing first also removes delayed write messages still on the worker handler before
		// its looper stops.
		clearQueue();

		if (handler != null)
			handler.getLooper().quit();

		this.router.close();
	}

	public void clearQueue()
	{
		this.actionQueue.clear();

		if (this.handler != null)
			this.handler.removeCallbacksAndMessages(null);
	}

	public void closeGatt()
	{
		if (this.gatt == null)
			return;

		this.gatt.close();
		// Nulling gatt is what lets a later connect proceed.
		this.gatt = null;
	}

	public boolean connect(String address)
	{
		if (this.bluetoothAdapter == null || address == null)
			return false;

		if (this.gatt != null)
			throw new RuntimeException("BluetoothGATT not null");

		final BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(address);
		if (device == null)
		{
			AppLog.warn("Device not found. Unable to connect.");
			return false;
		}

		// The state stays CONNECTING until the router reports a result, while gatt stays null.
		this.connectionState = BluetoothProfile.STATE_CONNECTING;

		// composed only, not logged
		String logMessage = "Connect to Gatt of " + device;

		// With autoConnect false, a direct connection is attempted, and callbacks go to the
		// router.
		device.connectGatt(this.context, false, this.router);
		return true;
	}

	public void disconnect()
	{
		if (this.bluetoothAdapter == null || this.gatt == null)
		{
			AppLog.warn("BluetoothAdapter not initialized");
			return;
		}

		// Skips a repeated disconnect; the DISCONNECTED state arrives later through
		// handleConnectionStateChange.
		if (this.connectionState != BluetoothProfile.STATE_DISCONNECTING
				&& this.connectionState != BluetoothProfile.STATE_DISCONNECTED)
		{
			this.connectionState = BluetoothProfile.STATE_DISCONNECTING;
			this.gatt.disconnect();
		}
	}

	/**
	 * Each execute posts a message to the worker handler; the action counts as running until a
	 * callback calls clearCurrent.
	 */
	public abstract class GattAction
	{
		public abstract void execute();
	}

	public class EnableNotificationsAction extends GattAction
	{
		private final BluetoothGattCharacteristic characteristic;

		public EnableNotificationsAction(BluetoothGattCharacteristic characteristic)
		{
			super();
			this.characteristic = characteristic;
		}

		@Override
		public void execute()
		{
			// The slot is freed at once, so an add can start the next action without waiting for a
			// callback.
			actionQueue.clearCurrent();
			handler.obtainMessage(60, this.characteristic).
					sendToTarget();
		}
	}

	public class WriteCharacteristicAction extends GattAction
	{
		private final BluetoothGattCharacteristic characteristic;
		private final byte[] value;

		public WriteCharacteristicAction(BluetoothGattCharacteristic characteristic, byte[] value)
		{
			super();
			this.characteristic = characteristic;
			this.value = value;
		}

		@Override
		public void execute()
		{
			// The characteristic and bytes travel together in a WriteRequest, sent after a 5 ms
			// delay instead of at once.
			Message msg = handler.obtainMessage(30,
					new GattCommandHandler.WriteRequest(this.characteristic, this.value));

			handler.sendMessageDelayed(msg, 5);
		}
	}

	public class WriteDescriptorAction extends GattAction
	{
		private final BluetoothGattDescriptor descriptor;

		private WriteDescriptorAction(BluetoothGattDescriptor descriptor)
		{
			super();
			this.descriptor = descriptor;
		}

		@Override
		public void execute()
		{
			// Posts the descriptor as the message object; completion arrives through
			// handleDescriptorWrite.
			handler.obtainMessage(50, this.descriptor).
					sendToTarget();
		}
	}

	/**
	 * Extends a blocking queue but never blocks, since remove runs only after isEmpty is checked;
	 * currentAction marks an action posted but not yet completed.
	 */
	public class ActionQueue extends LinkedBlockingQueue<GattAction>
	{
		private GattConnection.GattAction currentAction;

		private synchronized void startNextAction()
		{
			// Without a live connection the action stays queued and the listener gets onError.
			if (gatt == null || connectionState != BluetoothProfile.STATE_CONNECTED)
			{
				AppLog.error("Device is disconnected, aborting");
				callback.onError();
				return;
			}

			if (this.currentAction != null)
			{
				AppLog.warn("Already processing action, stack is busy");
				return;
			}

			if (isEmpty())
				return;

			// Example: with [A, B] queued and nothing in flight, A is removed and executed, and B
			// waits until a callback clears A and calls this again.
			this.currentAction = remove();
			this.currentAction.execute();
		}

		@Override
		public boolean add(GattAction gattAction)
		{
			boolean result = super.add(gattAction);
			// size() == 1 means the queue was empty before this add; adding B while A runs leaves
			// B for the completion callback.
			if (this.currentAction == null && size() == 1)
				startNextAction();

			return result;
		}

		public void clearCurrent()
		{
			this.currentAction = null;
		}
  }

    /**
     * onError is the single signal for a missing adapter, a lost connection, a worker command
     * failure and a non-success status.
     */
    public interface ConnectionListener
    {
        void onDisconnected();
        void onConnected();
        void onServicesDiscovered();
        void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, byte[] value);
        void onDescriptorWrite(BluetoothGattDescriptor descriptor, byte[] value);
        void onDescriptorRead(BluetoothGattDescriptor descriptor, byte[] value);
        void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, byte[] value);
        void onCharacteristicRead(BluetoothGattCharacteristic characteristic, byte[] value);

        void onError();
  }

	public BluetoothGatt getGatt()
	{
		return this.gatt;
	}

	public void discoverServices()
	{
		// Bypasses the action queue and needs the worker handler, which exists only after a
		// connected callback.
		handler.obtainMessage(10, this.gatt).
				sendToTarget();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void requestHighPriority()
	{
		// Needs a connected gatt and API 21 or later, as the TargetApi annotation declares.
		this.gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
	}
}
