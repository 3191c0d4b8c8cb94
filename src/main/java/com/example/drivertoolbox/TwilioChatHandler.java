/*
 * Connects a Flutter method channel named "TWILIO_CHAT_CHANNEL" to the Twilio Chat Android SDK.
 * Dart calls are dispatched in the handler set up by the constructor. This class is also the
 * callback passed to ChatClient.create, so onSuccess stores the client and sends "loginSuccessful"
 * and the user's identity back to Dart. The state shared across calls is chatClient, which stays
 * null until a login succeeds, plus the last accessToken and the channelsBySid lookup. Cases other
 * than login and checkStatus call chatClient or a looked-up Channel directly, so they need a
 * completed login and a known SID first.
 */
package com.example.drivertoolbox;

import android.content.Context;
import android.os.Build;

import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ChatClientListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;
import com.twilio.chat.User;

import io.flutter.plugin.common.BinaryMessenger;

import io.flutter.plugin.common.MethodChannel;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * Extending CallbackListener<ChatClient> lets this instance be handed to ChatClient.create, so the
 * outcome of connecting arrives in onSuccess or onError below.
 */
public class TwilioChatHandler extends CallbackListener<ChatClient> implements ChatClientListener {
    private Context context;
    private String accessToken;
    /**
     * Read by the three message cases to turn a SID from Dart into a Channel; a SID absent from it
     * gives null, and the following getMessages call then throws.
     */
    HashMap<String, Channel> channelsBySid = new HashMap<>();

    MethodChannel methodChannel;
    /**
     * Assigned only in onSuccess, so it stays null until the first successful connection.
     */
    public ChatClient chatClient;

    public TwilioChatHandler(Context context, BinaryMessenger messenger) {
        this.context = context;
        Timber.plant(new Timber.DebugTree());
        // Timber applies a tag only to the next log call, so it labels just the line that follows.
        Timber.tag("CMR");
        Timber.e("Initialising twilio chat service");
        methodChannel = new MethodChannel(messenger, "TWILIO_CHAT_CHANNEL");
        methodChannel.setMethodCallHandler((call, result) -> {
            // The cast fails unless Dart sends a map or null; cases that take no arguments never
            // read it.
            HashMap<String, Object> arguments = (HashMap<String, Object>) call.arguments;
            switch (call.method) {
                case "login":
                    accessToken = (String) arguments.get("accessToken");
                    Timber.e("Logging in with access token");
                    // Nothing is answered on result here; Dart learns of success through the
                    // "loginSuccessful" call made in onSuccess.
                    login(accessToken, null);
                    break;
                case "checkStatus":
                    if (chatClient != null) {
                        Timber.e(chatClient.getConnectionState().toString());
                    }
                    // Maps SDK state to three strings: no client, ERROR, FATAL_ERROR, DENIED or
                    // DISCONNECTED give "disconnected", CONNECTED gives "connected", and any other
                    // state gives "connecting".
                    if (chatClient == null){
                        result.success("disconnected");

                    } else if(chatClient.getConnectionState() == ChatClient.ConnectionState.CONNECTED){
                        result.success("connected");
                    } else if(chatClient.getConnectionState() == ChatClient.ConnectionState.ERROR ||
                    chatClient.getConnectionState() == ChatClient.ConnectionState.FATAL_ERROR || chatClient.getConnectionState() == ChatClient.ConnectionState.DENIED ||
                    chatClient.getConnectionState() == ChatClient.ConnectionState.DISCONNECTED){
                        result.success("disconnected");
                    }
                    else {
                        result.success("connecting");
                    }
                    break;
                case "refreshToken":
                    accessToken = (String) arguments.get("accessToken");
                    Timber.e("Refreshing access token");
                    // updateToken keeps the same client; TokenRefreshListener receives this
                    // handler and handles the outcome, and Dart gets no reply on result.
                    chatClient.updateToken(accessToken, new TokenRefreshListener(this));
                    break;
                case "getChannels":
                    // Only channels the user is subscribed to are listed.
                    List<Channel> channels = chatClient.getChannels().getSubscribedChannels();
                    List<HashMap<String, Object>> channelsList = new ArrayList<>();
                    for (Channel c : channels) {
                        channelsList.add(this.channelToMap(c));
                        // A fresh listener is attached on every getChannels call, so calling it
                        // twice leaves two listeners on each channel.
                        c.addListener(new ChatChannelListener(this));

                    }
                    result.success(channelsList);
                    break;
                case "getRecentMessagesForChannel":

                    String channelSidRecent = (String) arguments.get("channelSID");
                    Integer recent =  (Integer) arguments.get("count");
                    Channel channelToFetchRecent = channelsBySid.get(channelSidRecent);
                    // The reply is sent later by MessageListListener, which holds result, once the
                    // SDK returns up to count of the latest messages.
                    channelToFetchRecent.getMessages().getLastMessages(recent, new MessageListListener(this,result));
                    break;
                case "getPaginatedMessagesForChannel":

                    String channelSidPag = (String) arguments.get("channelSID");
                    Integer paginatedCount =  (Integer) arguments.get("count");
                    Integer index =  (Integer) arguments.get("index");
                    Channel channelToFetchPag = channelsBySid.get(channelSidPag);
                    // Fetches up to paginatedCount messages before the message index passed from
                    // Dart; MessageHistoryListener answers on result.
                    channelToFetchPag.getMessages().getMessagesBefore(index,paginatedCount, new MessageHistoryListener(this,result));
                    break;
                case "sendMessageToChannel":
                    String messageContent = (String) arguments.get("messageContent");
                    String channelSid = (String) arguments.get("channelSID");
                    Timber.e("Sending message to channel %s %s", channelSid ,messageContent);
                    Channel channel = channelsBySid.get(channelSid);
                    // The send is asynchronous, and MessageSendListener completes result with the
                    // outcome.
                    channel.getMessages().sendMessage( Message.options().withBody(messageContent) ,  new MessageSendListener(this,result));

                    break;
                case "setFirebaseToken":
                    String firebaseToken = (String) arguments.get("firebaseToken");
                    // FirebaseTokenListener receives the token string along with this handler;
                    // result is never answered for this case.
                    chatClient.registerFCMToken(new ChatClient.FCMToken(firebaseToken),
                            new FirebaseTokenListener(this,firebaseToken));

            }
        });
    }

    /**
     * lastMessageDate is left out entirely when the channel has none, so Dart must treat that key
     * as optional.
     */
    final HashMap<String, Object> channelToMap(Channel channel) {
        HashMap<String, Object> map = new HashMap<>();
        Timber.e("Channel to Hash Map " + channel.getFriendlyName());
        map.put("sid", channel.getSid());
        map.put("friendlyName", channel.getFriendlyName());
        map.put("uniqueName", channel.getUniqueName());
        if (channel.getLastMessageDate() != null) {
            map.put("lastMessageDate", channel.getLastMessageDate().toString());
        }
        return map;
    }

    /**
     * index comes from getMessageIndex, the value the paginated case sends back to page further
     * through history.
     */
    final HashMap<String, Object> messageToMap(Message message) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("sid", message.getSid());
        map.put("author", message.getAuthor());
        map.put("index", message.getMessageIndex());
        map.put("body", message.getMessageBody());

        // java.time needs API 26. The time is converted to Europe/London local time and printed as
        // ISO local date-time. Because a LocalDateTime has no offset, the optional offset never
        // appears, so 12:00 UTC in summer prints as 13:00 with no suffix.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            map.put("dateCreated", Instant.ofEpochMilli(message.getDateCreatedAsDate().getTime())
                    .atZone(ZoneId.of("Europe/London"))
                    .toLocalDateTime().format(
                            new DateTimeFormatterBuilder()
                                    .append(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                                    .optionalStart()
                                    .appendOffsetId()
                                    .optionalStart()
                                    .toFormatter()
                    ));
        } else {
            // Older devices fall back to Date.toString, which uses a different text layout and the
            // device's default zone.
            map.put("dateCreated", message.getDateCreatedAsDate().toString());
        }

        map.put("channelSid", message.getChannelSid());
        return map;
    }


    public void connect() {
      ChatClient.Properties props = new ChatClient.Properties.Builder().createProperties();
      // The result arrives asynchronously at onSuccess or onError, since this instance is the
      // callback.
      ChatClient.create(context, accessToken, props, this);
    }


  /**
   * Saves the token so that connect and later refreshes use it.
   */
  public void login(String accessToken, String fcmToken) {
      this.accessToken = accessToken;

       connect();
    }

    @Override
    public void onSuccess(ChatClient chatClient) {
        Timber.e("Login Success");
        this.chatClient = chatClient;
        methodChannel.invokeMethod("loginSuccessful", null);
        // Sent as a separate call after "loginSuccessful", so Dart receives two calls in this
        // order.
        methodChannel.invokeMethod("identity", chatClient.getUsers().getMyUser().getIdentity());
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        // Failure is only logged; Dart gets no callback, and checkStatus keeps reporting
        // "disconnected" while chatClient is null.
        Timber.e("Error creating chat client");
        Timber.e(errorInfo.getMessage());
    }

    @Override
    public void onChannelSynchronizationChange(Channel channel) {

    }

    @Override
    public void onChannelAdded(Channel channel) {
        
    }

    @Override
    public void onChannelUpdated(Channel channel, Channel.UpdateReason updateReason) {

    }

    @Override
    public void onChannelDeleted(Channel channel) {

    }

    @Override
    public void onChannelInvited(Channel channel) {

    }

    @Override
    public void onChannelJoined(Channel channel) {

    }

    @Override
    public void onClientSynchronization(ChatClient.SynchronizationStatus synchronizationStatus) {

    }

    @Override
    public void onNewMessageNotification(String channelSid, String messageSid, long messageIndex) {
        // New-message notifications are only logged here.
        Timber.e("New message " + channelSid + " " + messageSid);
    }

    @Override
    public void onAddedToChannelNotification(String channelSid) {

    }

    @Override
    public void onInvitedToChannelNotification(String channelSid) {

    }

    @Override
    public void onRemovedFromChannelNotification(String channelSid) {

    }

    @Override
    public void onConnectionStateChange(ChatClient.ConnectionState connectionState) {
        // State changes are only logged; checkStatus reads the current state whenever it is asked.
        Timber.e("Connection State Changed " + connectionState.toString());
    }

    @Override
    public void onTokenExpired() {
        // Expiry is only logged, with no call to Dart.
        Timber.e("Token expired");

    }

    @Override
    public void onTokenAboutToExpire() {
        Timber.e("Token about to expire");
        // Dart is prompted for a new token; the refreshToken case above is the path that passes
        // one to updateToken.
        methodChannel.invokeMethod("refreshToken", null);


    }

    @Override
    public void onNotificationSubscribed() {

    }

    @Override
    public void onNotificationFailed(ErrorInfo errorInfo) {

    }

    @Override
    public void onUserUpdated(User user, User.UpdateReason updateReason) {

    }

    @Override
    public void onUserSubscribed(User user) {

    }

    @Override
    public void onUserUnsubscribed(User user) {

    }
}
