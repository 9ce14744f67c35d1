package mobi.welrenex.android.Over.Service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.Chat.Call.CallWindowController;
import mobi.welrenex.android.Chat.messages.AudioMessage;
import mobi.welrenex.android.Chat.messages.ImageMessage;
import mobi.welrenex.android.Chat.messages.VideoMessage;
import mobi.welrenex.android.Chat.media.UploadItem;
import mobi.welrenex.android.Chat.media.UploadQueue;
import mobi.welrenex.android.Chat.media.Uploader;
import mobi.welrenex.android.MainActivity;
import mobi.welrenex.android.Over.Data.ChatProvider;
import mobi.welrenex.android.Over.Data.RosterProvider;
import mobi.welrenex.android.Over.xmpp.ConnectionState;
import mobi.welrenex.android.R;
import mobi.welrenex.android.http.HttpHelper;

/**
 * The background messaging service. It keeps the XMPP connection (SmackableImp) up, reconnecting
 * by alarm with a growing delay, sends the user's messages (files are uploaded first), runs the
 * call controller, uploads the own location for "nearby", and shows the status-bar icon.
 * Network work runs on one worker thread, in order.
 */
public class MessageService extends NotifyingService {
    static final String RECONNECT_ALARM = "mobi.welrenex.android.RECONNECT_ALARM";
    /** Id 1 is the call notification; message notifications start at 3. */
    static final int STATUS_NOTIFICATION_ID = 2;
    /** Own location for "nearby"; the server knows the user by the HttpHelper headers. */
    static final String LOCATION_URL = "https://api.example/location.php";
    /** Longest delay between reconnect attempts, in seconds. */
    static final int MAX_RECONNECT_TIMEOUT = 300;

    SmackableImp connection;
    final AtomicBoolean reconnectScheduled = new AtomicBoolean(false);
    /** Seconds until the next reconnect attempt; doubled after each failure, 5 once online. */
    int reconnectTimeout = 5;
    Handler handler;
    /** Jids of the roster rows with mute = 1. */
    final Collection<String> mutedContacts = Collections.synchronizedSet(new HashSet<String>());
    /** Outgoing conversions and uploads, keyed by SmackableImp.uriKey. */
    final Map<String, Object> runningTasks = new ConcurrentHashMap<String, Object>();
    public CallWindowController callController;

    private final Set<String> openChats = Collections.synchronizedSet(new HashSet<String>());
    private ExecutorService worker;
    private HandlerThread nearbyThread;
    private Handler nearbyHandler;
    private ReconnectAlarmReceiver alarmReceiver;
    private PendingIntent reconnectIntent;
    private AlarmManager alarmManager;
    private ContentObserver rosterObserver;
    private SharedPreferences.OnSharedPreferenceChangeListener settingsListener;
    private volatile boolean locationUpdating = false;
    /** jid, password and resource of the last login; null when logged out. */
    private String account;

    @Override
    public void onCreate() {
        super.onCreate();
        MyApplication.messageService = this;
        handler = new Handler();
        // Daemon threads, so they never keep the process alive on their own.
        worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "xmpp");
                thread.setDaemon(true);
                return thread;
            }
        });
        // Location listeners and the upload callback need a looper, so the nearby check runs on
        // its own one.
        nearbyThread = new HandlerThread("nearby");
        nearbyThread.setDaemon(true);
        nearbyThread.start();
        nearbyHandler = new Handler(nearbyThread.getLooper());
        callController = new CallWindowController(this);

        connection = new SmackableImp(this);
        connection.setNotificationListener(new ServiceNotificationListener(this));

        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmReceiver = new ReconnectAlarmReceiver(this);
        registerReceiver(alarmReceiver, new IntentFilter(RECONNECT_ALARM));
        reconnectIntent = PendingIntent.getBroadcast(this, 0, new Intent(RECONNECT_ALARM), 0);

        rosterObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                loadMutedContacts();
            }
        };
        getContentResolver().registerContentObserver(RosterProvider.CONTENT_URI, true, rosterObserver);
        loadMutedContacts();

        // AppConfig raises its flags in its own listener; they are read once that has run.
        settingsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        applySettings();
                    }
                });
            }
        };
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(settingsListener);

        settings.accountSettingsChanged = false;
        settings.presenceSettingsChanged = false;
        if (settings.showStatusBarIcon) {
            showStatusBarIcon();
        }
        if (settings.hasPassword) {
            reconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(alarmReceiver);
        getContentResolver().unregisterContentObserver(rosterObserver);
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(settingsListener);
        reconnectScheduled.set(false);
        alarmManager.cancel(reconnectIntent);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                connection.disconnect();
            }
        });
        worker.shutdown();
        nearbyThread.quit();
        if (MyApplication.messageService == this) {
            MyApplication.messageService = null;
        }
    }

    /**
     * Acts on the flags AppConfig raised: a changed account logs in again (or out, when there is
     * no password any more) and updates the status-bar icon; changed presence settings are sent.
     */
    public void applySettings() {
        if (settings.accountSettingsChanged) {
            settings.accountSettingsChanged = false;
            if (settings.showStatusBarIcon) {
                showStatusBarIcon();
            } else {
                hideStatusBarIcon();
            }
            if (!settings.hasPassword) {
                if (account != null) {
                    logout();
                }
            } else if (!accountKey().equals(account)) {
                reconnect();
            }
        }
        if (settings.presenceSettingsChanged) {
            settings.presenceSettingsChanged = false;
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    connection.sendPresence();
                }
            });
        }
    }

    private String accountKey() {
        return settings.jid + "\n" + settings.password + "\n" + settings.accountResource;
    }

    void loadMutedContacts() {
        Cursor cursor = getContentResolver().query(RosterProvider.CONTENT_URI, new String[] { "jid" },
                "mute = ?", new String[] { "1" }, null);
        Set<String> muted = new HashSet<String>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                muted.add(cursor.getString(0));
            }
            cursor.close();
        }
        synchronized (mutedContacts) {
            mutedContacts.clear();
            mutedContacts.addAll(muted);
        }
    }

    // connection

    /**
     * Logs in again with the stored account.
     */
    void reconnect() {
        reconnectScheduled.set(false);
        account = accountKey();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                connection.connect();
            }
        });
    }

    /**
     * The connection was lost or the login failed: try again after reconnectTimeout seconds,
     * and wait twice as long after the next failure.
     */
    void connectionFailed(String reason) {
        logInfo("connection failed: " + reason);
        if (!settings.hasPassword || account == null) {
            return;
        }
        reconnectScheduled.set(true);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + reconnectTimeout * 1000L,
                reconnectIntent);
        reconnectTimeout = Math.min(reconnectTimeout * 2, MAX_RECONNECT_TIMEOUT);
    }

    /**
     * Once online, no reconnect is pending any more and the own location is sent.
     */
    void connectionStateChanged() {
        ConnectionState state = connection.getConnectionState();
        logInfo("connection state: " + state);
        if (state == ConnectionState.ONLINE) {
            reconnectScheduled.set(false);
            alarmManager.cancel(reconnectIntent);
            updateNearby(false, false, false);
        }
    }

    /**
     * Disconnects and stops reconnecting.
     */
    public void logout() {
        account = null;
        reconnectScheduled.set(false);
        alarmManager.cancel(reconnectIntent);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                connection.disconnect();
            }
        });
    }

    // messages

    /**
     * Inserts one chat row and returns its URI.
     */
    Uri storeMessage(String jid, int fromMe, String message, int type, String percent, String pid) {
        ContentValues values = new ContentValues();
        values.put("jid", jid);
        values.put("from_me", fromMe);
        values.put("message", message);
        values.put("msg_type", String.valueOf(type));
        values.put("percent", percent);
        values.put("read", 0);
        values.put("pid", pid);
        values.put("date", System.currentTimeMillis());
        return getContentResolver().insert(ChatProvider.CONTENT_URI, values);
    }

    /**
     * Sends a message of the given type and stores it as an outgoing row. Text, vCard (5),
     * location (6) and YouTube (8) go out at once. For an image (2), audio (4) or video (3) text
     * is the local file: it is prepared here (compressed copy and thumbnail, duration), then
     * uploaded, a video after its conversion, and the message is sent when the upload is done.
     * A file that cannot be prepared throws, and nothing is stored.
     */
    public void sendMessage(final String jid, final String text, final int msgType) {
        if (msgType == 2) {
            ImageMessage image = new ImageMessage().setOriginalPathAndThumbnail(text).compressAndSave();
            Uri row = storeMessage(jid, 1, image.toJson(), msgType, "0", null);
            uploadFile(image.getSentPath() + ';' + jid, msgType, row, null, null);
        } else if (msgType == 4) {
            AudioMessage audio = new AudioMessage(this).setPathAndMeasure(text);
            Uri row = storeMessage(jid, 1, audio.toJson(), msgType, "0", null);
            uploadFile(audio.getPath() + ';' + jid, msgType, row, null, null);
        } else if (msgType == 3) {
            VideoMessage video = new VideoMessage().setVideoPath(text);
            if (!video.prepareForSend(this)) {
                throw new IllegalArgumentException("no video frame in " + text);
            }
            Uri row = storeMessage(jid, 1, video.toJson(), msgType, "0", null);
            convertVideo(video, row, jid);
        } else {
            final Uri row = storeMessage(jid, 1, text, msgType, "100", null);
            if (msgType == 8) {
                connection.startPreview(text, msgType, row, jid);
            }
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    connection.markSent(row, connection.send(jid, text, msgType, false));
                }
            });
        }
    }

    /**
     * Sends call signalling (CallMessage JSON). It is not stored.
     */
    public void sendMessage(final String to, final String body) {
        if (to == null) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                connection.send(to, body, 0, true);
            }
        });
    }

    /**
     * Sends the message for a finished upload. remote is the remote name of the file, followed by
     * ";" and that of its thumbnail if one was uploaded. The message is the row's JSON with these
     * names and without the local paths.
     */
    void sendMediaMessage(final String jid, String remote, final int type, String rowUri) {
        final Uri row = Uri.parse(rowUri);
        String[] names = remote.split(";");
        String thumbnail = names.length > 1 ? names[1] : "";
        String json = loadMessage(row);
        final String body;
        if (type == 2) {
            body = ImageMessage.fromJson(json).setCompressedPath(names[0]).setFullPath(thumbnail)
                    .setThumbnail("").setOriginalPath("", false).setSentPath("").toJson();
        } else if (type == 3) {
            body = VideoMessage.fromJson(json).setName(names[0]).setCaption(thumbnail)
                    .setThumbnail("").setVideoPath("").setSentPath("").toJson();
        } else {
            body = AudioMessage.fromJson(json, this).setCaption(names[0]).setPath("", false).toJson();
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                connection.markSent(row, connection.send(jid, body, type, false));
            }
        });
    }

    /**
     * Uploads a file of the row. paths is "<local file>;<jid>". The thumbnail named in the row's
     * JSON (image, video) is uploaded after the file. remoteName, when given, is the name the
     * server already holds part of, so the upload resumes; remoteDir is not used by this upload
     * API.
     */
    void uploadFile(String paths, int type, Uri row, String remoteName, String remoteDir) {
        String[] parts = paths.split(";");
        String path = parts[0];
        String jid = parts[1];
        String json = loadMessage(row);
        String thumbnail = null;
        if (type == 2) {
            thumbnail = ImageMessage.fromJson(json).getThumbnail();
        } else if (type == 3) {
            thumbnail = VideoMessage.fromJson(json).getThumbnail();
        }

        UploadItem file;
        if (remoteName == null || remoteName.equals("")) {
            file = new UploadItem(new File(path));
        } else {
            file = new UploadItem(new File(path), new File(path + ".0"), remoteName);
        }
        UploadItem[] items;
        if (thumbnail == null || thumbnail.equals("")) {
            items = new UploadItem[] { file };
        } else {
            items = new UploadItem[] { file, new UploadItem(new File(thumbnail)) };
        }

        UploadQueue queue = new UploadQueue(items, type, new Uploader(),
                new FileTransferCallback(this, json, row, jid, type));
        runningTasks.put(SmackableImp.uriKey(row), queue);
        queue.start();
    }

    private void convertVideo(VideoMessage video, Uri row, String jid) {
        new Thread(new SendFileTask(this, video.getDuration(), row, jid, 3, null, null,
                video.getSentPath(), video.getVideoPath())).start();
    }

    String loadMessage(Uri row) {
        String message = "";
        Cursor cursor = getContentResolver().query(row, new String[] { "message" }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                message = cursor.getString(0);
            }
            cursor.close();
        }
        return message;
    }

    void updateMessageColumn(Uri row, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        getContentResolver().update(row, values, null, null);
    }

    // transfers

    public boolean isTransferActive(String rowId, int fromMe) {
        if (fromMe == 1) {
            return runningTasks.containsKey(rowId);
        }
        return connection.pendingDownloads.containsKey(rowId);
    }

    /**
     * Starts a failed or paused transfer again: an upload resumes under the remote name it got,
     * a download from the size already on disk; a preview is loaded again. path is the row's
     * message JSON.
     */
    public void resumeTransfer(String path, int msgType, String msgUri, String jid, int fromMe) {
        Uri row = Uri.parse(msgUri);
        if (msgType == 6 || msgType == 8) {
            connection.startPreview(path, msgType, row, jid);
            return;
        }
        updateMessageColumn(row, "percent", "0");
        if (fromMe != 1) {
            connection.startDownload(path, msgType, row);
        } else if (msgType == 2) {
            ImageMessage image = ImageMessage.fromJson(path);
            uploadFile(image.getSentPath() + ';' + jid, msgType, row, image.getCompressedPath(), null);
        } else if (msgType == 3) {
            VideoMessage video = VideoMessage.fromJson(path);
            uploadFile(video.getSentPath() + ';' + jid, msgType, row, video.getName(), null);
        } else {
            AudioMessage audio = AudioMessage.fromJson(path, this);
            uploadFile(audio.getPath() + ';' + jid, msgType, row, audio.getCaption(), null);
        }
    }

    /**
     * Converts and uploads a video again after its conversion failed. An incoming row is
     * downloaded again instead.
     */
    public void restartTransfer(String rowUri, String path, int msgType, String jid) {
        Uri row = Uri.parse(rowUri);
        int fromMe = 1;
        Cursor cursor = getContentResolver().query(row, new String[] { "from_me" }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                fromMe = cursor.getInt(0);
            }
            cursor.close();
        }
        if (msgType != 3 || fromMe != 1) {
            resumeTransfer(path, msgType, rowUri, jid, fromMe);
            return;
        }
        updateMessageColumn(row, "percent", "0");
        convertVideo(VideoMessage.fromJson(path), row, jid);
    }

    /**
     * Cancels a running upload or download; it then stores percent -1. A running conversion
     * cannot be paused.
     */
    public void pauseTransfer(String rowId, int fromMe) {
        if (fromMe == 1) {
            Object task = runningTasks.get(rowId);
            if (task instanceof UploadQueue) {
                runningTasks.remove(rowId);
                ((UploadQueue) task).cancel();
            }
        } else {
            connection.cancelDownload(rowId);
        }
    }

    // chats

    public void setChatOpen(String jid, boolean open) {
        if (open) {
            openChats.add(jid);
        } else {
            openChats.remove(jid);
        }
    }

    boolean isChatOpen(String jid) {
        return openChats.contains(jid);
    }

    /**
     * Removes the pending notification of jid.
     */
    public void refreshChat(String jid) {
        clearMessages(jid);
        cancelNotification(jid);
    }

    /**
     * Tells jid that its message packetId was shown (the sender's "read" tick).
     */
    public void sendDisplayed(String jid, String packetId) {
        if (connection != null) {
            connection.sendDisplayed(jid, packetId);
        }
    }

    // status bar icon

    public void showStatusBarIcon() {
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_status_bar)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .build();
        ForegroundNotifier.getInstance().showNotification(this, STATUS_NOTIFICATION_ID, notification);
    }

    public void hideStatusBarIcon() {
        ForegroundNotifier.getInstance().hideNotification(this, STATUS_NOTIFICATION_ID);
    }

    // nearby

    /**
     * Sends the own location (see ConnectionCheckTask) on the nearby thread. It is posted to the
     * main thread first, so a settings change that asked for it has been saved by then. The three
     * flags are not read.
     */
    public void updateNearby(boolean unused1, boolean unused2, boolean unused3) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                nearbyHandler.post(new ConnectionCheckTask(MessageService.this));
            }
        });
    }

    /**
     * No second location upload while one is running.
     */
    boolean canSendLocation() {
        return !locationUpdating;
    }

    void sendLocation(double lat, double lng, boolean retry) {
        locationUpdating = true;
        new HttpHelper().get(LOCATION_URL + "?lat=" + lat + "&lng=" + lng,
                new ErrorFallbackCallback(this, retry));
    }

    /**
     * retry is true when location is on but had no fix yet: the update runs again a minute later.
     * The other two flags only go on to updateNearby, which does not read them.
     */
    void locationUpdateDone(final boolean unused1, final boolean unused2, boolean retry) {
        locationUpdating = false;
        if (retry) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateNearby(unused1, unused2, false);
                }
            }, 60000L);
        }
    }
}
