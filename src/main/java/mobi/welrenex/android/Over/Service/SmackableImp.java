package mobi.welrenex.android.Over.Service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mobi.welrenex.android.Over.Data.ChatProvider;
import mobi.welrenex.android.App.AppConfig;
import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.Chat.Call.CallMessage;
import mobi.welrenex.android.Chat.Call.CallWindowController;
import mobi.welrenex.android.Chat.messages.AudioMessage;
import mobi.welrenex.android.Chat.messages.ImageMessage;
import mobi.welrenex.android.Chat.messages.LocationMessage;
import mobi.welrenex.android.Chat.messages.VideoMessage;
import mobi.welrenex.android.Chat.messages.YoutubeMessage;
import mobi.welrenex.android.Chat.download.DownloadItem;
import mobi.welrenex.android.Chat.download.MultipleDownloader;
import mobi.welrenex.android.Chat.media.MediaHelper;
import mobi.welrenex.android.ChatActivity;
import mobi.welrenex.android.ChatOptions;
import mobi.welrenex.android.Over.xmpp.ConnectionState;
import mobi.welrenex.android.Over.xmpp.JidHelper;
import mobi.welrenex.android.chats.ChatListFragment;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.DefaultMessageEventRequestListener;
import org.jivesoftware.smackx.MessageEventManager;

/**
 * The XMPP side of the service (Smack 3.2.1). It logs in as the stored account, stores incoming
 * messages as chat rows, starts their downloads or previews, answers subscription requests and
 * sends the app's messages.
 *
 * Wire format between two copies of the app: every message is of type chat. A chat message
 * carries the Jive property "msg_type" (Integer, the msg_type column; a message without it is
 * text) and an InfoExtension with the sender's name and screen name. Its body is the text, the
 * vCard, or the JSON of the message classes; for image, video and audio that JSON holds the
 * remote file names and no local paths. A call-signalling message carries the Jive property
 * "call" (Boolean true) and CallMessage JSON as its body, and is never stored.
 */
class SmackableImp implements ServiceApi {
    static final String TAG = "SmackableImp";
    static final int PORT = 5222;
    static final String PROPERTY_TYPE = "msg_type";
    static final String PROPERTY_CALL = "call";

    final MessageService messageService;
    final ContentResolver contentResolver;
    final AppConfig settings;
    /** Incoming downloads (MultipleDownloader) and preview loads, keyed by uriKey. */
    final Map<String, Object> pendingDownloads = new ConcurrentHashMap<String, Object>();

    private volatile XMPPConnection xmppConnection;
    private volatile MessageEventManager messageEvents;
    private ServiceEventListener listener;
    private ConnectionState connectionState = ConnectionState.OFFLINE;

    SmackableImp(MessageService service) {
        messageService = service;
        contentResolver = service.getContentResolver();
        settings = MyApplication.settings;
        ProviderManager.getInstance().addExtensionProvider("InfoExtension", "ext:InfoExtension",
                new InfoExtensionProvider());
    }

    /**
     * The key of a chat row: its _id, as ChatActivity and ChatRow pass it.
     */
    static String uriKey(Uri row) {
        return row.getLastPathSegment();
    }

    /**
     * Adds one message to the usage statistics that AppConfig reads. A media message counts in
     * the media count and size, any other in the message count; both count in the data size.
     * msgType is not counted (-1 when not known).
     */
    static synchronized void recordDataUsage(int msgType, boolean incoming, int bytes, boolean media,
                                             Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String direction = incoming ? "coming" : "sent";
        SharedPreferences.Editor editor = preferences.edit();
        if (media) {
            editor.putInt(direction + "_media_count", preferences.getInt(direction + "_media_count", 0) + 1);
            editor.putInt("total_" + direction + "_media_size",
                    preferences.getInt("total_" + direction + "_media_size", 0) + bytes);
        } else {
            editor.putInt(direction + "_message_count", preferences.getInt(direction + "_message_count", 0) + 1);
        }
        editor.putInt("total_" + direction + "_data_size",
                preferences.getInt("total_" + direction + "_data_size", 0) + bytes);
        editor.apply();
    }

    void updateMessageColumn(Uri row, String column, String value) {
        messageService.updateMessageColumn(row, column, value);
    }

    void reportProgress(String percent) {
        messageService.logInfo("transfer progress: " + percent);
    }

    // ServiceApi

    @Override
    public void showToast(final String message) {
        messageService.handler.post(new Runnable() {
            @Override
            public void run() {
                messageService.showToast(message);
            }
        });
    }

    @Override
    public void setFileProgress(String mime, Uri fileUri, int percent) {
        updateMessageColumn(fileUri, "percent", String.valueOf(percent));
    }

    /**
     * Stores the message as an outgoing row and sends it; see MessageService.sendMessage for
     * files.
     */
    @Override
    public void sendMessage(String toJID, String message, int type) {
        Uri row = messageService.storeMessage(toJID, 1, message, type, "100", null);
        markSent(row, send(toJID, message, type, false));
    }

    @Override
    public void sendFile(String filePath, String jid, String remoteFileName, String remotePath) {
        String mime = java.net.URLConnection.guessContentTypeFromName(filePath);
        int type = 2;
        if (mime != null && mime.startsWith("video"))
            type = 3;
        else if (mime != null && mime.startsWith("audio"))
            type = 4;
        messageService.sendMessage(jid, filePath, type);
    }

    @Override
    public void setNotificationListener(ServiceEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void setConnectionState(ConnectionState state) {
        connectionState = state;
        if (listener != null) {
            listener.onStateChanged();
        }
    }

    @Override
    public boolean isConnected() {
        XMPPConnection connection = xmppConnection;
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    @Override
    public ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Logs in with the stored account, if there is one.
     */
    @Override
    public void connect() {
        if (settings.hasPassword) {
            login(settings.jid, null, settings.password);
        }
    }

    /**
     * Opens a new connection to host (the jid's domain when null) on port 5222 and logs in with
     * the configured resource. Listeners are added before the login, so stanzas the server kept
     * for us are not missed.
     */
    @Override
    public synchronized boolean login(String jid, String host, String password) {
        closeConnection();
        setConnectionState(ConnectionState.CONNECTING);
        try {
            String[] parts = JidHelper.toJid(jid).split("@");
            ConnectionConfiguration config = new ConnectionConfiguration(host == null ? parts[1] : host,
                    PORT, parts[1]);
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            config.setReconnectionAllowed(false);
            config.setSendPresence(false);

            final XMPPConnection connection = new XMPPConnection(config);
            connection.connect();
            xmppConnection = connection;

            connection.addPacketListener(new PresenceListener(this), new PacketTypeFilter(Presence.class));
            connection.addPacketListener(new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    try {
                        handleMessage((Message) packet);
                    } catch (Exception e) {
                        messageService.logError("failed to process message: " + e);
                    }
                }
            }, new PacketTypeFilter(Message.class));
            messageEvents = new MessageEventManager(connection);
            messageEvents.addMessageEventNotificationListener(new MessageEventListener(this));
            // Answers the peer's "delivered" requests.
            messageEvents.addMessageEventRequestListener(new DefaultMessageEventRequestListener());

            final Roster roster = connection.getRoster();
            roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
            roster.addRosterListener(new RosterListener() {
                @Override
                public void entriesAdded(Collection<String> addresses) {
                    updateFriends(roster, addresses);
                }

                @Override
                public void entriesUpdated(Collection<String> addresses) {
                    updateFriends(roster, addresses);
                }

                @Override
                public void entriesDeleted(Collection<String> addresses) {
                }

                @Override
                public void presenceChanged(Presence presence) {
                }
            });

            connection.login(parts[0], password, settings.accountResource);
            connection.addConnectionListener(new ConnectionListener() {
                @Override
                public void connectionClosed() {
                }

                @Override
                public void connectionClosedOnError(Exception e) {
                    messageService.logError("connection closed: " + e);
                    // A connection that was already replaced reports nothing.
                    if (xmppConnection == connection) {
                        setConnectionState(ConnectionState.DISCONNECTED);
                    }
                }

                @Override
                public void reconnectingIn(int seconds) {
                }

                @Override
                public void reconnectionSuccessful() {
                }

                @Override
                public void reconnectionFailed(Exception e) {
                }
            });
            sendPresence();
            setConnectionState(ConnectionState.ONLINE);
            return true;
        } catch (Exception e) {
            messageService.logError("login failed: " + e);
            closeConnection();
            setConnectionState(ConnectionState.DISCONNECTED);
            return false;
        }
    }

    /**
     * A disconnect asked for by the user: the state becomes OFFLINE, so no reconnect follows.
     */
    @Override
    public synchronized void disconnect() {
        closeConnection();
        setConnectionState(ConnectionState.OFFLINE);
    }

    private void closeConnection() {
        XMPPConnection connection = xmppConnection;
        xmppConnection = null;
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                messageService.logError("disconnect failed: " + e);
            }
        }
    }

    /**
     * Sends the available presence with the configured mode, status and priority.
     */
    void sendPresence() {
        XMPPConnection connection = xmppConnection;
        if (connection == null || !connection.isAuthenticated()) {
            return;
        }
        Presence presence = new Presence(Presence.Type.available);
        presence.setMode(Presence.Mode.valueOf(settings.presenceMode));
        presence.setStatus(settings.statusMessage);
        presence.setPriority(settings.accountPriority);
        connection.sendPacket(presence);
    }

    /**
     * Sends one message and returns its packet id, or null when it could not go out. A chat
     * message to a jid that is not yet in the server roster first asks for a subscription.
     */
    String send(String to, String body, int type, boolean call) {
        XMPPConnection connection = xmppConnection;
        if (connection == null || !connection.isAuthenticated()) {
            return null;
        }
        try {
            Message message = new Message(to, Message.Type.chat);
            message.setBody(body);
            if (call) {
                message.setProperty(PROPERTY_CALL, Boolean.TRUE);
            } else {
                message.setProperty(PROPERTY_TYPE, Integer.valueOf(type));
                MessageEventManager.addNotificationsRequests(message, false, true, true, false);
                subscribeTo(connection, to);
            }
            // An empty text would be read back wrongly by InfoExtensionProvider, so without a
            // name there is no extension.
            if (settings.twitterName != null && settings.twitterName.length() > 0) {
                message.addExtension(new InfoPacketExtension(settings.twitterName,
                        settings.twitterScreenName == null ? "" : settings.twitterScreenName));
            }
            connection.sendPacket(message);
            if (!call) {
                recordDataUsage(type, false, body.getBytes().length, false, messageService);
            }
            return message.getPacketID();
        } catch (Exception e) {
            messageService.logError("send failed: " + e);
            return null;
        }
    }

    /**
     * read becomes 1 (sent) with the packet id, or 3 (error) when nothing went out.
     */
    void markSent(Uri row, String pid) {
        if (row == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("read", pid == null ? 3 : 1);
        values.put("pid", pid);
        contentResolver.update(row, values, null, null);
    }

    private void subscribeTo(XMPPConnection connection, String jid) {
        try {
            Roster roster = connection.getRoster();
            if (!roster.contains(jid)) {
                ChatOptions contact = ChatActivity.loadContact(messageService, jid);
                roster.createEntry(jid, contact == null ? null : contact.alias, null);
            }
        } catch (Exception e) {
            messageService.logError("subscription request failed: " + e);
        }
    }

    /**
     * A contact asked to see our presence: approve it and mark the contact as a friend.
     */
    void handleSubscribe(Presence presence) {
        String from = StringUtils.parseBareAddress(presence.getFrom()).toLowerCase();
        Presence reply = new Presence(Presence.Type.subscribed);
        reply.setTo(presence.getFrom());
        XMPPConnection connection = xmppConnection;
        if (connection != null) {
            connection.sendPacket(reply);
        }
        ContentValues values = new ContentValues();
        values.put("is_friend", 1);
        ChatContactStore.saveContact(contentResolver, values, from);
    }

    /**
     * A contact with a subscription in either direction is a friend.
     */
    void updateFriends(Roster roster, Collection<String> addresses) {
        for (String address : addresses) {
            RosterEntry entry = roster.getEntry(address);
            if (entry != null && entry.getType() != RosterPacket.ItemType.none
                    && entry.getType() != RosterPacket.ItemType.remove) {
                ContentValues values = new ContentValues();
                values.put("is_friend", 1);
                ChatContactStore.saveContact(contentResolver, values, address.toLowerCase());
            }
        }
    }

    /** Raises an outgoing row's status by its packet id: 2 delivered, 4 read. */
    void setMessageStatus(String packetId, int read) {
        ContentValues values = new ContentValues();
        values.put("read", read);
        contentResolver.update(ChatProvider.CONTENT_URI, values, "from_me = 1 and pid = ? and read < ?",
                new String[] { packetId, String.valueOf(read) });
    }

    /** Tells the sender that its message was shown. */
    void sendDisplayed(String jid, String packetId) {
        MessageEventManager events = messageEvents;
        if (events != null && isConnected()) {
            events.sendDisplayedNotification(jid, packetId);
        }
    }

    void handleMessage(Message message) {
        if (message.getType() == Message.Type.error || message.getBody() == null) {
            return;
        }
        final String from = StringUtils.parseBareAddress(message.getFrom()).toLowerCase();
        ChatOptions contact = ChatActivity.loadContact(messageService, from);
        // A blocked contact can neither write nor call.
        if (contact != null && contact.blocked) {
            return;
        }
        InfoPacketExtension info = (InfoPacketExtension) message.getExtension("InfoExtension", "ext:InfoExtension");
        if (info != null && (contact == null || !equal(info.getText(), contact.alias)
                || !equal(info.getScreenName(), contact.screenName))) {
            ChatContactStore.saveContact(contentResolver,
                    ChatContactStore.createContact(info.getScreenName(), info.getText(), from), from);
        }

        String body = message.getBody();
        if (Boolean.TRUE.equals(message.getProperty(PROPERTY_CALL))) {
            final CallMessage call = CallMessage.fromJson(body);
            final CallWindowController controller = messageService.callController;
            if (call != null && call.type != 0 && controller != null) {
                controller.post(new Runnable() {
                    @Override
                    public void run() {
                        controller.handleCallEvent(from, call.type, call.content, false);
                    }
                });
            }
            return;
        }

        Object property = message.getProperty(PROPERTY_TYPE);
        int type = property instanceof Integer ? (Integer) property : 0;
        String stored = body;
        String percent = "100";
        if (type == 2) {
            ImageMessage image = ImageMessage.fromJson(body);
            image.setOriginalPath(MediaHelper.buildMediaFilePath("/Welrenex/Media/Welrenex Image",
                    MediaHelper.getExtension(image.getCompressedPath()), true), false)
                    .setThumbnail(MediaHelper.buildMediaFilePath("/Welrenex/Media/Thumbnail", "ph", false))
                    .setSentPath("");
            stored = image.toJson();
        } else if (type == 3) {
            VideoMessage video = VideoMessage.fromJson(body);
            video.setVideoPath(MediaHelper.buildMediaFilePath("/Welrenex/Media/Welrenex Video",
                    MediaHelper.getExtension(video.getName()), true))
                    .setThumbnail(MediaHelper.buildMediaFilePath("/Welrenex/Media/Thumbnail", "vd", false))
                    .setSentPath("");
            stored = video.toJson();
        } else if (type == 4) {
            AudioMessage audio = AudioMessage.fromJson(body, messageService);
            audio.setPath(MediaHelper.buildMediaFilePath("/Welrenex/Media/Welrenex Audio",
                    MediaHelper.getExtension(audio.getCaption()), true), false);
            stored = audio.toJson();
        } else if (type == 6) {
            stored = LocationMessage.fromJson(body).setMapImagePath("").toJson();
        } else if (type == 8) {
            stored = YoutubeMessage.fromJson(body).setThumbnail("").toJson();
        }
        boolean download = (type == 2 || type == 3 || type == 4);
        if (download) {
            percent = autoDownload(type) ? "0" : "-1";
        }

        Uri row = messageService.storeMessage(from, 0, stored, type, percent, message.getPacketID());
        recordDataUsage(type, true, body.getBytes().length, false, messageService);
        if (row != null) {
            if (download && percent.equals("0")) {
                startDownload(stored, type, row);
            } else if (type == 6 || type == 8) {
                startPreview(stored, type, row, from);
            }
        }

        // No notification for the chat that is on screen.
        if (listener != null && !messageService.isChatOpen(from)) {
            final String preview = ChatListFragment.getPreviewText(body, type, messageService.getResources());
            messageService.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onNotification(from, preview, true);
                }
            });
        }
    }

    /**
     * Media is fetched at once except on a mobile network, where settings.mobileData lists the
     * kinds that are ("0" images, "1" audio, "2" videos).
     */
    boolean autoDownload(int type) {
        ConnectivityManager manager = (ConnectivityManager) messageService.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        String kind = type == 2 ? "0" : (type == 4 ? "1" : "2");
        return settings.mobileData != null && settings.mobileData.contains(kind);
    }

    /**
     * Downloads an incoming file (and first its thumbnail) into the local paths of the stored
     * JSON. A partial local file is resumed.
     */
    void startDownload(String json, int type, Uri row) {
        Object payload;
        DownloadItem[] items;
        if (type == 2) {
            ImageMessage image = ImageMessage.fromJson(json);
            payload = image;
            items = downloadItems(image.getThumbnail(), image.getFullPath(), image.getOriginalPath(),
                    image.getCompressedPath());
        } else if (type == 3) {
            VideoMessage video = VideoMessage.fromJson(json);
            payload = video;
            items = downloadItems(video.getThumbnail(), video.getCaption(), video.getVideoPath(), video.getName());
        } else {
            AudioMessage audio = AudioMessage.fromJson(json, messageService);
            payload = audio;
            items = downloadItems(null, null, audio.getPath(), audio.getCaption());
        }
        MultipleDownloader downloader = new MultipleDownloader(items, new BackgroundSendTask(this, type, payload, row));
        pendingDownloads.put(uriKey(row), downloader);
        downloader.start();
    }

    private static DownloadItem[] downloadItems(String thumbPath, String thumbRemote, String path, String remote) {
        if (thumbRemote == null || thumbRemote.equals("")) {
            return new DownloadItem[] { new DownloadItem(path, remote) };
        }
        return new DownloadItem[] { new DownloadItem(thumbPath, thumbRemote), new DownloadItem(path, remote) };
    }

    /**
     * Loads the map image of a location or the thumbnail of a YouTube link into the row.
     */
    void startPreview(String json, int type, Uri row, String jid) {
        UploadResultCallback callback = new UploadResultCallback(this, row, jid);
        if (type == 6) {
            LocationMessage location = LocationMessage.fromJson(json).setMapImagePath("");
            pendingDownloads.put(uriKey(row), location);
            location.loadMapImage();
            location.attachListener(callback);
        } else {
            YoutubeMessage youtube = YoutubeMessage.fromJson(json).setThumbnail("");
            pendingDownloads.put(uriKey(row), youtube);
            youtube.loadThumbnail();
            youtube.attachListener(callback);
        }
    }

    /**
     * Cancels an incoming transfer; the downloader then reports percent -1.
     */
    void cancelDownload(String rowId) {
        Object task = pendingDownloads.get(rowId);
        if (task instanceof MultipleDownloader) {
            ((MultipleDownloader) task).cancel();
        }
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
