/*
 * Shows a one-to-one conversation read from the chat content provider and lets the user send text,
 * emoji, media, locations, contact cards and YouTube links through MyApplication.messageService.
 * onCreate reads the contact id from the intent data, builds views and listeners, loads the newest
 * page of messages into a ChatAdapter and saves the contact through ChatContactStore, while
 * onResume reloads the roster flags that drive the options menu and the block dialog. The message
 * list and the message counts share one selection built from jid and an allowed msg_type list, and
 * updatePaging changes pageSize so later queries can reach further back. Keyboard and emoji panel
 * visibility are held in shared flags measured from the window's visible frame, and the floating
 * buttons switch between add, menu and send states as the input text changes. Static helpers let
 * other screens open a chat, change roster flags, clear history and check for unread messages.
 */
package mobi.welrenex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.getbase.floatingactionbutton.AddFloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import mobi.welrenex.android.App.AppConfig;
import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.Chat.ChatAdapter;
import mobi.welrenex.android.Chat.EditTextMultiLine;
import mobi.welrenex.android.Chat.MessageActions;
import mobi.welrenex.android.Chat.messages.LocationMessage;
import mobi.welrenex.android.Chat.messages.YoutubeMessage;
import mobi.welrenex.android.Chat.media.MediaHelper;
import mobi.welrenex.android.Chat.media.PathInfo;
import mobi.welrenex.android.Chat.row.ChatRow;
import mobi.welrenex.android.Over.Data.ChatProvider;
import mobi.welrenex.android.Over.Data.RosterProvider;
import mobi.welrenex.android.Over.Service.ChatContactStore;
import mobi.welrenex.android.users.TwitterHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements TextWatcher for the send-button toggle, OnKeyListener for Enter-to-send, and the two
 * emoji fragment callbacks that edit messageInput directly.
 */
public class ChatActivity extends ActionBarActivity implements TextWatcher, View.OnKeyListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Extra keys are prefixed with the full class name. startChat and buildChatIntent fill them,
     * and onCreate, readIntentData and initViews read them back.
     */
    public static final String EXTRA_USERNAME = ChatActivity.class.getName() + ".username";
    public static final String EXTRA_MESSAGE = ChatActivity.class.getName() + ".message";
    public static final String EXTRA_IMGPROFILE = ChatActivity.class.getName() + ".imgprofile";

    /**
     * Columns of each message row that reach ChatAdapter through the cursor returned by
     * queryMessages.
     */
    private static final String[] MESSAGE_PROJECTION = { "_id", "date",
            "from_me", "jid", "message",
            "read", "msg_type", "percent",
            "pid", };

    /**
     * A single aggregate column, which countMessages reads as column 0 of the only row.
     */
    private static final String[] COUNT_PROJECTION = { "count(*)" };

    private AppConfig settings;

    EditTextMultiLine messageInput = null;
    public String jid = null;
    private String username = null;
    private FloatingActionButton sendButton = null;
    private FloatingActionsMenu actionsMenu = null;
    private AddFloatingActionButton addButton = null;

    boolean keyboardVisible = false;
    boolean keyboardWasVisible = false;
    boolean emoticonPanelShown = false;
    private ImageView emoticonController = null;

    public MediaPlayer mediaPlayer = null;
    public String playerMessageId = "";
    ChatAdapter adapter;
    public HashMap savedPositions = new HashMap();
    ListView messageList = null;
    int messageCount = 0;
    int messageOffset = 0;
    /**
     * Number of newest rows that queryMessages loads. It starts at 50 and changes only in
     * updatePaging.
     */
    private int pageSize = 50;
    /**
     * Message count seen at the last paging step. queryMessages seeds it while it is still 0, and
     * updatePaging measures the rows added since then against it.
     */
    private int lastCount = 0;

    boolean autoScroll = true;
    private AudioManager audioManager;

    com.gc.materialdesign.widgets.Dialog blockDialog = null;
    MessageActions contextMenuHandler;

    String chatTitle;
    String profileImageUrl;
    View rootView;
    ChatOptions contact;
    FrameLayout emojiconContainer;



    /**
     * Order matters here: settings must be set before initViews reads them, readIntentData must
     * fill jid before the adapter query and the roster sync, and chatTitle and profileImageUrl
     * must be set before syncRoster stores them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        messageList = (ListView) findViewById(R.id.listView);
        registerForContextMenu(messageList);

        settings = MyApplication.settings;
        readIntentData();
        initViews();

        // readIntentData already falls back to jid, so this else branch only runs when the
        // username extra is present but holds null.
        if(username != null)
            chatTitle = username;
        else
            chatTitle = jid;

        setTitle(chatTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_IMGPROFILE))
            profileImageUrl = intent.getExtras().getString(EXTRA_IMGPROFILE);

        initAdapter();
        syncRoster();
        markUnsentMessages();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return true;
    }


    /**
     * Each item switches between two title strings according to contact.muted and contact.blocked.
     * onResume loads these flags and onOptionsItemSelected flips them.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (contact.muted)
            menu.findItem(R.id.window_chat_options_close_notification).setTitle(R.string.bildirimleri_ac);
        else
            menu.findItem(R.id.window_chat_options_close_notification).setTitle(R.string.bildirimleri_kapat);

        if (contact.blocked)
            menu.findItem(R.id.window_chat_options_block).setTitle(R.string.engelli_kaldir);
        else
            menu.findItem(R.id.window_chat_options_block).setTitle(R.string.engelle);

        return super.onPrepareOptionsMenu(menu);
    }




    /**
     * A null query means the chat's default selection from buildQuerySelection. queryMessages
     * passes the selection it has already built, so the count and the row query match the same
     * rows.
     */
    int countMessages(String query){
        if (query == null)
            query = buildQuerySelection();

        Cursor cursor = managedQuery(ChatProvider.CONTENT_URI, COUNT_PROJECTION, query, null, null);
        cursor.moveToFirst();
        return cursor.getInt(0);
    }


    /**
     * Selects the last row so the list opens at the newest message. For example, 130 loaded rows
     * put the selection at position 129.
     */
    private void initAdapter(){
        Cursor cursor = queryMessages();
        adapter = new ChatAdapter(this, cursor, jid);
        messageList.setAdapter(adapter);
        scrollToPosition(cursor.getCount() - 1);
    }


    void scrollToPosition(int position) {
        messageList.setSelection(position);
    }


    /**
     * The jid is quoted with sqlEscapeString because it is concatenated into the SQL. Adding "11"
     * to the shared types gives msg_type in (8,3,6,2,4,0,5,11).
     */
    String buildQuerySelection(){
        return "jid=" + DatabaseUtils.sqlEscapeString(this.jid) + " and " + buildMsgTypeClause(new String[] { "11" });
    }


    /**
     * The shared filter without the extra type, giving msg_type in (8,3,6,2,4,0,5).
     * hasUnreadFromContact uses this form.
     */
    public static String getMsgTypeFilter(){
        return buildMsgTypeClause(new String[0]);
    }


    /**
     * Joins the shared types and any extra types into one SQL IN clause. An empty extraTypes array
     * adds no trailing comma.
     */
    static String buildMsgTypeClause(String[] extraTypes){
        return "msg_type in (" + StringUtils.join(getMsgTypes(), ",") + (extraTypes.length == 0 ? "" : ("," + StringUtils.join(extraTypes, ","))) + ")";
    }


    /**
     * A new array is built on every call, so a caller that changes the returned array cannot
     * change the list for other callers.
     */
    public static String[] getMsgTypes(){
        return new String[]{"8", "3", "6",
                "2", "4", "0",
                "5"
        };
    }


    /**
     * Grows the window by half of its size, plus the rows added since the last count. Example:
     * with pageSize 50, lastCount 120 and a current count of 130, added is 10, pageSize becomes 50
     * + 25 = 75 and then 85, and lastCount becomes 130. When the count is 0, only the half step
     * applies.
     */
    void updatePaging(){
        int count = countMessages(null);
        int added = count - lastCount;
        lastCount = count;
        pageSize += (pageSize / 2);
        if (count > 0)
            pageSize += added;
    }


    /**
     * Loads only the newest pageSize rows in _id order by appending an SQLite limit and offset to
     * the sort order; a limit of -1 means no upper bound. Example: 130 rows with pageSize 50 give
     * offset 80, so rows 81 to 130 load, while 30 rows give offset 0 and all of them load.
     */
    Cursor queryMessages(){
        String query = buildQuerySelection();
        int count = countMessages(query);

        // The baseline is taken from the first non-zero count, so updatePaging has a starting
        // point for measuring new rows.
        if (lastCount == 0)
            lastCount = count;

        return this.managedQuery(ChatProvider.CONTENT_URI, MESSAGE_PROJECTION, query, null, "_id"
                + " limit " + -1 + " offset " + (count > pageSize ? (count - pageSize) : 0));
    }



    /**
     * Contact flags are reloaded on every resume. The block dialog is built at most once per
     * activity, because blockDialog stays non-null after its first show.
     */
    @Override
    protected void onResume(){
        super.onResume();
        contact = loadContact(this, jid);

        if(blockDialog == null && contact.blocked){
            blockDialog = new com.gc.materialdesign.widgets.Dialog(ChatActivity.this, null, getString(R.string.engel_kaldirma_soru));
            blockDialog.setOnAcceptButtonClickListener(new ChatClearListener(ChatActivity.this));
            blockDialog.addCancelButton(getString(android.R.string.cancel), new ChatCloseListener(ChatActivity.this));
            blockDialog.setOnDismissListener(new ChatDismissFinishListener(ChatActivity.this));
            blockDialog.show();
        }

        // Tells the message service that this chat is open and asks it to refresh. onPause
        // reverses the open flag.
        if (MyApplication.messageService != null){
            MyApplication.messageService.setChatOpen(this.jid, true);
            MyApplication.messageService.refreshChat(jid);
        }
    }


    @Override
    protected void onPause(){
        super.onPause();
        if (MyApplication.messageService != null)
            MyApplication.messageService.setChatOpen(this.jid, false);
    }


    @Override
    public void onDestroy(){
        super.onDestroy();

        // Stops and releases any player held in the public mediaPlayer field when the screen is
        // destroyed.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }


    /**
     * Returns true after showing a notice when the contact is not a friend. Callers run their
     * feature only on false, so media pickers and calls depend on the friend flag.
     */
    boolean warnIfNotFriend(){
        boolean notFriend = false;

        if(!contact.friend){
            notFriend = true;
            new com.gc.materialdesign.widgets.Dialog(ChatActivity.this, null, getString(R.string.media_friend_notification)).show();
        }

        return notFriend;
    }


    /**
     * View ids not listed in the switch fall through and do nothing. Every listed id hands this
     * activity to the matching MediaHelper picker or capture starter, and the whole switch is
     * skipped for non-friends.
     */
    public void UIFeatureOnClick(View view){
        if(!warnIfNotFriend()){
            switch (view.getId()){
                case R.id.window_chat_feature_gallery:{
                    MediaHelper.openFilePicker(this);
                    break;
                }

                case R.id.window_chat_feature_photo:{
                    MediaHelper.startImageCapture(this);
                    break;
                }

                case R.id.window_chat_feature_video:{
                    MediaHelper.startVideoCapture(this);
                    break;
                }

                case R.id.window_chat_feature_audio:{
                    MediaHelper.startSoundRecorder(this);
                    break;
                }

                case R.id.window_chat_feature_position:{
                    MediaHelper.startLocationPicker(this);
                    break;
                }

                case R.id.window_chat_feature_person:{
                    MediaHelper.startContactPicker(this);
                    break;
                }

                case R.id.window_chat_feature_youtube:{
                    MediaHelper.startYoutubePicker(this);
                    break;
                }
            }
        }
    }


    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(this.messageInput, emojicon);
    }


    @Override
    public void onEmojiconBackspaceClicked(View view) {
        EmojiconsFragment.backspace(this.messageInput);
    }


    /**
     * Soft keyboard'u gizler ve emoticon panelini onun yerine açar.
     * Klavyenin önceki durumu, panel kapanınca geri getirilmek üzere saklanır.
     */
    void toggleEmoticonKeyboard() {
        this.keyboardWasVisible = this.keyboardVisible;
        this.emoticonPanelShown = true;
        ((InputMethodManager)getSystemService("input_method")).hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        // emoticonPanelShown is already true at this point, so updateKeyboardState shows the emoji
        // container once the measured keyboard height is at or below a third of the root height.
        updateKeyboardState();

        // The icon is chosen from keyboardVisible as it was just measured.
        if (keyboardVisible)
            emoticonController.setImageResource(R.mipmap.ic_keyboard);
        else
            emoticonController.setImageResource(R.mipmap.ic_keyboard_hide);
    }


    /**
     * Emoticon paneli gizlemek icin gerekli talimatları verir.
     */
    void hideEmoticonPanel(){
        emojiconContainer.setVisibility(View.GONE);
        emoticonController.setImageResource(R.mipmap.ic_emoticon);

        // Both conditions must hold: the keyboard is reopened only if it was showing when the
        // panel opened and the panel is still marked as shown.
        if (keyboardWasVisible && emoticonPanelShown)
            ((InputMethodManager)getSystemService("input_method")).showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);

        // Cleared last so that the check above still sees the panel as shown. onKeyDown reads this
        // flag to decide whether Back closes the panel.
        emoticonPanelShown = false;
    }


    /**
     * Mesaj kutusunun durumuna gore gönder butonunu veya ekle butonunu gösterir.
     */
    public void setSendButtonState(boolean state){
        // Only states 2 and 0 can be reached from here; the expanded menu state 1 is never chosen
        // by this method.
        if (state)
            setMenuState(2);
        else
            setMenuState(0);
    }


    /**
     * Menu yapısını duruma gore oluşturur.
     * @param state 0 -> ekle butonu, 1 -> menü, 2 -> gönder butonu
     */
    void setMenuState(int state){
        // For states 0, 1 and 2, exactly one of the three controls ends up visible. Any other
        // value leaves all three unchanged.
        if (state == 0){
            actionsMenu.expand();
            sendButton.setVisibility(View.GONE);
            actionsMenu.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
        }

        else if(state == 1){
            sendButton.setVisibility(View.GONE);
            actionsMenu.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
        }

        else if(state == 2){
            actionsMenu.expand();
            sendButton.setVisibility(View.VISIBLE);
            actionsMenu.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
        }
    }


    /**
     * Görünümleri ve dinleyicileri hazırlar.
     */
    private void initViews(){
        // Mesaj gönderme butonu

        sendButton = (FloatingActionButton) findViewById(R.id.message_send);
        sendButton.setOnClickListener(createSendListener());

        // Dosya seçimi ve Emoticon layoutları için
        actionsMenu = (FloatingActionsMenu) findViewById(R.id.floatActionsMenu);
        actionsMenu.expand();
        addButton = (AddFloatingActionButton) findViewById(R.id.floatActionsMenuHolder);
        actionsMenu.setOnFloatingActionsMenuUpdateListener(new ChatMenuListener(this));
        addButton.setOnClickListener(new ChatKeyboardListener(this));

        // Emoticon oluşturulmayı sağlamak için Emoticon Fragment'ine ihtiyacımız var
        emojiconContainer = (FrameLayout) findViewById(R.id.emojicons);
        // Commits the emoji fragment into the container held by emojiconContainer.
        // updateKeyboardState and hideEmoticonPanel control that container's size and visibility.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.emojicons, EmojiconsFragment.newInstance(false)).commit();

        // Mesaj giriş kısmı hakkında direktifler
        Intent intent = this.getIntent();
        messageInput = (EditTextMultiLine) findViewById(R.id.window_chat_message_text);
        // enterSendsMessage is copied once here, so a settings change applies only to chats
        // opened later.
        messageInput.singleLine = settings.enterSendsMessage;
        // The TextWatcher is registered here, but the key listener is attached later in
        // afterTextChanged, once non-blank text appears.
        messageInput.addTextChangedListener(this);
        // setText fires afterTextChanged, so prefilled text from startChat also sets the send
        // button state.
        if (intent.hasExtra(EXTRA_MESSAGE))
            messageInput.setText(intent.getExtras().getString(EXTRA_MESSAGE));
        messageInput.setOnTouchListener(new ChatTouchListener(ChatActivity.this));

        // An empty chatWallpaper means no wallpaper. If the file is missing, the exception is
        // logged and the wallpaper view stays hidden, because it is made visible only after the
        // stream opens.
        if(!settings.chatWallpaper.equals("")){
            try{
                InputStream ins = getContentResolver().openInputStream(Uri.parse(settings.chatWallpaper));
                ImageView view = (ImageView) findViewById(R.id.wallpaper);
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(Drawable.createFromStream(ins, null));
                ins.close();
            }
            catch (IOException e){
                e.printStackTrace();
            }
        }

        emoticonController = (ImageView) findViewById(R.id.window_chat_emoticon_controller);
        emoticonController.setOnClickListener(new ChatToggleListener(this));

        rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ChatLayoutListener(this));
        messageList.setOnScrollListener(new ChatScrollListener(this));
        messageList.addOnLayoutChangeListener(new ChatLayoutChangeListener(this));
    }


    /**
     * Eger alan Emoticon panelini içeriyorsa panelin durumunu düzenler.
     */
    void updateKeyboardState(){
        Rect visibleFrame = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleFrame);

        int height = rootView.getRootView().getHeight();
        // The keyboard height is estimated as the root height minus the visible frame minus the
        // status bar, and it counts as a keyboard only when it exceeds a third of the root height.
        // Example: a root of 1920 with a visible frame 1000 tall and a status bar of 60 gives 860,
        // which is above 640, so keyboardVisible becomes true.
        int size = height - (visibleFrame.bottom - visibleFrame.top);

        // The status bar dimension is looked up by name in the platform resources. If the lookup
        // finds nothing, size still includes the status bar height.
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0)
            size -= getResources().getDimensionPixelSize(statusBarHeightId);

        this.keyboardVisible = (size > height / 3);

        // The emoji container is resized to the measured keyboard height only while the keyboard
        // is up, so it keeps the last keyboard height after the keyboard closes.
        if ((emojiconContainer.getHeight() != size) && (this.keyboardVisible)) {
            ViewGroup.LayoutParams layoutParams = emojiconContainer.getLayoutParams();
            layoutParams.height = size;
            emojiconContainer.setLayoutParams(layoutParams);
        }

        // The panel is made visible only when the keyboard is measured as gone, so this method
        // never shows the two together.
        if ((this.emoticonPanelShown) && (!this.keyboardVisible))
            emojiconContainer.setVisibility(View.VISIBLE);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Only a switch to landscape scrolls to the bottom; other orientation changes keep the
        // current position.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            scrollToBottom();
    }


    private void readIntentData(){
        Intent intent = getIntent();
        // The jid is taken from the intent data URI and lower-cased. All later queries, the
        // service calls and the roster sync use this lower-cased form.
        jid = intent.getDataString().toLowerCase();
        if (intent.hasExtra(EXTRA_USERNAME))
            username = intent.getExtras().getString(EXTRA_USERNAME);
        else
            username = jid;
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        View targetView = ((AdapterView.AdapterContextMenuInfo)menuInfo).targetView;

        // Rows without a ChatRow tag get no context menu. The message type decides which items are
        // hidden, and resend is offered only for the user's own messages.
        if (targetView.getTag() != null){
            ChatRow chatRow = (ChatRow)targetView.getTag();
            int type = chatRow.messageType;
            getMenuInflater().inflate(R.menu.chat_contextmenu, menu);

            // Type 0 keeps copy and search, type 4 hides show, copy and search, types 3 and 2 keep
            // only show of those three, and type 8 keeps show and copy. Any other type keeps every
            // item.
            if (type == 0){
                menu.findItem(R.id.window_chat_contextmenu_show).setVisible(false);
            }

            else if (4 == type){
                menu.findItem(R.id.window_chat_contextmenu_show).setVisible(false);
                menu.findItem(R.id.window_chat_contextmenu_copy_text).setVisible(false);
                menu.findItem(R.id.window_chat_contextmenu_search_web).setVisible(false);
            }

            else if ((3 == type) || (2 == type)){
                menu.findItem(R.id.window_chat_contextmenu_copy_text).setVisible(false);
                menu.findItem(R.id.window_chat_contextmenu_search_web).setVisible(false);
            }

            else if (8 == type){
                menu.findItem(R.id.window_chat_contextmenu_search_web).setVisible(false);
            }

            if (!chatRow.fromMe)
                menu.findItem(R.id.window_chat_contextmenu_resend).setVisible(false);
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo();
        // Every action gets the row's stored content, except delete, which uses the adapter row id
        // from the menu info.
        ChatRow chatRow = (ChatRow)info.targetView.getTag();
        boolean processed = true;
        String content = chatRow.content;
        int messageType = chatRow.messageType;

        // Created on the first menu action and reused for later ones.
        if (contextMenuHandler == null)
            contextMenuHandler = new MessageActions(this);

        switch (menuItem.getItemId()){
            case R.id.window_chat_contextmenu_show:{
                contextMenuHandler.openContent(content, messageType);
                break;
            }

            case R.id.window_chat_contextmenu_copy_text:{
                contextMenuHandler.copyToClipboard(content, messageType);
                break;
            }

            case R.id.window_chat_contextmenu_resend:{
                contextMenuHandler.resend(content, messageType);
                break;
            }

            case R.id.window_chat_contextmenu_forward:{
                contextMenuHandler.noOpWithText(content, messageType);
                break;
            }

            case R.id.window_chat_contextmenu_delete:{
                contextMenuHandler.deleteMessage("" + info.id);
                break;
            }

            case R.id.window_chat_contextmenu_share:{
                contextMenuHandler.share(content, messageType);
                break;
            }

            case R.id.window_chat_contextmenu_translate:{
                contextMenuHandler.noOpWithId(content, messageType);
                break;
            }

            case R.id.window_chat_contextmenu_search_web:{
                contextMenuHandler.webSearch(content, messageType);
                break;
            }

            // Unknown items go to the base class, and its return value is passed back.
            default:
                processed = super.onContextItemSelected(menuItem);
                break;
        }

        return processed;
    }


    /**
     * Gönder butonu için dinleyici oluşturur.
     */
    private View.OnClickListener createSendListener(){
        return new ChatSendListener(ChatActivity.this);
    }


    /**
     * Mesajın içeriğini gönderir.
     */
    final void sendMessage(){
        // Only a non-empty field is sent. A field of nothing but spaces still passes this check
        // and is then trimmed by sendText.
        if (this.messageInput.getText().length() >= 1)
            sendText(this.messageInput.getText().toString());
    }


    /**
     * Mesaj kutusunu temizler ve verilen metni gönderir.
     */
    public void sendText(String msg){
        // The field is cleared before sending, and the message is trimmed, so leading and trailing
        // whitespace never goes out.
        messageInput.setText(null);
        setSendButtonState(false);
        enqueueMessage(msg.trim(), 0);
    }


    /**
     * Mesajlaşma penceresini son mesaja kaydırır.
     */
    public void scrollToBottom(){
        // Posted to the list's message queue, so the scroll runs on the UI thread after any work
        // already queued there.
        messageList.post(new ChatScrollToBottomTask(this));
    }


    /**
     * Mesajı gönderir.
     */
    public void enqueueMessage(String message, int msgType){
        // Goes straight to the shared message service with this chat's jid. msgType is whatever
        // code the caller gives: 0 from sendText, or the request code or MIME-derived type from
        // onActivityResult.
        MyApplication.messageService.sendMessage(this.jid, message, msgType);
    }


    void syncRoster(){
        // Saves a contact built from the image URL, the title and the jid read in onCreate, keyed
        // by jid.
        ChatContactStore.saveContact(getContentResolver(), ChatContactStore.createContact(profileImageUrl, chatTitle, jid), jid);
    }


    public void markAsRead(int rowId, String packetId){
        // Posted through runOnUiThread, so callers on any thread can mark a row as read.
        runOnUiThread(new MarkAsReadTask(this, rowId, packetId));
    }


    /**
     * Returns false so the key still reaches the text field, except for an Enter that sent the
     * message: that one is consumed, so no newline lands in the emptied field. Enter sends only on
     * key down, only when enterSendsMessage is set, and only when the text has a character other
     * than a space.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (TextUtils.isEmpty(messageInput.getText().toString().replace(" ", "")))
            return false;

        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) && settings.enterSendsMessage){
            sendMessage();
            return true;
        }

        return false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back closes an open emoji panel and is consumed. With the panel closed, Back and every
        // other key go to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.emoticonPanelShown)){
            handled = true;
            hideEmoticonPanel();
        }
        else
            return super.onKeyDown(keyCode, event);

        return handled;
    }


    @Override
    public void afterTextChanged(Editable editable) {
        String text = messageInput.getText().toString();
        int visibilityState = sendButton.getVisibility();
        // Text counts only when something other than spaces remains. The visibility checks keep
        // setSendButtonState from running when the button already matches the text.
        if ((text.length() >= 1) && (!TextUtils.isEmpty(text.replace(" ", "")))) {
            // The key listener is attached here on each non-blank change, so Enter-to-send takes
            // effect only after text has been typed.
            messageInput.setOnKeyListener(this);
            if (visibilityState != View.VISIBLE)
                setSendButtonState(true);
        }
        else
        if (visibilityState != View.GONE)
            setSendButtonState(false);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }


    public void showToast(int resId){
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        boolean handled = true;
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.window_chat_options_call) {
            if(!warnIfNotFriend()){
                showCallDialog();
            }
        } else if (itemId == R.id.window_chat_options_information) {
            openTwitterProfile(this, ChatActivity.this.jid);
        } else if (itemId == R.id.window_chat_options_block) {
            // The stored flag is written as the inverse of the current one, and then the local
            // copy is flipped, so onPrepareOptionsMenu shows matching titles without reloading the
            // contact.
            setBlocked(getContentResolver(), ChatActivity.this.jid, contact.blocked ? 0 : 1);
            contact.blocked = !contact.blocked;

            // The notice is shown only after blocking, not after unblocking.
            if(contact.blocked){
                com.gc.materialdesign.widgets.Dialog dialog = new com.gc.materialdesign.widgets.Dialog(ChatActivity.this, null, getString(R.string.engel_kaldirma_yontemi));
                dialog.setOnDismissListener(new ChatDismissListener(ChatActivity.this));
                dialog.show();
            }
        } else if (itemId == R.id.window_chat_options_close_notification) {
            setMuted(getContentResolver(), ChatActivity.this.jid, contact.muted ? 0 : 1);
            contact.muted = !contact.muted;
        } else if (itemId == R.id.window_chat_options_create_shortcuts) {
            loadAvatar(ChatActivity.this, ChatActivity.this.jid, ChatActivity.this.chatTitle, ChatActivity.this.profileImageUrl);
        } else if (itemId == R.id.window_chat_options_clear_chat) {
            deleteChatHistory(getContentResolver(), ChatActivity.this.jid);
        } else
            handled = super.onOptionsItemSelected(item);

        return handled;

    }


    void showCallDialog() {
        // The two choices are passed in array order, index 0 for voice and index 1 for video, to
        // CallChoiceListener.
        new AlertDialog.Builder(this).setItems(new String[] { getString(R.string.voice_call), getString(R.string.video_call) }, new CallChoiceListener(this)).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try
        {
            // Cancelled pickers are ignored. Each request code is also the message type passed to
            // enqueueMessage, except code 1, whose type comes from the file's MIME type. Any
            // exception in a branch shows the failure toast and sends nothing.
            if (resultCode == Activity.RESULT_OK){
                if (requestCode == 8){
                    enqueueMessage(new YoutubeMessage().setUrl(data.getStringExtra("url")).toJson(), 8);
                }

                else if (requestCode == 6){
                    enqueueMessage(new LocationMessage().setMapImagePath(data.getStringExtra("Image")).setAddress(data.getStringExtra("Address")).setCoordinates(data.getStringExtra("Location")).toJson(), 6);
                }

                else if (requestCode == 5){
                    String vcard = MediaHelper.readVcardFromUri(this, data.getData());
                    enqueueMessage(vcard, 5);
                }

                else if (4 == requestCode){
                    String audio = MediaHelper.copyAudioFromIntent(getApplicationContext(), data);
                    enqueueMessage(audio, 4);
                }

                else if (1 == requestCode){
                    PathInfo path = MediaHelper.resolveFileFromIntent(getApplicationContext(), data);
                    if(path == null)
                        showToast(R.string.uzgunuz_isleminizi_gerceklestiremedik);
                    else{
                        // The picker's MIME type is used when present; otherwise getMessageType
                        // derives one from the file extension.
                        int type = getMessageType(path.path, path.mimeType);
                        enqueueMessage(path.path, type);
                    }
                }

                else if(3 == requestCode){
                    // The capture result is read from a fixed file in the external cache and moved
                    // to a new .mp4 path under the sent video folder. That new path is what gets
                    // sent, with type 3.
                    String path = MediaHelper.newMediaFilePath("/Welrenex/Media/Welrenex Video/Sent", "mp4");
                    MediaHelper.renameFile(getExternalCacheDir() + "/tmp_video_capture", path);
                    enqueueMessage(path, requestCode);
                }

                else if(2 == requestCode){
                    // Same as the video branch, but a .jpg path under the sent image folder, sent
                    // with type 2.
                    String path = MediaHelper.newMediaFilePath("/Welrenex/Media/Welrenex Image/Sent", "jpg");
                    MediaHelper.renameFile(getExternalCacheDir() + "/tmp_image_capture", path);
                    enqueueMessage(path, requestCode);
                }
            }
        }
        catch (Exception e){
            showToast(R.string.uzgunuz_isleminizi_gerceklestiremedik);
        }
    }


    public String getMimeType(String path){
        if(path.endsWith(".au"))
            return "audio/*";
        else{
            String mimeType = null;
            String extension = MimeTypeMap.getFileExtensionFromUrl(path);
            if (extension != null)
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            return mimeType;
        }
    }


    /**
     * Matches by substring of the MIME type: image gives 2, video gives 3, audio gives 4, and
     * anything else gives 0. Example: a .mp4 file with no MIME type resolves to video/mp4 and so
     * to type 3, while application/pdf gives 0.
     */
    public int getMessageType(String path, String mimeType){
        if (mimeType == null)
            mimeType = getMimeType(path);

        if(mimeType.contains("image"))
            return 2;
        else if(mimeType.contains("video"))
            return 3;
        else if(mimeType.contains("audio"))
            return 4;
        else
            return 0;
    }


    public void checkVolume(){
        // The AudioManager is fetched on the first call and reused after that.
        if (audioManager == null)
            this.audioManager = ((AudioManager)getSystemService("audio"));

        // The toast appears when the music stream's volume is below 3.
        if(0x3 > audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
            showToast(R.string.ses_seviyeniz_dusuk);
    }


    /**
     * Yarım kalmış ve artık aktarılmayan mesajları başarısız olarak işaretler.
     */
    private void markUnsentMessages(){
        // Picks this chat's rows whose transfer never finished: percent is not 100 and not
        // negative. If the service has no active transfer for a row, it is marked failed: -2 for
        // type "3" and -1 for the rest. Negative values then keep the row out of later runs.
        // Nothing is marked while messageService is null.
        String[] projection = new String[]{ "msg_type", "from_me", "_id" };
        String selection = buildQuerySelection() + " and " + "percent" + " != " + 100 + " and " + "percent" + " not like '-%'";
        Cursor cursor = managedQuery(ChatProvider.CONTENT_URI, projection, selection, null, null);

        while (cursor.moveToNext()){
            int fromMe = cursor.getInt(cursor.getColumnIndexOrThrow("from_me"));
            String msgType = cursor.getString(cursor.getColumnIndexOrThrow("msg_type"));
            int messageId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

            // Each row is checked on its own, so rows the service still reports as active keep
            // their progress value.
            if ((MyApplication.messageService != null) && !MyApplication.messageService.isTransferActive("" + messageId, fromMe)){
                ContentValues contentValues = new ContentValues();
                String percent = (msgType.equals("3") ? "-2" : "-1");
                contentValues.put("percent", percent);
                getContentResolver().update(ChatProvider.CONTENT_URI, contentValues, "_id" + " = " + messageId, null);
            }
        }
    }


    public static void startChat(Context context, String jid, String username, String imgProfile, String message){
        Intent intent = buildChatIntent(jid, username, imgProfile, new Intent(context, ChatActivity.class));
        // The message extra is added only when it is non-null. initViews then prefills the input
        // with it.
        if (message != null)
            intent.putExtra(EXTRA_MESSAGE, message);

        context.startActivity(intent);
    }


    public static Intent buildChatIntent(String jid, String username, String imgProfile, Intent intent){
        // A jid without an @ gets the fixed service domain appended; one that already has an @ is
        // used as given. readIntentData later lower-cases this data string to get jid.
        intent.setData(Uri.parse((jid.split("@").length == 1) ? (jid  + "@chatservice.example") : jid));
        intent.putExtra(ChatActivity.EXTRA_USERNAME, username);
        intent.putExtra(ChatActivity.EXTRA_IMGPROFILE, imgProfile);
        return intent;
    }


    public static void deleteChatHistory(ContentResolver resolver, String jid){
        // Deletes every row for the jid, whatever its msg_type, with the jid passed as a bound
        // argument. The service is then asked to reload the chat if it is running.
        resolver.delete(ChatProvider.CONTENT_URI, "jid=?", new String[] { jid });
        if (MyApplication.messageService != null)
            MyApplication.messageService.refreshChat(jid);
    }


    public static void loadAvatar(Context context, String jid, String chatTitle, String imgProfile){
        // Asks TwitterHelper for the "original" image URL and decodes it as a bitmap. Glide loads
        // it asynchronously, so this returns at once, and AvatarLoadListener later receives the
        // bitmap together with the jid, title and image URL.
        Glide.with(context)
        .load(TwitterHelper.profileImageUrl(imgProfile, "original"))
                .asBitmap()
                .into(new AvatarLoadListener(context, jid, chatTitle, imgProfile));
    }


    public static void openTwitterProfile(Context context, String jid){
        // The user id is the part before the @ without its first character; for example, a jid of
        // u42@host gives 42. getPackageInfo throws when the Twitter app is not installed, and the
        // catch then falls back to the web profile link.
        String twitterUserId = jid.split("@")[0].substring(1);
        Intent intent;

        try{
            context.getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent("android.intent.action.VIEW", Uri.parse("twitter://user?user_id=" + twitterUserId));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        catch (Exception e){
            intent = new Intent("android.intent.action.VIEW", Uri.parse("https://twitter.com/intent/user?user_id=" + twitterUserId));
        }

        context.startActivity(intent);
    }


    public static ChatOptions loadContact(Context context, String jid){
        String[] projection = new String[] { "alias",
                "screen_name", "is_friend", "mute",
                "block" };

        Cursor cursor = context.getContentResolver().query(RosterProvider.CONTENT_URI, projection,
                "jid = ?", new String[] { jid }, null);

        ChatOptions contact = null;
        // Returns null when no roster row has this jid. Each flag is true only when its column
        // holds exactly 1, and any other value reads as false.
        if (cursor.moveToNext()){
            contact = new ChatOptions();
            contact.blocked = cursor.getInt(cursor.getColumnIndex("block")) == 1;
            contact.muted = cursor.getInt(cursor.getColumnIndex("mute")) == 1;
            contact.friend = cursor.getInt(cursor.getColumnIndex("is_friend")) == 1;
            contact.alias = cursor.getString(cursor.getColumnIndex("alias"));
            contact.screenName = cursor.getString(cursor.getColumnIndex("screen_name"));
        }
        cursor.close();

        return contact;
    }


    public static void setBlocked(ContentResolver resolver, String jid, int blocked){
        ContentValues values = new ContentValues();
        // Stores the value exactly as given. onOptionsItemSelected passes 1 to block and 0 to
        // unblock, the inverse of the current flag.
        values.put("block", blocked);
        ChatContactStore.updateContact(resolver, values, jid);
    }


    public static void setMuted(ContentResolver resolver, String jid, int muted){
        ContentValues values = new ContentValues();
        // Stores the value exactly as given. onOptionsItemSelected passes 1 to mute and 0 to
        // unmute, the inverse of the current flag.
        values.put("mute", muted);
        ChatContactStore.updateContact(resolver, values, jid);
    }


    /**
     * Counts unread incoming rows (from_me = 0 and read = 0) among the shared types.
     */
    public static boolean hasUnreadFromContact(ContentResolver resolver, String jid){
        Cursor cursor = resolver.query(ChatProvider.CONTENT_URI, new String[] { "_id" }, "jid"
                + " = ? and " + "from_me" + " = 0 and " + "read" + " = 0 and " + ChatActivity.getMsgTypeFilter(), new String[] { jid }, null);
        // Any matching row makes the result true. Type 11 rows, which the chat screen does list,
        // are not counted because the shared filter leaves that type out.
        boolean unread = cursor.getCount() != 0;
        cursor.close();
        return unread;
    }

}
