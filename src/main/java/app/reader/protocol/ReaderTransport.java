/*
 * Runs one command-and-response exchange at a time with a card reader over a Transport that
 * ConnectionFactory builds from the reader parameters. sendData waits on a latch for the previous
 * exchange to end, records the command and its sequence number, arms an acknowledgement timer and
 * sends the command. onMessage sorts each incoming frame by sequence number and status, moves the
 * TransportState, swaps or cancels the timers on the handler, and either hands the payload to the
 * pending ResultCallback or opens the latch for the next send. A single instance is created by
 * prepare, fetched by getInstance and cleared by release. A delayed initialization action fails
 * the transport unless onTransportReady cancels it first.
 */
package app.reader.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.sdk.common.log.AppLog;
import cardreader.CardReaderManager;
import cardreader.CardReaderUtils;
import app.reader.model.ReaderError;
import app.reader.model.ReaderParameters;
import garnetec.message.BaseMessage;
import garnetec.message.CommandCode;
import garnetec.message.MessageException;
import app.ble.reader.CardReaderV2Device;
import app.ble.reader.Transport;
import app.ble.reader.TransportListener;
import app.reader.protocol.format.ByteFormat;
import app.reader.util.ByteReader;
import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.CountDownLatch;

/**
 * Handles the reader interface protocol.
 */
public class ReaderTransport implements TransportListener {

	/**
	 * Set by both the constructor and prepare and cleared by release; prepare refuses to run while
	 * it is non-null.
	 */
	private static ReaderTransport instance;

	/**
	 * Posted with a delay by installInitializationErrorAction and removed by onTransportReady or
	 * onInitializationCancelled, so it runs only if neither happens first.
	 */
	public class InitializationErrorAction implements Runnable {
		private InitializationErrorAction() {}

		public void run() {
			// Reports TRANSPORT_ERROR whatever caused it, including when onFatalError posts this
			// action early during initialization.
			setState(getState(ReaderTransport.this).afterInitError());
			getListener(ReaderTransport.this).onTransportFailure(ReaderError.TRANSPORT_ERROR);
		}
	}

	/**
	 * Implements the action to be performed when no response is received after the sending of a command.
	 */
	public class AcknowledgeTimeoutAction implements Runnable {
		private AcknowledgeTimeoutAction() {}

		public void run() {
			try {
				// afterAckTimeout picks the retry state; if it throws FramingException,
				// onCommunicationFailed moves to IDLE, reports TRANSMISSION_ERROR and opens the
				// send barrier.
				setState(getState(ReaderTransport.this).afterAckTimeout());
			} catch (FramingException e) {
				forwardCommunicationFailure(ReaderTransport.this, e);
			}
			
			// The publisher's builder may be null, so the counter is updated only when one exists.
			if (getQualityEvents(ReaderTransport.this).getBuilder()!=null) {
				getQualityEvents(ReaderTransport.this).getBuilder().incrementAckTimeouts();
			}
		}
	}

	/**
	 * Implements the action to be performed when no response is received in time after the command has been
	 * acknowledged.
	 */
	public class ResponseTimeoutAction implements Runnable {
		private ResponseTimeoutAction() {}

		public void run() {
			try {
				// Same handling as the acknowledgement timeout: the state decides whether to
				// continue, and a FramingException ends the exchange through
				// onCommunicationFailed.
				setState(getState(ReaderTransport.this).afterResponseTimeout());	
			} catch (FramingException e) {
				forwardCommunicationFailure(ReaderTransport.this, e);
			}
			
			if (getQualityEvents(ReaderTransport.this).getBuilder()!=null) {
				getQualityEvents(ReaderTransport.this).getBuilder().incrementRecvTimeouts();
			}
		}		
	}

	/**
	 * Callbacks for the transport becoming ready and for fatal errors.
	 */
	public interface StatusListener {
		public void onTransportReady(); // device ready
		public void onTransportFailure(ReaderError error); // irreversible error
	}

	private final EventBus eventBus;
	private final Context appContext;

	private StatusListener listener;		// callbacks
	/**
	 * Stored by sendData and used by installResponseTimeout once the reader has acknowledged the
	 * command, not when the command is sent.
	 */
	private int timeout; // time to wait for a response, in milliseconds
	private byte[] lastCommand;	// save the last command sent in case we need to resend
	private Transport connection;

	// sequence number for the last command sent
	private int expectedSequence; 

	// sequence number in protected mode
	private int protectedSequence;

	// blocks sendData() until the previous exchange has finished
	private CountDownLatch barrier; 
	// lets one sendData() at a time pass the barrier and replace it
	private final Object barrierLock = new Object();

	// invoke callback with read data
	private ResultCallback readerCallback; 

	// runs the timeout actions
	private final Handler handler;
	/**
	 * One instance of each action is reused so that handler.removeCallbacks can find and cancel
	 * the exact Runnable that was posted.
	 */
	private AcknowledgeTimeoutAction acknowledgeTimeoutAction = new AcknowledgeTimeoutAction();
	private ResponseTimeoutAction responseTimeoutAction = new ResponseTimeoutAction();
	private InitializationErrorAction initializationErrorAction = new InitializationErrorAction();

	// parameters
	private final ReaderParameters readerConfig;

	// Events
	private QualityEventPublisher qualityEvents;

	// Communication  mode
	private TransportState state = TransportState.NOT_READY.validate();

	/**
	 * new Handler() binds to the calling thread's Looper, so this must be built on a thread that
	 * has one; every timeout action then runs on that thread. Building directly also replaces the
	 * singleton without the check that prepare makes.
	 */
	public ReaderTransport(Context context, ReaderParameters readerConfig, StatusListener listener) {
		this.appContext = context.getApplicationContext();
		this.handler = new Handler();
		instance = this;
		this.readerConfig = readerConfig;

		eventBus = CardReaderManager.getInstance().getEventBus();
		qualityEvents = new QualityEventPublisher(eventBus);

		this.listener = listener;
	}

	/**
	 * initialize arms the initialization timer and then creates the connection through
	 * ConnectionFactory.
	 */
	public static void prepare(Context context, ReaderParameters params, StatusListener listener) {
		if (instance != null) {
			throw new IllegalStateException("Can not prepare, transport already initialized");
		}

		instance = new ReaderTransport(context, params, listener);
		instance.initialize();
	}

	public static ReaderTransport getInstance() {
		ReaderTransport transport = instance;
		if (transport == null) {
			throw new IllegalStateException("You must call prepare() before using this method.");
		}
		return transport;
	}

	/**
	 * Grows by 50 ms per command byte on top of 2500 ms: a 10-byte command gives 50*10+2500 = 3000
	 * ms, and null gives 0.
	 */
	public static long calculateAcknowledgeTimeout(byte[] command) {
	    return (command == null ? 0 : 50 * command.length + 2500);
    }

	/**
	 * The timer is armed before the connection is created, so its delay also covers connection
	 * setup.
	 */
	public void initialize() {
		onInitializationStarted();

		Transport connection = ConnectionFactory.createConnection(appContext,this, readerConfig);
		setConnection(connection);
	}

    public boolean isConnected() {
		return connection.isConnected();
	}

    /**
     * Restarts the acknowledgement timer sized from lastCommand and sends again on the handler
     * thread; if nothing has been sent yet, lastCommand is null and the timer delay is 0 ms.
     */
    public void resendCommand() {
		restartAcknowledgeTimeout(lastCommand);
		handler.post(new Runnable() {
			public void run() {
				String logMessage = "ResendCommand: " + ByteReader.toHexString(getLastCommand(ReaderTransport.this), false);
				getConnection(ReaderTransport.this).send(getLastCommand(ReaderTransport.this));
				if (getQualityEvents(ReaderTransport.this).getBuilder()!=null) {
					getQualityEvents(ReaderTransport.this).getBuilder().incrementResend();
				}
			}
		});
	}

	/**
	 * Blocks the caller until the previous exchange opens the barrier, or until onTransportReady
	 * does for the first send. If the wait is interrupted, it returns without sending and without
	 * calling the callback.
	 */
	public void sendData(final byte[] command, ResultCallback callback, int timeout) {
		String logMessage = "sendData() " + callback;
		// Try to acquire semaphore
		try {
			logMessage = "mBarrier.await(): SQN: " + getSequenceNumber(command);
			// Waits outside the monitor. onMessage is synchronized and releases this latch,
			// so waiting while holding the lock would deadlock. barrierLock makes concurrent
			// callers pass one at a time, each waiting for the latch the one before it set.
			synchronized (barrierLock) {
				barrier.await();
				logMessage = "mBarrier.await() done. SQN: " + getSequenceNumber(command);
				// reset semaphore
				barrier = new CountDownLatch(1);
			}
		} catch (InterruptedException e) {
			AppLog.log("InterruptedException: " + e);
			return;
		}

		synchronized (this) {
			this.lastCommand = command;
			setState(state.afterSend());
			setReaderCallback(callback); // even when no callback has been passed.

			this.expectedSequence = getSequenceNumber(command);
			this.timeout = timeout;

			BaseMessage baseMessage = new BaseMessage(command, true);
			qualityEvents.startRecording(baseMessage);

			// The timer is armed while the monitor is held; onMessage is synchronized, so even a
			// very fast reply is handled only after the timer is in place.
			installAcknowledgeTimeout(command);
			logMessage = "lib.sendData(): " + ByteReader.toHexString(command, false) + " timeout: " + timeout;
			connection.send(command);
		}
	}

	public void sendAbort() {
		// The fixed abort frame gets the current expectedSequence written into it, so its reply
		// matches the exchange in progress.
		final byte abort[] = ByteFormat.withSequence(ByteReader.hexToBytes("0004FF8001FFF8"), expectedSequence);
		// An abort waits for a reply rather than an acknowledgement, so the acknowledgement timer
		// is dropped and the response timer restarted with the last timeout.
		cancelAcknowledgeTimeout();
		restartResponseTimeout();

		handler.post(new Runnable() {
			public void run() {
				getConnection(ReaderTransport.this).send(abort);
				if (getQualityEvents(ReaderTransport.this).getBuilder()!=null) {
					getQualityEvents(ReaderTransport.this).getBuilder().incrementNackSent();
				}
			}
		});
	}

	/**
	 * Called by initialize; setting a connection also closes the barrier again.
	 */
	public void setConnection(Transport connection) {
		// Starts blocked, so the first sendData waits until onTransportReady releases it.
		this.barrier = new CountDownLatch(1); // this initializes the barrier already blocked.
		this.connection = connection;
	}

	/**
	 * Only CardReaderV2Device connections can encrypt; other transports are left as they are.
	 */
	public void enableEncryptionIfSupported() {
		if (this.connection instanceof CardReaderV2Device) {
			((CardReaderV2Device) this.connection).enableEncryption();
		}
	}

	/**
	 * Update the internal state.
	 */
	public void setState(TransportState next) {
		String logMessage = state.name() + " -> " + next;
		state = next;
	}

	/**
	 * The callback is cleared before the lock is taken. Removing all handler messages stops any
	 * pending timeout from firing, STOPPED makes onMessage and onFatalError ignore later events,
	 * and clearing instance lets prepare run again.
	 */
	public void release() {
		setReaderCallback(null);

		synchronized(this) {
			handler.removeCallbacksAndMessages(null); // remove any message queued at this time.
			setState(TransportState.STOPPED);
			instance = null;

			connection.cleanup();
		}
	}

	/**
	 * Handle message reception.
	 */
	@Override
	public synchronized void onMessage(byte data[]) {
		// In these states no exchange is open, so frames are dropped without changing state.
		if (state == TransportState.IDLE || state == TransportState.STOPPED || state == TransportState.NOT_READY) {
			AppLog.log("Ignoring response received in " + state);
			return;
		}

		String logMessage = "Message received: " + ByteReader.toHexString(data, false);

		BaseMessage message;
		try {
			// A frame that BaseMessage cannot parse counts as a protocol error.
			message = new BaseMessage(data, true);
		} catch (MessageException e) {
			AppLog.log("Invalid message received: " + e.getMessage());
			handleProtocolError();
			return;
		}

		// A frame with the wrong sequence is still used when it is a module reset: with card check
		// status it fails the request, and otherwise it is delivered as the response. Any other
		// mismatch is a protocol error.
		if (!isExpectedSequence(message)) {
			AppLog.log("Wrong sequence number: Expected: " + expectedSequence + ", received: " + getSequenceNumber(data));

			if (message.isModuleReset()) {
				if (message.isCardCheckStatus()) {
					handleInvalidSequenceNumber();
				} else {
					handleResponse(data);
				}
			} else {
				handleProtocolError();
			}
		} else if (message.isUnprotectedSession()) {
			handleNotification(message);
		} else if (message.isOk()) {
			// An OK frame acts as the acknowledgement: handleSessionStart stops the
			// acknowledgement timer and starts the response timer.
			handleSessionStart(message);
		} else if (message.isProtocolErrorStatus()) {
			handleNack();
		} else if (message.isAcknowledgement()) {
			handleProtocolError();
		} else if (message.isCommandStatusOk()) {
			handleNotAllowed();
		} else {
			handleResponse(data);
		}

	}

	private void installAcknowledgeTimeout(byte[] data) {
		String logMessage = "installAcknowledgeTimeoutAction(): " + calculateAcknowledgeTimeout(data);
		handler.postDelayed(acknowledgeTimeoutAction, calculateAcknowledgeTimeout(data));
	}

	private void cancelAcknowledgeTimeout() {
		handler.removeCallbacks(acknowledgeTimeoutAction);
	}

	private void installResponseTimeout() {
		String logMessage = "installResponseTimeoutAction():  " + timeout;
		handler.postDelayed(responseTimeoutAction, timeout);
	}

	/**
	 * The first matching case wins: a PIN CSR reader that is also an Air model gets 20000 ms, and
	 * a reader that matches no case gets 5000 ms.
	 */
	private void installInitializationErrorAction() {
		long delay;

		if (readerConfig.isPinCsr()) {
			delay = 20000;
		} else if (readerConfig.isWubleReader()) {
			delay = 6000;
		} else if (CardReaderUtils.isAirModel(readerConfig.getReaderType())) {
			delay = 20000;
		} else {
			delay = 5000;
		}

		String logMessage = "installInitializationErrorAction(): " + delay;
		handler.postDelayed(initializationErrorAction, delay);
	}

	private void cancelInitializationTimeout() {
		handler.removeCallbacks(initializationErrorAction);
	}

	private void cancelResponseTimeout() {
		handler.removeCallbacks(responseTimeoutAction);
	}

	/**
	 * Removing the action before posting it again keeps only one pending copy.
	 */
	private void restartAcknowledgeTimeout(byte[] data) {
		cancelAcknowledgeTimeout();
		installAcknowledgeTimeout(data);
	}

	private void restartResponseTimeout() {
		cancelResponseTimeout();
		installResponseTimeout();
	}

	// starts the session: reset the timeouts, set the correct protected sequence, update the state
	private void handleSessionStart(BaseMessage baseMessage) {
		if (getQualityEvents(ReaderTransport.this).getBuilder()!=null) {
			getQualityEvents(ReaderTransport.this).getBuilder().incrementAckReceived();
		}

		cancelAcknowledgeTimeout();
		restartResponseTimeout();
		setState(state.afterSessionStart());
		// Later frames with protocol error status are checked against this value in
		// isExpectedSequence.
		protectedSequence = baseMessage.getSequenceNumber();
	}

	/**
	 * Update the internal state.
	 */
	private void handleNack() {
		if (getQualityEvents(ReaderTransport.this).getBuilder()!=null) {
			getQualityEvents(ReaderTransport.this).getBuilder().incrementNackRecv();
		}

		try {
			// afterNack decides whether a resend is allowed; a FramingException ends the exchange
			// as a communication failure.
			setState(state.afterNack());
		} catch (FramingException e) {
			onCommunicationFailed(e);
		}
	}

	/**
	 * Handle the response
	 * @param data the received data
	 */
	private void handleResponse(byte data[]) {
		// The response timer is cancelled first so it cannot fire after the reply has been
		// handled.
		cancelResponseTimeout();
		setState(state.afterResponse());

		ReaderQualityIndicator indicator = qualityEvents.buildQualityIndicator(data);
		qualityEvents.postEvent(indicator, data);
		try {
			// The callback is cleared after it is used, so a second response to the same command
			// is only logged. The finally block opens the barrier even if onResult throws.
			if (readerCallback != null) {
				String logMessage = "Sending response to callback: " + ByteReader.toHexString(data);
				readerCallback.onResult(ByteFormat.toResultPayload(data));
				setReaderCallback(null);
			} else {
				AppLog.log("Unexpected response received: " + (data == null ? "No Data" : ByteReader.toHexString(data)));
			}
		} finally {
			releaseBarrier();
		}
	}

	private void setReaderCallback(ResultCallback readerCallback) {
		String logMessage = "setOnReaderResponse():" + readerCallback;
		this.readerCallback = readerCallback;
	}

	private void handleNotification(BaseMessage baseMessage) {
		int code;
		try {
			// A payload with no parseable code is dropped and not posted.
			code = CommandCode.parseCode(baseMessage.getPayload());
		} catch (IllegalArgumentException e) {
			return;
		}
		final CommandCode commandCode = new CommandCode(baseMessage.getCommandId(), code);

		switch (commandCode.getCode()) {
		case 1 :
			break;
		case 2 :
			break;
		default:
			String logMessage = "Unknown notification ID" + commandCode.getCode();
		}

		// Every parsed notification, known or not, is posted to the EventBus on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (getEventBus(ReaderTransport.this) != null) {
					getEventBus(ReaderTransport.this).post(commandCode);
				}
			}
		});
	}

	/* Encapsulate error handling in method */
	private void handleProtocolError() {

		// If afterProtocolError throws, the exchange ends through onCommunicationFailed; the error
		// counter is updated in both cases.
		try {
			state = state.afterProtocolError();
			setState(state);
		} catch (FramingException e) {
			onCommunicationFailed(e);
		}

		if (getQualityEvents(ReaderTransport.this).getBuilder()!=null) {
			getQualityEvents(ReaderTransport.this).getBuilder().incrementErrorRecv();
		}
	}

	/**
	 * Ends the exchange without a response: back to IDLE, the barrier is opened for the next send,
	 * and the pending callback gets NOT_ALLOWED.
	 */
	private void handleNotAllowed() {
		setState(TransportState.IDLE.validate());
		releaseBarrier();
		failCallback(ReaderError.NOT_ALLOWED);
	}

	private void handleInvalidSequenceNumber() {
		setState(TransportState.IDLE.validate());
		releaseBarrier();
		failCallback(ReaderError.INVALID_SEQUENCE_NUMBER_IN_PROTECTED_MODE);
	}

	// Cleared before the call, so a command that the callback sends keeps its own callback.
	private void failCallback(ReaderError error) {
		ResultCallback callback = readerCallback;
		setReaderCallback(null);
		if (callback != null) {
			callback.onError(error);
		}
	}

	private void releaseBarrier() {
		barrier.countDown();
	}

	private int getSequenceNumber(byte[] data) {
		// Reads byte index 3 as unsigned, so 0xFF gives 255 and not -1; an array shorter than 4
		// bytes throws ArrayIndexOutOfBoundsException.
		return ByteFormat.unsignedByte(data[3]);
	}

	/**
	 * Frames with protocol error status are matched against the session's protectedSequence, and
	 * all others against the sequence of the last command sent.
	 */
	private boolean isExpectedSequence(BaseMessage baseMessage) {
		int sequence = baseMessage.getSequenceNumber();

		if (baseMessage.isProtocolErrorStatus()) {
			if (protectedSequence == sequence) {
				return true;
			}
		} else {
			if (expectedSequence == sequence) {
				return true;
			}
		}

		return false;
	}

	/* Convenient */
	public static byte[] getLastCommand(ReaderTransport transport) {
		return transport.lastCommand;
	}

	public static Transport getConnection(ReaderTransport transport) {
		return transport.connection;
	}

	public static QualityEventPublisher getQualityEvents(ReaderTransport transport) {
		return transport.qualityEvents;
	}

	public static EventBus getEventBus(ReaderTransport transport) {
		return transport.eventBus;
	}

	public static TransportState getState(ReaderTransport transport) {
		return transport.state;
	}

	public static void forwardCommunicationFailure(ReaderTransport transport, FramingException e) {
		transport.onCommunicationFailed(e);
	}

	public static StatusListener getListener(ReaderTransport reader) {
		return reader.listener;
	}

	/**
	 * Handle communication exceptions
	 */
	private void onCommunicationFailed(FramingException e) {
		AppLog.log("handleCommunicationFailedException() " + e.getMessage());

		// IDLE is set before onFatalError so that the NOT_READY branch is skipped and the error is
		// reported; the barrier is opened last.
		setState(TransportState.IDLE.validate());
		onFatalError(ReaderError.TRANSMISSION_ERROR);
		releaseBarrier();
	}

	/**
	 * In NOT_READY the delayed initialization action is run at once in place of the normal report.
	 * In STOPPED nothing happens. Otherwise the error goes to the pending callback, or to the
	 * listener only if there is no callback, and the listener is then cleared so that later errors
	 * that find no callback report nothing.
	 */
	private synchronized void onFatalError(ReaderError reason) {
		if (state == TransportState.NOT_READY) {
			cancelInitializationTimeout();
			handler.post(initializationErrorAction);
			return ;
		}

		if (state == TransportState.STOPPED)
			return ;

		AppLog.log("onFatalError() " + reason);
		if (getQualityEvents(ReaderTransport.this).getBuilder() != null) {
			getQualityEvents(ReaderTransport.this).getBuilder().setErrorCode(reason.getErrorCode());
			ReaderQualityIndicator indicator = getQualityEvents(ReaderTransport.this).buildQualityIndicator(null);
			getQualityEvents(ReaderTransport.this).postEvent(indicator, null);
		}

		if (readerCallback != null) {
			readerCallback.onError(reason);
			setReaderCallback(null);
		} else if (listener != null) {
			listener.onTransportFailure(reason);
		}

		listener = null;
	}

	public void disconnect() {
		connection.disconnect();
	}

	@Override
	public void onTransportReady() {
		// The initialization timer is cancelled before the listener hears of readiness, and the
		// barrier is opened last so the first waiting sendData runs only after that.
		cancelInitializationTimeout();
		setState(state.afterRelease());
		listener.onTransportReady();
		releaseBarrier();
	}

	@Override
	public void onTransportFailed() {
		onFatalError(ReaderError.TRANSPORT_ERROR);
	}

	@Override
	public void onDisconnected() {
		onFatalError(ReaderError.TRANSPORT_DISCONNECTED);
	}

	public void onInitializationStarted() {
		installInitializationErrorAction();
	}

	public void onConnected() {

	}

	public void onInitializationCancelled() {
		cancelInitializationTimeout();

	}

	@Override
	public void onBonded() {
	}

	@Override
	public void onBondingStarted() {
	}

	@Override
	public void onWriteComplete() {
	}
}
