/*
 * Runs one chat conversation on the RongIMClient messaging library, in one of three modes chosen
 * by the sessionId extra: private, group, or a read-only system feed. The history is held in
 * messageArr, loaded from and rewritten to a JSON cache file kept per login and per peer, and
 * shown through ChatMessageAdapter; a broadcast receiver appends incoming messages to the same
 * list. Outgoing text, image, voice, video, coupon and gratuity messages are built by
 * sendMessageRunnable on a background HandlerThread. The send callbacks pass through saveMessage
 * into the main-thread handler mHandlers, which updates the list and saves the cache. A paged
 * emoji panel, an attachment shortcut grid, voice playback that moves on through unread clips, and
 * several sub-screens that return results complete the screen.
 */
package com.obvanor.sns.ui.chat;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.commu.net.AttachElement;
import com.bravobex.studio.commu.net.RequestTask;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.photos.PhotoBean;
import com.bravobex.studio.ui.photos.PhotoMultipleActivity;
import com.bravobex.studio.ui.view.UnScrollGridView;
import com.bravobex.studio.utils.DateUtil;
import com.bravobex.studio.utils.PermissionUtil;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.ChatGratuityMessage;
import com.obvanor.sns.elements.ChatIntegralMessage;
import com.obvanor.sns.elements.ChatVideoMessage;
import com.obvanor.sns.elements.CouponElement;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.elements.LeadElement;
import com.obvanor.sns.elements.MessageChatElement;
import com.obvanor.sns.elements.MessageUserElement;
import com.obvanor.sns.elements.VoiceNoReadMessage;
import com.obvanor.sns.global.DBaseConst;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.response.ThumbResponse;
import com.obvanor.sns.sqlite.SqLiteBlackUserObject;
import com.obvanor.sns.sqlite.SqLiteFriendsObject;
import com.obvanor.sns.sqlite.SqLiteGroupObject;
import com.obvanor.sns.sqlite.SqLiteIntegralObject;
import com.obvanor.sns.sqlite.SqLiteNearMsgObject;
import com.obvanor.sns.sqlite.SqLiteUnReadObject;
import com.obvanor.sns.ui.adapter.ChatMessageAdapter;
import com.obvanor.sns.ui.adapter.FaceGVAdapter;
import com.obvanor.sns.ui.adapter.FaceVPAdapter;
import com.obvanor.sns.ui.adapter.GridLeadAdapter;
import com.obvanor.sns.ui.adapter.ShareAdapter;
import com.obvanor.sns.ui.home.RecentlyChatMessageActivity;
import com.obvanor.sns.ui.image.ImagePagerActivity;
import com.obvanor.sns.ui.media.MediaPlayerActivity;
import com.obvanor.sns.ui.media.MediaRecorderActivity;
import com.obvanor.sns.ui.ucenter.ipublish.CouponRulesActivity;
import com.obvanor.sns.ui.ucenter.ipublish.InfoFlowShangActivity;
import com.obvanor.sns.utils.BitmapUtil;
import com.obvanor.sns.utils.ShareUtils;
import com.obvanor.sns.vocie.AudioRecorderButton;
import com.obvanor.sns.vocie.MediaManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatingActivity extends SNavigationActivity {
    /**
     * The peer or group being chatted with. onCreate replaces this default with the instance
     * stored in Session under "chatEl"; its userId is the target of every send and also names the
     * cache directory used by readFile and saveFile.
     */
    private MessageUserElement chatEl = new MessageUserElement();
    private ArrayList<LeadElement> leadArr = new ArrayList<LeadElement>();
    /**
     * Avatar overrides keyed by userMessageId. They are filled only for group sessions, so cached
     * group messages show each member's current avatar instead of the one saved with the message.
     */
    private HashMap<String, String> friendsImgHash = new HashMap<String, String>();
    private ListView messageList;
    private ChatMessageAdapter messageAdapter;
    private EditText messageEdt;
    private TextView sendBtn;
    private Button leadImg;
    private Button leftImg;
    private View faceView;
    private View leadView;
    private View messageView;
    private AudioRecorderButton btn_speak;
    private UnScrollGridView grid;//引导view
    private InputMethodManager imm;
    /**
     * Selects the conversation mode: 200 or 4369 give a private chat, 100 a group chat, and 333 a
     * feed whose input bar and settings button are hidden. The value is -1 when the extra is
     * missing, which leaves the screen titled and typed by none of these branches.
     */
    private int sessionId;
    /**
     * The in-memory history in display order. It is the list serialized by getMessageJson into the
     * cache file, and its positions are the indexes used by the click handlers, the long-press
     * popup and voiceMsgArr.
     */
    private ArrayList<MessageChatElement> messageArr = new ArrayList<MessageChatElement>();
    /**
     * Extra messages read from the integral table for this peer; registerComponent appends copies
     * of them to the history once.
     */
    private ArrayList<MessageChatElement> integralMessage = new ArrayList<MessageChatElement>();
    /**
     * Messages handed over through Session under "newMessage"; registerComponent appends copies of
     * them to the history on creation.
     */
    private ArrayList<MessageChatElement> newMessage = new ArrayList<MessageChatElement>();
    /**
     * Image sources in the order the images appear in the history. The list is handed to
     * ImagePagerActivity, so a tapped image's index in this list is its page number.
     */
    private ArrayList<String> imgMsgArr = new ArrayList<String>();
    /**
     * Unread voice clips paired with their positions in messageArr, in the order they were found.
     * Playback completion uses this list to chain from one unread clip to the next.
     */
    private ArrayList<VoiceNoReadMessage> voiceMsgArr = new ArrayList<VoiceNoReadMessage>();
    /**
     * Handler on the "SendMessage" HandlerThread. Every sendMessageRunnable is queued here, so
     * sends run one at a time, in post order, off the main thread; onDestroy quits its looper.
     */
    private Handler mWorkHandler;
    /**
     * Source and thumbnail JPEGs rebuilt by setImgMessage; each call overwrites the same two cache
     * files. tempFile is read when a result with request code 199 arrives.
     */
    private File imageFileSource, imageFileThumb,tempFile;
    private String localImagePath,localVideoPath,VideoURL,VideoImageURL;
    /**
     * Set only for private and group sessions, and passed to every RongIMClient send.
     */
    private Conversation.ConversationType type;
    private String dateTime;
    private ReceiveBroadCast receiveBroadCast;
    private SNSApplication app;
    private List<String> staticFacesList;
    /**
     * The face grid has 6 columns by 4 rows, or 24 cells. Each page shows 23 faces and uses the
     * last cell for the delete key.
     */
    private int columns = 6;
    private int rows = 4;
    private List<View> views = new ArrayList<View>();
    private LinearLayout mDotsLayout;
    private ViewPager mViewPager;
    private String messageAlStr = "";
    /**
     * Input mode toggled by changeMessage: 0 shows the text field, 1 shows the hold-to-talk
     * recorder button.
     */
    private int messType = 0;
    /**
     * isPlay and playIndex track the clip now playing, so a second tap on the same row pauses it
     * instead of restarting it.
     */
    private boolean isPlay = false;
    private int playIndex = -1;
    /**
     * typeStr is "private", "group" or empty, and becomes the first field of every message extra.
     * gratuityNum holds the amount returned by the gratuity screen.
     */
    private String typeStr = "", gratuityNum;
    /**
     * Allows one resend at a time. It is set when a failed message is tapped and cleared at the
     * end of saveMessage.
     */
    private boolean isSendTry = false;
    private AudioManager audioManager = null;
    private CouponElement mCouponEl = new CouponElement();
    ClipboardManager clipboard;
    private PopupWindow selectPop;
    /**
     * Row chosen by the last long press, read by the copy, relay and delete popup buttons. Because
     * the field is static, all instances of the activity share it.
     */
    private static int position = -1;
    /**
     * Offsets of '@' characters that have already opened the member picker, so the same '@' does
     * not open it twice.
     */
    private HashMap<Integer, Integer> indexHash = new HashMap<Integer, Integer>();
    /**
     * timeDistance and voiceName hold the last recording's length in seconds and its file path.
     * They are set before a voice send is queued and read again by saveMessage.
     */
    private long timeDistance;
    private String voiceName;
    /**
     * isFirst limits the jump to the newest message to the first resume. isClose records that the
     * hint dialog was acknowledged. isSend blocks the Send button from queuing a new text message
     * while a send is in progress; saveMessage clears it.
     */
    private boolean isFirst = true, isClose = false, isSend = false;
    /**
     * Created on the main thread, so every case here runs on the UI thread. The worker thread and
     * the send callbacks post results here instead of touching views directly.
     */
    private Handler mHandlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Appends a finished send to the history, clears the input field and scrolls to
                // the newest row.
                case 0://消息添加
                    MessageChatElement chatElement = (MessageChatElement) msg.obj;
                    messageArr.add(chatElement);
                    messageEdt.setText("");
                    messageAdapter.setDataSource(messageArr);
                    messageList.setSelection(messageList.getCount() - 1);
                    break;
                // Refreshes the list after the resend path has removed the failed copies of a
                // message.
                case 1://消息重发
                    messageAdapter.setDataSource(messageArr);
                    break;
                // Resets the playing indicator on the row whose index is carried in msg.obj.
                case 2://停止播放音乐
                    messageAdapter.updateItemView(false, (int) msg.obj, messageList);
                    break;
                // Shows a picked image at once, before the upload finishes. The element goes to
                // the adapter only; the stored record is added later through case 0 when
                // saveMessage runs.
                case 3://拍照片展示
                    messageList.setVisibility(View.GONE);//去掉顶部滚回顶端问题
                    MessageChatElement imageMessage = (MessageChatElement) msg.obj;
                    messageAdapter.addItems(imageMessage);
                    messageList.setVisibility(View.VISIBLE);
                    messageList.setSelection(messageList.getCount() - 1);
                    break;
            }
            // Runs after every case, so the cache file always reflects messageArr after each UI
            // update.
            saveFile(getMessageJson(messageArr));//存储缓存数据
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackgroundDrawable(R.color.color9);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        app = (SNSApplication) getApplication();
        // Defaults to -1 when the launching intent carries no sessionId.
        sessionId = getIntent().getIntExtra("sessionId", -1);
        setContentView(R.layout.screen_message_chat);
        //设置头布局
        registerHeadComponent();
        getRightImg().setImageResource(R.drawable.right_setting_selector);
        // Must run before initInterface, readFile and registerComponent, all of which read chatEl.
        chatEl = (MessageUserElement) Session.getSession().get("chatEl");
        // Assigned from Session without a check; registerComponent later reads its size.
        newMessage = (ArrayList<MessageChatElement>) Session.getSession().get("newMessage");
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        //状态着色
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintColor(Color.parseColor("#ff3e3e3e"));
        initInterface();
        // The order matters: the face list must exist before registerComponent builds the face
        // pager, and messageAlStr must be read before registerComponent parses it.
        initStaticFaces();
        messageAlStr = readFile();
        //初始化分享交友
        ShareUtils.initShareMessage(app, this, "http://www.share.example/showMeServer/h5/box.html", "http://www.share.example/media/toolImages/7see_logo.png", "7see", "我在7see打开宝箱获得了好多金币，你也快来吧", 2);
        registerComponent();
    }

    @Override
    protected void onRightAction() {
        // The settings screens read the conversation from Session, so it is stored before they are
        // launched.
        Session.getSession().put("chatEl", chatEl);
        // Private sessions open ChatSettingActivity with request 101, group sessions open
        // GroupChatSettingActivity with request 100; onActivityResult handles both codes the same
        // way.
        if (sessionId == 200 || sessionId == 4369) {
            Intent intent = new Intent(this, ChatSettingActivity.class);
            startActivityForResult(intent, 101);
        } else if (sessionId == 100) {
            Intent intent = new Intent(this, GroupChatSettingActivity.class);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MediaManager.resume();
        // A rename done on the group settings screen arrives through Session. It is cleared right
        // away so it applies only once.
        String newName = (String) Session.getSession().get("newGroupName");
        Session.getSession().put("newGroupName", null);
        if (!StringTools.isNull(newName)) {
            chatEl.nickName = newName;
            setHeadTitle(newName);
        }
        // The history is reread from the cache on every resume, so changes written by other
        // screens, such as a cleared history, show up here.
        messageAlStr = readFile();
        getMessageArr(messageAlStr);
        messageAdapter.setDataSource(messageArr);
        // Only the first resume jumps to the newest row, and only when there are more than 3 rows;
        // later resumes keep the user's scroll position.
        if (isFirst) {
            isFirst = false;
            if (messageList.getCount() > 3) {
                messageList.setSelection(messageList.getCount() - 1);
            }
        }
        if (sessionId == 100) {
            String count = SqLiteGroupObject.getInstance(this, 1).getGroupCount(chatEl.userId);
            // A group name containing the '、' separator is shown as the generic group title.
            // Either way the member count is appended when known: for example a count of "5" gives
            // the generic title followed by "(5)".
            if (chatEl.nickName.matches(".*、.*")) {
                if (StringTools.isNull(count)) {
                    setHeadTitle("群聊");
                } else {
                    setHeadTitle("群聊" + "(" + count + ")");
                }
            } else {
                if (StringTools.isNull(count)) {
                    setHeadTitle(chatEl.nickName);
                } else {
                    setHeadTitle(chatEl.nickName + "(" + count + ")");
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediaManager.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiveBroadCast != null) {
            unregisterReceiver(receiveBroadCast);
        }
        // Saves the history one last time before the screen goes away.
        saveFile(getMessageJson(messageArr));
        // Resets this peer's recent-chat counter and deletes its unread record, since the
        // conversation has been viewed.
        SqLiteNearMsgObject.getInstance(this, 1).updateCountNM(chatEl.userId);
        SqLiteUnReadObject.getInstance(this, 1).deleteUnRead(chatEl.userId);
        // Voice playback through the earpiece switches the audio mode to in-call, so it is set
        // back to normal here.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        MediaManager.release();
        // Stops the send worker thread; any sends still queued are dropped.
        mWorkHandler.getLooper().quit();
    }

    private void initInterface() {
        // Private sessions get the PRIVATE type and the peer's name as title; group sessions also
        // load the friends' avatar map used by getMessageArr.
        if (sessionId == 200 || sessionId == 4369) {
            getRightPanel().setVisibility(View.VISIBLE);
            type = Conversation.ConversationType.PRIVATE;
            setHeadTitle(chatEl.nickName);
            typeStr = "private";
        } else if (sessionId == 100) {
            friendsImgHash = SqLiteFriendsObject.getInstance(this, 1).selectFriendImgs();
            String count = SqLiteGroupObject.getInstance(this, 1).getGroupCount(chatEl.userId);
            getRightPanel().setVisibility(View.VISIBLE);
            type = Conversation.ConversationType.GROUP;
            if (chatEl.nickName.matches(".*、.*")) {
                if (StringTools.isNull(count)) {
                    setHeadTitle("群聊");
                } else {
                    setHeadTitle("群聊" + "(" + count + ")");
                }
            } else {
                if (StringTools.isNull(count)) {
                    setHeadTitle(chatEl.nickName);
                } else {
                    setHeadTitle(chatEl.nickName + "(" + count + ")");
                }
            }
            typeStr = "group";
        } else if (sessionId == 333) {
            setHeadTitle("系统消息");
        }
        getHeadBlock().setVisibility(View.GONE);
    }

    private void registerComponent() {
        // Extra messages stored for this peer, appended to the history further down.
        integralMessage = SqLiteIntegralObject.getInstance(this, 1).selectIntegralMessage(chatEl.userId);
        //消除最新信息的Item
        SqLiteNearMsgObject.getInstance(this, 1).updateCountNM(chatEl.userId);
        // Listens for the "message" action; ReceiveBroadCast adds incoming messages for this peer
        // to the list while the screen is open.
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("message");
        registerReceiver(receiveBroadCast, filter);
        // The thread's looper backs mWorkHandler and is quit in onDestroy.
        HandlerThread mHandlerThread = new HandlerThread("SendMessage");
        mHandlerThread.start();
        mWorkHandler = new Handler(mHandlerThread.getLooper());
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //复制等按钮点击框
        View selectView = getLayoutInflater().inflate(R.layout.popupwindow_edit1, null);
        selectPop = new PopupWindow(selectView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        selectPop.setOutsideTouchable(true);
        selectPop.setBackgroundDrawable(new BitmapDrawable());
        selectView.findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies only the message text, which is why the copy button is shown for text
                // rows only.
                clipboard.setText(messageArr.get(position).message);
                showToast("已复制");
                selectPop.dismiss();
            }
        });
        selectView.findViewById(R.id.tv_relay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatingActivity.this, RecentlyChatMessageActivity.class);
                Bundle bundle = new Bundle();
                // The whole element is passed as a serializable extra to the relay screen.
                bundle.putSerializable("msg", messageArr.get(position));
                intent.putExtras(bundle);
                selectPop.dismiss();
                startActivity(intent);
            }
        });
        selectView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the row, rewrites the cache and refreshes the list, so the deletion
                // survives the next reload.
                messageArr.remove(position);
                saveFile(getMessageJson(messageArr));
                messageAdapter.setDataSource(messageArr);
                selectPop.dismiss();
            }
        });
        messageList = (ListView) findViewById(R.id.chat_message_list);
        messageList.setOnItemClickListener(messageListOnItemClickListener);
        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                // Text rows (type 0) show all actions. Image (1) and video (3) rows hide copy.
                // Voice (2) and type 5 rows show nothing. Every long press returns true, so it
                // never turns into a click.
                switch (messageArr.get(pos).messageType) {
                    case 0:
                        selectView.findViewById(R.id.tv_copy).setVisibility(View.VISIBLE);
                        selectView.findViewById(R.id.v_copy).setVisibility(View.VISIBLE);
                        selectPop.showAtLocation(view, Gravity.CENTER, 0, 0);
                        position = pos;
                        break;
                    case 1:
                        selectView.findViewById(R.id.tv_copy).setVisibility(View.GONE);
                        selectView.findViewById(R.id.v_copy).setVisibility(View.GONE);
                        selectPop.showAtLocation(view, Gravity.CENTER, 0, 0);
                        position = pos;
                        break;
                    case 2:
                        break;
                    case 3:
                        selectView.findViewById(R.id.tv_copy).setVisibility(View.GONE);
                        selectView.findViewById(R.id.v_copy).setVisibility(View.GONE);
                        selectPop.showAtLocation(view, Gravity.CENTER, 0, 0);
                        position = pos;
                        break;
                    case 5:
                        break;
                }
                return true;
            }
        });
        // The adapter is created before the history is loaded. getMessageArr fills messageArr, and
        // setDataSource in onResume hands it to the adapter.
        messageAdapter = new ChatMessageAdapter(this, app.getUser_2(), userIconListener, mWidth);
        // Nothing is parsed when the cache is empty or missing.
        if (!StringTools.isNull(messageAlStr)) {
            getMessageArr(messageAlStr);
        }
        if (integralMessage.size() > 0) {
            for (MessageChatElement el : integralMessage) {
                // Each extra message is added as a new element with its last two constructor
                // arguments fixed to 0 and 1. Image entries also register their source for the
                // image viewer.
                messageArr.add(new MessageChatElement(el.userId, el.userMessageId, el.userNickName, el.userImg, el.message, el.messageImg, el.dateTime, el.lastTime, el.messageType, el.enlargeImage, el.duration, 0, 1));
                if (el.messageType == 1) {
                    initImgMsg(el);
                } else if (el.messageType == 2 && el.isRead == 0) {
                    int position = messageArr.indexOf(el);
                    voiceMsgArr.add(new VoiceNoReadMessage(position, el.message));
                }
            }
            // The history with the appended messages is written back at once, so a later reload
            // from the cache still contains them.
            saveFile(getMessageJson(messageArr));
        }
        if (newMessage.size() > 0) {
            for (MessageChatElement el : newMessage) {
                messageArr.add(new MessageChatElement(el.userId, el.userMessageId, el.userNickName, el.userImg, el.message, el.messageImg, el.dateTime, el.lastTime, el.messageType, el.enlargeImage, el.duration, 0, 1));
                if (el.messageType == 1) {
                    initImgMsg(el);
                } else if (el.messageType == 2 && el.isRead == 0) {
                    int position = messageArr.indexOf(el);
                    voiceMsgArr.add(new VoiceNoReadMessage(position, el.message));
                }
            }
            saveFile(getMessageJson(messageArr));
        }
        // Attached only after the history has been assembled.
        messageList.setAdapter(messageAdapter);
        // Long press on the input opens this paste popup instead of the system text menu.
        View pasteView = getLayoutInflater().inflate(R.layout.popupwindow_paste, null);
        final PopupWindow pastePop = new PopupWindow(pasteView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pasteView.findViewById(R.id.tv_paste).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence clipText = clipboard.getText();
                // The pasted text goes through handler, so face tokens copied from a message show
                // up as images at the cursor.
                if (clipText != null) {
                    (messageEdt.getText()).insert(Selection.getSelectionEnd(messageEdt.getText()), handler(clipText.toString()));
                }
                pastePop.dismiss();
            }
        });
        messageEdt = (EditText) findViewById(R.id.chat_message_msg_edt);
        messageEdt.setOnClickListener(myClickListener);
        messageEdt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Shown just below the field, moved down by 30 dp minus the field's top offset.
                pastePop.showAsDropDown(v, 0, BitmapUtil.dip2px(ChatingActivity.this, 30f) - messageEdt.getTop());
                return true;
            }
        });
        sendBtn = (TextView) findViewById(R.id.chat_message_send);
        sendBtn.setOnClickListener(myClickListener);
        leadImg = (Button) findViewById(R.id.chat_message_send_img);
        leadImg.setOnClickListener(myClickListener);
        messageEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // A non-empty field swaps the attachment button for the Send button; emptying the
                // field swaps them back and forgets all handled '@' positions.
                if (!StringTools.isNull(messageEdt.getText().toString())) {
                    sendBtn.setVisibility(View.VISIBLE);
                    leadImg.setVisibility(View.GONE);
                    // Only in group chats, each new '@' opens the member picker once. For example,
                    // typing "hi @" records offset 3; further typing keeps the last '@' at 3, so
                    // the picker does not open again until another '@' is typed.
                    if (typeStr.equals("group") && arg0.toString().matches(".*@.*")) {
                        int index = arg0.toString().lastIndexOf("@");
                        if (!indexHash.containsKey(index)) {
                            indexHash.put(index, index);
                            Intent intent = new Intent(ChatingActivity.this, CallUserActivity.class);
                            intent.putExtra("groupId", chatEl.userId);
                            startActivityForResult(intent, 376);
                        }
                    }
                } else {
                    indexHash.clear();
                    sendBtn.setVisibility(View.GONE);
                    leadImg.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        leftImg = (Button) findViewById(R.id.chat_message_left_img);
        leftImg.setOnClickListener(myClickListener);
        Button faceBtn = (Button) findViewById(R.id.chat_message_face_img);
        faceBtn.setOnClickListener(myClickListener);
        faceView = findViewById(R.id.chat_message_face_layout);
        leadView = findViewById(R.id.chat_message_lead_layout);
        messageView = findViewById(R.id.chat_message_msg_view);
        btn_speak = (AudioRecorderButton) findViewById(R.id.btn_speak);
        btn_speak.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
            @Override
            public void onFinish(long seconds, String filePath) {
                // The recorder callback stores length and path in fields first, because
                // sendMessageRunnable(2) and saveMessage read them from there.
                timeDistance = seconds;
                voiceName = filePath;
                mWorkHandler.post(new sendMessageRunnable(2));
            }
        });
        /**
         * 表情面板
         */
        mViewPager = (ViewPager) findViewById(R.id.face_viewpager);
        mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);
        mViewPager.setOnPageChangeListener(new PageChange());
        // Builds the face pages and their dot indicators from staticFacesList.
        InitViewPager();
        /**
         * 引导面板
         */
        grid = (UnScrollGridView) findViewById(R.id.chat_message_lead_gride);
        final GridLeadAdapter leadAdapter = new GridLeadAdapter(this);
        grid.setAdapter(leadAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Grid items: 0 picture, 1 short video, 2 gratuity, 3 coupon. Items 2 and 3 are
                // only added for private chats.
                if (arg2 == 0) { // 图片
                    // The picker allows one photo; the result comes back under request code 200.
                    leadView.setVisibility(View.GONE);
                    Intent intent = new Intent(ChatingActivity.this, PhotoMultipleActivity.class);
                    intent.putExtra("MAXSIZE", 1);
                    startActivityForResult(intent, 200);
                } else if (arg2 == 1) {//视频
                    leadView.setVisibility(View.GONE);
                    // When every permission is already granted the recorder starts right away;
                    // otherwise onRequestPermissionsResult starts it once the user grants both.
                    if (PermissionUtil.getInstance(ChatingActivity.this).requestPermission(new String[]{Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.CAMERA}, PermissionUtil.PERMISSION_REQUEST_CAMERA)) {
                        startActivityForResult(MediaRecorderActivity.class, 546);
                    }
                } else if (arg2 == 2) {//打赏
                    grid.setVisibility(View.GONE);
                    leadView.setVisibility(View.GONE);
                    grid.setVisibility(View.VISIBLE);
                    // The gratuity screen returns the chosen amount under request code 768.
                    Intent shangIntent = new Intent(ChatingActivity.this, InfoFlowShangActivity.class);
                    shangIntent.putExtra("headImgPreview", chatEl.userImg);
                    shangIntent.putExtra("dymicId", chatEl.userId);
                    shangIntent.putExtra("userId", chatEl.userId);
                    shangIntent.putExtra("auth", "chat");
                    shangIntent.putExtra("isAnonymous", "");
                    startActivityForResult(shangIntent, 768);
                } else if (arg2 == 3) {//赠送积分劵
                    leadView.setVisibility(View.GONE);
                    // The coupon picker answers with result code 392 and leaves the chosen coupon
                    // in Session under "sendCoupon".
                    Intent couponIntent = new Intent(ChatingActivity.this, ChooseCouponActivity.class);
                    couponIntent.putExtra("chatUserId", chatEl.userId);
                    startActivityForResult(couponIntent, 392);
                }
            }
        });
        // The grid order must match the index checks in the click listener above: photo 0, video
        // 1, then gratuity 2 and coupon 3 for private chats only.
        leadArr.add(new LeadElement("图片", R.mipmap.chat_lead_photo_icon));
        leadArr.add(new LeadElement("小视屏", R.mipmap.chat_lead_video_icon));
        if (typeStr.equals("private")) {
            leadArr.add(new LeadElement("打赏", R.mipmap.icon_send_gratuity));
            leadArr.add(new LeadElement("积分劵", R.mipmap.coupon_red_close));
        }
        leadAdapter.setDataSource(leadArr);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        findViewById(R.id.chat_message_send_gratuity).setOnClickListener(myClickListener);
        // The 333 feed hides the whole bottom bar and the settings button.
        if (sessionId == 333) {
            findViewById(R.id.chat_message_bottom_layout).setVisibility(View.GONE);
            getRightPanel().setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // For 4369 sessions the hint dialog appears every time the window gains focus, until the
        // user taps its button and isClose becomes true.
        if (hasFocus && sessionId == 4369) {
            if (!isClose) {
                showHintDialog();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.getInstance(this);
        // Handles the camera and microphone request made from the video shortcut; if either is
        // refused, the missing-permission dialog is shown instead.
        if (requestCode == PermissionUtil.PERMISSION_REQUEST_CAMERA) {
            if (PermissionUtil.getInstance(this).hasAllPermissionsGranted(grantResults)) {
                startActivityForResult(MediaRecorderActivity.class, 546);
            } else {
                PermissionUtil.getInstance(this).showMissingPermissionDialog("使用相机,使用麦克风");
            }
        }
    }

    /**
     * 滑动最底部
     */
    private void setSelection() {
        // Posted 100 ms later, so the jump to the last row happens after the visibility changes
        // made in the same click.
        messageEdt.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageList.setSelection(messageAdapter.getCount() - 1);
            }
        }, 100);
    }

    /**
     * 加载下一条语音播放
     *
     * @param voiceEL
     */
    private void loadNextVoice(VoiceNoReadMessage voiceEL) {
        // Finds the clip that just finished in voiceMsgArr and simulates a tap on the following
        // unread clip. getChildAt takes a position relative to the first visible row: for a target
        // at 12 with row 8 first on screen, child 4 is used.
        int index = voiceMsgArr.indexOf(voiceEL);
        messageList.performItemClick(messageList.getChildAt(voiceMsgArr.get(index + 1).position - messageList.getFirstVisiblePosition()), voiceMsgArr.get(index + 1).position, messageList.getItemIdAtPosition(voiceMsgArr.get(index + 1).position));
    }

    private AdapterView.OnItemClickListener messageListOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
            // The tapped element is looked up by adapter position in messageArr, so the adapter
            // and messageArr must stay in the same order.
            final MessageChatElement element = messageArr.get(position);
            // hideSoftInputFromWindow returns true when the keyboard was showing, so that first
            // tap only closes the keyboard. A tap while the face or attachment panel is open only
            // closes the panel.
            if (!imm.hideSoftInputFromWindow(messageEdt.getWindowToken(), 0)) {
                if (faceView.getVisibility() != View.VISIBLE && leadView.getVisibility() != View.VISIBLE) {
                    // A failed send (isSuccess -1) is resent instead of opened. isSendTry permits
                    // one resend at a time and saveMessage resets it.
                    if (element.isSuccess == -1) {
                        if (!isSendTry) {
                            isSendTry = true;
                            mWorkHandler.post(new sendMessageRunnable(4, element));
                        } else {
                            showToast("消息努力重发中，不要一直点啦");
                        }
                    } else {
                        //设置已经播放下标，点击以后把所有播放语音的消息设置为已播放
                        element.isRead = 1;
                        if (element.messageType == 1) {//图片点击
                            /**
                             * 大图显示
                             */
                            String imgResource;
                            // Picks the image source with the same rule as initImgMsg, so indexOf
                            // finds the same string in imgMsgArr and the viewer opens on the
                            // tapped image.
                            if (StringTools.isNull(element.enlargeImage)) {
                                imgResource = element.message;
                            } else if (element.enlargeImage.startsWith("file:")) {
                                imgResource = element.message;
                            } else {
                                imgResource = element.enlargeImage;
                            }
                            Intent intent = new Intent(ChatingActivity.this, ImagePagerActivity.class);
                            intent.putExtra("image_index", imgMsgArr.indexOf(imgResource));
                            Session.getSession().put("imgs", imgMsgArr);
                            startActivity(intent);
                        } else if (element.messageType == 2) {
                            // When the receiver-mode setting is "true", sound goes to the earpiece
                            // with the in-call audio mode; otherwise the speaker is used.
                            if (app.getValue(DBaseConst.RECEIVER_MODE).equals("true")) {
                                audioManager.setSpeakerphoneOn(false);//关闭扬声器，使用听筒
                                ChatingActivity.this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                                audioManager.setMode(AudioManager.MODE_IN_CALL);
                            } else {
                                audioManager.setSpeakerphoneOn(true);
                            }
                            //播放音乐之前 暂停上次的停留页面
                            if (playIndex != -1) {
                                messageAdapter.updateItemView(false, playIndex, messageList);
                            }
                            //将当前position设置播放 如果isPlay为false 则暂停 如果为true则播放
                            messageAdapter.updateItemView(true, position, messageList);
                            //相同消息所有状态为已播放
                            for (MessageChatElement message : messageArr) {
                                if (message.messageType == 2 && message.message.equals(element.message)) {
                                    message.isRead = 1;
                                }
                            }
                            // Tapping the clip that is playing pauses it; any other tap starts the
                            // tapped clip and makes it the current one.
                            if (isPlay && playIndex == position) {
                                MediaManager.pause();
                                isPlay = false;
                                messageAdapter.updateItemView(false, position, messageList);
                            } else {
                                playIndex = position;
                                isPlay = true;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Playback runs on a new thread, and its completion
                                        // callback reports back to the main thread through
                                        // mHandlers with what 2.
                                        MediaManager.playSound(element.message, new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mediaPlayer) {
                                                isPlay = false;
                                                Message message = new Message();
                                                message.obj = position;
                                                message.what = 2;
                                                mHandlers.sendMessage(message);
                                                // Continues only when the finished clip is in the
                                                // unread list and a later unread clip exists. With
                                                // unread clips at 4, 7 and 9, finishing 7 checks 8
                                                // <= 9 and plays 9; finishing 9 checks 10 <= 9 and
                                                // stops.
                                                for (int i = 0; i < voiceMsgArr.size(); i++) {
                                                    VoiceNoReadMessage voice = voiceMsgArr.get(i);
                                                    if (voice.position == position) {
                                                        if (position + 1 <= voiceMsgArr.get(voiceMsgArr.size() - 1).position) {
                                                            loadNextVoice(voice);
                                                        }
                                                    }
                                                }
                                                // Sets the audio mode back to normal after each clip
                                                // ends.
                                                audioManager.setMode(AudioManager.MODE_NORMAL);
                                            }
                                        });
                                    }
                                }).start();
                            }
                        } else if (element.messageType == 3) {
                            Intent intent = new Intent(ChatingActivity.this, MediaPlayerActivity.class);
                            System.out.println("---------------" + element.message + "-----------" + element.messageImg);
                            // Video rows store a server-relative path, so the media server host is
                            // put in front of it before playback.
                            intent.putExtra("mediaUrl", ConnectionManager.IMG_SERVER_HOST + element.message);
                            startActivity(intent);
                        } else if (element.messageType == 6) {
                            String messageStr;
                            // Gratuity rows put "您" in front of the text when the current user
                            // sent them, and the sender's nickname otherwise.
                            if (element.userId.equals(app.getUser_2().userId)) {
                                messageStr = "您" + element.message;
                            } else {
                                messageStr = element.userNickName + element.message;
                            }
                            Intent intent = new Intent(ChatingActivity.this, IntegralDetailsActivity.class);
                            intent.putExtra("showMessage", messageStr);
                            intent.putExtra("headImgPreview", element.userImg);
                            startActivity(intent);
                        } else if (element.messageType == 5) {//红包
                            // Coupon rows open the share dialog only when they were received, and
                            // only in private chats.
                            if (!element.userId.equals(app.getUser_2().userId)) {//抢的人不是本人
                                if (typeStr.equals("private")) {
                                    showShareDialog(element.message);
                                }
                            }
                        }
                    }
                } else {
                    hideInputPanel(messageEdt);
                    faceView.setVisibility(View.GONE);
                    leadView.setVisibility(View.GONE);
                }
            } else {
                hideInputPanel(messageEdt);
                faceView.setVisibility(View.GONE);
                leadView.setVisibility(View.GONE);
            }
        }
    };
    private View.OnClickListener userIconListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.item_message_left_img:
                case R.id.item_message_right_img:
                    if (sessionId != 333) {
                        MessageChatElement element = (MessageChatElement) view.getTag();
                        Log.d("test", element.userNickName + "----" + element.userMessageId + "----" + element.userId);
                        Intent intent = new Intent(ChatingActivity.this, UserInfoActivity.class);
                        // A numeric userId is used as the profile id; otherwise userMessageId is
                        // used. Group rows saved by saveMessage carry the group id in userId and
                        // the sender's id in userMessageId.
                        if (StringTools.isIntStr(element.userId)) {
                            intent.putExtra("userId", element.userId);
                        } else {
                            intent.putExtra("userId", element.userMessageId);
                        }
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * One send job, run on mWorkHandler's thread. The type selects the payload: 0 text, 1 image, 2
     * voice, 3 video, 4 resend of a stored element, 5 coupon, 6 gratuity. Each payload reads the
     * fields the caller filled in before posting.
     */
    private class sendMessageRunnable implements Runnable {
        private int messageType;
        private MessageChatElement messageChat;

        private sendMessageRunnable(int messageType) {
            this.messageType = messageType;
        }

        private sendMessageRunnable(int messageType, MessageChatElement messageChat) {
            this.messageType = messageType;
            this.messageChat = messageChat;
        }

        @Override
        public void run() {
            // Set before the send and cleared in saveMessage, so the Send button cannot queue
            // another text message in between.
            isSend = true;
            Calendar c = Calendar.getInstance();
            dateTime = DateUtil.toDateAndTimeStr(c);
            MessageChatElement lastMe = new MessageChatElement();
            String contentNear = "";
            // The previous row's time goes into the extra; an empty list leaves the default
            // element's value.
            if (messageAdapter.getCount() > 0) {
                lastMe = (MessageChatElement) messageAdapter.getItem(messageAdapter.getCount() - 1);
            }
            if (messageType == 0) {//文字
                contentNear = messageEdt.getText().toString();
                TextMessage textMessage = TextMessage.obtain(contentNear);
                // The extra is ten comma-joined fields: typeStr, own id, nickname, avatar, send
                // time, previous row's time, "android", peer id, peer nickname, peer avatar. For
                // example "private,12,Ann,a.png,T1,T0,android,34,Bob,b.png".
                textMessage.setExtra(typeStr + "," + app.getUser_2().userId + "," + app.getUser_2().nickName + "," + app.getUser_2().headImg + "," + dateTime + "," + lastMe.dateTime + ",android," + chatEl.userId + "," + chatEl.nickName + "," + chatEl.userImg);
                sendMessage(textMessage);
            } else if (messageType == 1) {//图片
                contentNear = "[图片]";
                // Needs imageFileThumb and imageFileSource to have been written by setImgMessage
                // before this job was posted.
                ImageMessage imgMsg = ImageMessage.obtain(Uri.fromFile(imageFileThumb), Uri.fromFile(imageFileSource));
                imgMsg.setExtra(typeStr + "," + app.getUser_2().userId + "," + app.getUser_2().nickName + "," + app.getUser_2().headImg + "," + dateTime + "," + lastMe.dateTime + ",android," + chatEl.userId + "," + chatEl.nickName + "," + chatEl.userImg);
                sendImageMessage(imgMsg);
            } else if (messageType == 2) {//语音
                contentNear = "[语音]";
                VoiceMessage vocMsg = VoiceMessage.obtain(Uri.fromFile(new File(voiceName)), (int) timeDistance);
                vocMsg.setExtra(typeStr + "," + app.getUser_2().userId + "," + app.getUser_2().nickName + "," + app.getUser_2().headImg + "," + dateTime + "," + lastMe.dateTime + ",android," + chatEl.userId + "," + chatEl.nickName + "," + chatEl.userImg);
                sendMessage(vocMsg);
            } else if (messageType == 3) {//视屏
                contentNear = "[视频]";
                ChatVideoMessage videoMessage = ChatVideoMessage.obtain(VideoURL, VideoImageURL);
                videoMessage.setExtra(typeStr + "," + app.getUser_2().userId + "," + app.getUser_2().nickName + "," + app.getUser_2().headImg + "," + dateTime + "," + lastMe.dateTime + ",android," + chatEl.userId + "," + chatEl.nickName + "," + chatEl.userImg);
                sendMessage(videoMessage);
            } else if (messageType == 4) {//消息重发
                // Removal of the failed copies runs on the main thread, because messageArr is also
                // changed there. Scanning backwards keeps the remaining indexes valid while
                // matching rows with the same text, type and sender are removed.
                mHandlers.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = messageArr.size() - 1; i >= 0; i--) {
                            MessageChatElement msg = messageArr.get(i);
                            if (msg.message.equals(messageChat.message) && msg.messageType == messageChat.messageType && msg.userId.equals(messageChat.userId)) {
                                messageArr.remove(i);
                                mHandlers.sendEmptyMessage(1);
                            }
                        }
                    }
                });
                if (messageChat.messageType == 0) {//发送文字
                    contentNear = messageChat.message;
                    TextMessage textMessage = TextMessage.obtain(contentNear);
                    textMessage.setExtra(typeStr + "," + app.getUser_2().userId + "," + app.getUser_2().nickName + "," + app.getUser_2().headImg + "," + dateTime + "," + lastMe.dateTime + ",android," + chatEl.userId + "," + chatEl.nickName + "," + chatEl.userImg);
                    sendMessage(textMessage);
                } else if (messageChat.messageType == 1) {//发送图片
                    contentNear = "[图片]";
                    // Rebuilds the cache files from the stored local path and shows a preview
                    // right away through what 3, as a fresh image pick does.
                    localImagePath = messageChat.message;
                    setImgMessage(localImagePath);
                    ImageMessage imgMsg = ImageMessage.obtain(Uri.fromFile(imageFileThumb), Uri.fromFile(imageFileSource));
                    imgMsg.setExtra(typeStr + "," + app.getUser_2().userId + "," + app.getUser_2().nickName + "," + app.getUser_2().headImg + "," + dateTime + "," + lastMe.dateTime + ",android," + chatEl.userId + "," + chatEl.nickName + "," + chatEl.userImg);
                    sendImageMessage(imgMsg);
                    MessageChatElement me = new MessageChatElement(app.getUser_2().userId, "", app.getUser_2().nickName, app.getUser_2().headImg, localImagePath, localImagePath, "", "", 1, "", "", 1, 0);
                    Message message = new Message();
                    message.what = 3;
                    message.obj = me;
                    mHandlers.sendMessage(message);
                } else if (messageChat.messageType == 2) {//发送语音
                    contentNear = "[语音]";
                    voiceName = messageChat.message.substring(7);
                    // The stored duration string is parsed back to seconds for both the saved row
                    // and the outgoing message.
                    timeDistance = Long.parseLong(messageChat.duration);
                    VoiceMessage vocMsg = VoiceMessage.obtain(Uri.parse(messageChat.message), Integer.valueOf(messageChat.duration));
                    vocMsg.setExtra(typeStr + "," + app.getUser_2().userId + "," + app.getUser_2().nickName + "," + app.getUser_2().headImg + "," + dateTime + "," + lastMe.dateTime + ",android," + chatEl.userId + "," + chatEl.nickName + "," + chatEl.userImg);
                    sendMessage(vocMsg);
                } else if (messageChat.messageType == 3) {//发送视屏
                    contentNear = "[视频]";
                    VideoURL = messageChat.message;
                    VideoImageURL = messageChat.messageImg;
                    ChatVideoMessage videoMessage = ChatVideoMessage.obtain(messageChat.message, messageChat.messageImg);
                    videoMessage.setExtra(typeStr + "," + app.getUser_2().userId + "," + app.getUser_2().nickName + "," + app.getUser_2().headImg + "," + dateTime + "," + lastMe.dateTime + ",android," + chatEl.userId + "," + chatEl.nickName + "," + chatEl.userImg);
                    sendMessage(videoMessage);
                }
            } else if (messageType == 5) {//红包
                contentNear = "[钥匙]";
                // Sends the coupon chosen on the coupon screen with the action "give" and its
                // value.
                ChatIntegralMessage integralMessage = ChatIntegralMessage.obtain(mCouponEl.mCouponExtStr, "give", mCouponEl.mCouponValue);
                integralMessage.setExtra(typeStr + "," + app.getUser_2().userId + "," + app.getUser_2().nickName + "," + app.getUser_2().headImg + "," + dateTime + "," + lastMe.dateTime + ",android," + chatEl.userId + "," + chatEl.nickName + "," + chatEl.userImg);
                sendMessage(integralMessage);
            } else if (messageType == 6) {//打赏
                contentNear = "[打赏]";
                ChatGratuityMessage gratuityMessage = ChatGratuityMessage.obtain(gratuityNum);
                gratuityMessage.setExtra(typeStr + "," + app.getUser_2().userId + "," + app.getUser_2().nickName + "," + app.getUser_2().headImg + "," + dateTime + "," + lastMe.dateTime + ",android," + chatEl.userId + "," + chatEl.nickName + "," + chatEl.userImg);
                sendMessage(gratuityMessage);
            }
            // Writes or updates the recent-chat entry; contentNear is the preview text, either the
            // text itself or a bracketed placeholder for media.
            MessageUserElement nearElement = new MessageUserElement(chatEl.userId, chatEl.userImg, chatEl.nickName, contentNear, typeStr, 0, "android", dateTime, 1);
            SqLiteNearMsgObject.getInstance(ChatingActivity.this, 1).insertNM(nearElement);
        }
    }

    private void sendMessage(MessageContent msg) {
        // With no client nothing is sent and neither callback runs.
        if (app.mRongIMClient != null) {
            app.mRongIMClient.sendMessage(type, chatEl.userId, msg, null, null, new RongIMClient.SendMessageCallback() {
                @Override
                public void onSuccess(Integer integer) {
                    // 101 marks a successful send and -1 a failed one; the list click handler
                    // checks for -1 to offer a resend.
                    saveMessage(msg, 101);
                }

                @Override
                public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                    saveMessage(msg, -1);
                    // The error toast depends on the stored blacklist relation with the peer:
                    // "doBlack" shows the blacklist message, anything else asks the user to log in
                    // again.
                    if (SqLiteBlackUserObject.getInstance(ChatingActivity.this, 1).getBlackUserRelation(chatEl.userId).equals("doBlack")) {
                        showToast("消息发送失败，您已被对方拉入黑名单");
                    } else {
                        showToast("消息发送失败，请重新登录后再试");
                    }
                }
            });
        }
    }

    private void sendImageMessage(ImageMessage msg) {
        if (app.mRongIMClient != null) {
            app.mRongIMClient.sendImageMessage(type, chatEl.userId, msg, "", "", new RongIMClient.SendImageMessageCallback() {
                @Override
                public void onAttached(io.rong.imlib.model.Message message) {
                    System.out.println("-------------保存数据库成功");
                }

                @Override
                public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                    System.out.println("-------------发送失败" + errorCode);
                    saveMessage(msg, -1);
                }

                @Override
                public void onSuccess(io.rong.imlib.model.Message message) {
                    System.out.println("-------------发送成功");
                    saveMessage(msg, 101);
                }

                @Override
                public void onProgress(io.rong.imlib.model.Message message, int i) {
                    System.out.println("--------------" + i);
                }
            });
        }
    }

    /**
     * 保存聊天信息
     *
     * @param msg
     */
    private void saveMessage(MessageContent msg, int isSuccess) {
        // Clears the send lock before the row is built, whatever the result of the send.
        isSend = false;
        Calendar c = Calendar.getInstance();
        dateTime = DateUtil.toDateAndTimeStr(c);
        MessageChatElement me = new MessageChatElement();
        if (msg instanceof TextMessage) {//文字
            TextMessage textMessage = (TextMessage) msg;
            // The previous row's time is copied into the new row; an empty list leaves it empty.
            if (messageAdapter.getCount() > 0) {
                MessageChatElement lastMe = (MessageChatElement) messageAdapter.getItem(messageAdapter.getCount() - 1);
                // In group chats text rows store the group id as userId and the sender's own id as
                // userMessageId; private rows store the own id in userId. typeStr values other
                // than these two leave me as an empty element.
                if (typeStr.equals("private")) {
                    me = new MessageChatElement(app.getUser_2().userId, "", app.getUser_2().nickName, app.getUser_2().headImg, textMessage.getContent(), "", DateUtil.toDateAndTimeStr(c), lastMe.dateTime, 0, "", "", 1, isSuccess);
                } else if (typeStr.equals("group")) {
                    me = new MessageChatElement(chatEl.userId, app.getUser_2().userId, app.getUser_2().nickName, app.getUser_2().headImg, textMessage.getContent(), "", DateUtil.toDateAndTimeStr(c), lastMe.dateTime, 0, "", "", 1, isSuccess);
                }
            } else {
                if (typeStr.equals("private")) {
                    me = new MessageChatElement(app.getUser_2().userId, "", app.getUser_2().nickName, app.getUser_2().headImg, textMessage.getContent(), "", DateUtil.toDateAndTimeStr(c), "", 0, "", "", 1, isSuccess);
                } else if (typeStr.equals("group")) {
                    me = new MessageChatElement(chatEl.userId, app.getUser_2().userId, app.getUser_2().nickName, app.getUser_2().headImg, textMessage.getContent(), "", DateUtil.toDateAndTimeStr(c), "", 0, "", "", 1, isSuccess);
                }
            }
        } else if (msg instanceof VoiceMessage) {//语音
            // Uses voiceName and timeDistance, the fields the voice send path filled in.
            File voiceFile = new File(voiceName);
            if (messageAdapter.getCount() > 0) {
                MessageChatElement lastMe = (MessageChatElement) messageAdapter.getItem(messageAdapter.getCount() - 1);
                me = new MessageChatElement(app.getUser_2().userId, "", app.getUser_2().nickName, app.getUser_2().headImg, Uri.fromFile(voiceFile).toString(), "", DateUtil.toDateAndTimeStr(c), lastMe.dateTime, 2, "", "" + (int) timeDistance, 1, isSuccess);
            } else {
                me = new MessageChatElement(app.getUser_2().userId, "", app.getUser_2().nickName, app.getUser_2().headImg, Uri.fromFile(voiceFile).toString(), "", DateUtil.toDateAndTimeStr(c), "", 2, "", "" + (int) timeDistance, 1, isSuccess);
            }
        } else if (msg instanceof ImageMessage) {//图片
            if (messageAdapter.getCount() > 0) {
                MessageChatElement lastMe = (MessageChatElement) messageAdapter.getItem(messageAdapter.getCount() - 1);
                me = new MessageChatElement(app.getUser_2().userId, "", app.getUser_2().nickName, app.getUser_2().headImg, localImagePath, "", DateUtil.toDateAndTimeStr(c), lastMe.dateTime, 1, "", "", 1, isSuccess);
            } else {
                me = new MessageChatElement(app.getUser_2().userId, "", app.getUser_2().nickName, app.getUser_2().headImg, localImagePath, "", DateUtil.toDateAndTimeStr(c), "", 1, "", "", 1, isSuccess);
            }
            // Registers the new image so the viewer can find it by index.
            imgMsgArr.add(me.message);
        } else if (msg instanceof ChatVideoMessage) {//视屏
            if (messageAdapter.getCount() > 0) {
                MessageChatElement lastMe = (MessageChatElement) messageAdapter.getItem(messageAdapter.getCount() - 1);
                me = new MessageChatElement(app.getUser_2().userId, "", app.getUser_2().nickName, app.getUser_2().headImg, VideoURL, VideoImageURL, DateUtil.toDateAndTimeStr(c), lastMe.dateTime, 3, "", "", 1, isSuccess);
            } else {
                me = new MessageChatElement(app.getUser_2().userId, "", app.getUser_2().nickName, app.getUser_2().headImg, VideoURL, VideoImageURL, DateUtil.toDateAndTimeStr(c), "", 3, "", "", 1, isSuccess);
            }
        } else if (msg instanceof ChatIntegralMessage) {
            if (messageAdapter.getCount() > 0) {
                MessageChatElement lastMe = (MessageChatElement) messageAdapter.getItem(messageAdapter.getCount() - 1);
                // Coupon rows store text built from the peer's nickname and the coupon's value,
                // type text and extra text.
                me = new MessageChatElement(app.getUser_2().userId, "", app.getUser_2().nickName, app.getUser_2().headImg, "赠与" + chatEl.nickName + "一份" + mCouponEl.mCouponValue + mCouponEl.mCouponTypeStr + mCouponEl.mCouponExtStr, "", DateUtil.toDateAndTimeStr(c), lastMe.dateTime, 5, "", "", 1, isSuccess);
            } else {
                me = new MessageChatElement(app.getUser_2().userId, "", app.getUser_2().nickName, app.getUser_2().headImg, "赠与" + chatEl.nickName + "一份" + mCouponEl.mCouponValue + mCouponEl.mCouponTypeStr + mCouponEl.mCouponExtStr, "", DateUtil.toDateAndTimeStr(c), "", 5, "", "", 1, isSuccess);
            }
        } else if (msg instanceof ChatGratuityMessage) {//打赏
            if (messageAdapter.getCount() > 0) {
                MessageChatElement lastMe = (MessageChatElement) messageAdapter.getItem(messageAdapter.getCount() - 1);
                me = new MessageChatElement(app.getUser_2().userId, "", app.getUser_2().nickName, app.getUser_2().headImg, "打赏给" + chatEl.nickName + gratuityNum + "金币", "", DateUtil.toDateAndTimeStr(c), lastMe.dateTime, 6, "", "", 1, isSuccess);
            } else {
                me = new MessageChatElement(app.getUser_2().userId, "", app.getUser_2().nickName, app.getUser_2().headImg, "打赏给" + chatEl.nickName + gratuityNum + "金币", "", DateUtil.toDateAndTimeStr(c), "", 6, "", "", 1, isSuccess);
            }
        }
        // The row is handed to the main thread (what 0), which appends it, clears the input and
        // saves the cache.
        Message message = new Message();
        message.obj = me;
        message.what = 0;
        mHandlers.sendMessage(message);
        // Re-enables tapping failed rows for resending.
        isSendTry = false;
    }

    /**
     * 关闭键盘
     */
    private void closeInput() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && getCurrentFocus() != null) {
            // Hides the keyboard for whichever view has focus; without a focused view nothing
            // happens.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Photo result: copying and thumbnailing run on a new thread because they do file and
        // bitmap work.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<PhotoBean> list = (ArrayList<PhotoBean>) data.getSerializableExtra("images");
                        PhotoBean image = list.get(0);
                        try {
                            FileHandler handler = FileHandler.getInstance();
                            // A new timestamped target path is used only when the temp folder
                            // check passes; otherwise localImagePath keeps its previous value.
                            if (handler.checkParentExsit("/showme/cache/temp/temp.jpg", true)) {
                                localImagePath = Environment.getExternalStorageDirectory() + "/showme/cache/temp/" + System.currentTimeMillis() + ".jpg";
                            }
                            BitmapUtil.bitmapToString(image.path,localImagePath);
                            MessageChatElement me = new MessageChatElement(app.getUser_2().userId, "", app.getUser_2().nickName, app.getUser_2().headImg, localImagePath, localImagePath, "", "", 1, "", "", 1, 0);
                            Message message = new Message();
                            message.what = 3;
                            message.obj = me;
                            // The preview is posted before the cache files are rebuilt, so the
                            // picked image shows up at once.
                            mHandlers.sendMessage(message);
                            Log.i("chatlog", "pp" + localImagePath);
                            setImgMessage(localImagePath);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        // Sends only when both cache files have content; setImgMessage deletes
                        // them when decoding fails, so nothing is sent then.
                        if (imageFileSource.length() != 0 && imageFileThumb.length() != 0 && !StringTools.isNull(localImagePath)) {
                            mWorkHandler.post(new sendMessageRunnable(1));
                        }
                    }
                }).start();
            }
        } else if (requestCode == 199) {
            if (resultCode == Activity.RESULT_OK) {
                localImagePath = tempFile.getPath();
                if (!StringTools.isNull(localImagePath)) {
                    mWorkHandler.post(new sendMessageRunnable(1));
                }
            }
        } else if (requestCode == 101 || requestCode == 100) {
            // OK from a settings screen means the stored history may have changed, so it is
            // reloaded; an empty cache clears the in-memory lists.
            if (resultCode == Activity.RESULT_OK) {
                messageAlStr = readFile();
                if (!StringTools.isNull(messageAlStr)) {
                    getMessageArr(messageAlStr);
                } else {
                    messageArr.clear();
                    voiceMsgArr.clear();
                }
                messageAdapter.setDataSource(messageArr);
            } else if (resultCode == 100) {
                onBackAction();
            } else if (resultCode == 111) {
                onBackAction(111);
            }
        } else if (requestCode == 546) {
            if (resultCode == Activity.RESULT_OK) {
                // The recorder returns the video file path; the upload runs on a new thread and
                // its response arrives as command 6020 in onNetworkAction.
                localVideoPath = data.getStringExtra("path");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            uploadMedia();//上传视屏
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } else if (requestCode == 392) {
            if (resultCode == 392) {
                // The coupon chosen on the coupon screen is read from Session before the send job
                // reads mCouponEl.
                mCouponEl = (CouponElement) Session.getSession().get("sendCoupon");
                /**
                 * 红包赠送逻辑（使用红包）
                 */
                mWorkHandler.post(new sendMessageRunnable(5));
            }
        } else if (requestCode == 376 & resultCode == 376) {
            // Appends the chosen member's name and a space after the typed text, completing the
            // '@' mention.
            FriendElement callUser = (FriendElement) Session.getSession().get("callUser");
            String message = messageEdt.getText().toString();
            messageEdt.setText(message + callUser.name + " ");
        } else if (requestCode == 768) {//打赏
            if (resultCode == Activity.RESULT_OK) {
                gratuityNum = data.getStringExtra("value");
                // An amount of "0" sends nothing.
                if (!gratuityNum.equals("0")) {
                    mWorkHandler.post(new sendMessageRunnable(6));
                }
            }
        }
    }

    /**
     * 制作图片
     *
     * @param filePath 图片路径
     */

    private void setImgMessage(String filePath) {
        // Fixed file names in the cache dir, so each call replaces the files from the previous
        // image.
        imageFileSource = new File(getCacheDir(), "source.jpg");
        imageFileThumb = new File(getCacheDir(), "thumb.jpg");
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            // A file that can't be decoded leaves no cache files, so nothing is sent for it.
            if (bitmap == null) {
                imageFileSource.delete();
                imageFileThumb.delete();
                return;
            }
            imageFileSource.createNewFile();
            FileOutputStream fosSource = new FileOutputStream(imageFileSource);
            // The source is written at full JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fosSource);
            fosSource.close();

            Matrix m = new Matrix();
            // ScaleToFit.CENTER keeps the aspect ratio within 160x160. A 1200x800 image scales by
            // 160/1200 ≈ 0.133, giving a 160x107 thumbnail saved at quality 60.
            m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, 160, 160), Matrix.ScaleToFit.CENTER);
            Bitmap bmpThumb = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            imageFileThumb.createNewFile();
            FileOutputStream fosThumb = new FileOutputStream(imageFileThumb);
            bmpThumb.compress(Bitmap.CompressFormat.JPEG, 60, fosThumb);
            fosThumb.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传小视屏
     */
    private void uploadMedia() {
        // Posts the recorded file as a "video" attachment; the response is routed to
        // onNetworkAction as command 6020.
        RequestTask task = new RequestTask();
        task.setSessionId(app.getUser_2().sessionId);
        task.setUrl(ConnectionManager.SERVER_HOST + "/chatVideo/uploadChatVideo.do");
        //添加附件
        AttachElement attachEl = new AttachElement("video");
        attachEl.addAttach(new File(localVideoPath));
        task.setAttach(attachEl);
        task.setTransport(30);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 6020, true, this);
    }

    /**
     * 转化信息类型
     */
    private void changeMessage() {
        // Mode 0 to 1 hides the text field and shows the recorder; mode 1 to 0 restores the field,
        // focuses it and opens the keyboard. Both directions close the attachment panel.
        if (messType == 0) {
            messType = 1;
            messageView.setVisibility(View.GONE);
            btn_speak.setVisibility(View.VISIBLE);
            leftImg.setBackgroundResource(R.mipmap.icon_chat_keyboard);
            closeInput();
            leadView.setVisibility(View.GONE);
        } else if (messType == 1) {
            messType = 0;
            messageView.setVisibility(View.VISIBLE);
            messageEdt.setFocusable(true);
            messageEdt.setFocusableInTouchMode(true);
            messageEdt.requestFocus();
            messageEdt.requestFocusFromTouch();
            leftImg.setBackgroundResource(R.mipmap.icon_send_voice);
            /**
             * 打开键盘
             */
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            btn_speak.setVisibility(View.GONE);
            leadView.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.chat_message_left_img://由语音-->文字  文字-->语音
                    changeMessage();
                    if (faceView.getVisibility() == View.VISIBLE) {
                        faceView.setVisibility(View.GONE);
                    }
                    if (leadView.getVisibility() == View.VISIBLE) {
                        leadView.setVisibility(View.GONE);
                    }
                    break;
                // Toggles the face panel and closes the attachment panel and keyboard, so only one
                // panel shows at a time.
                case R.id.chat_message_face_img:
                    leadView.setVisibility(View.GONE);
                    if (imm.isActive()) closeInput();
                    if (faceView.getVisibility() == View.GONE) {
                        faceView.setVisibility(View.VISIBLE);
                    } else {
                        faceView.setVisibility(View.GONE);
                    }
                    setSelection();
                    break;
                case R.id.chat_message_msg_edt:
                    if (faceView.getVisibility() == View.VISIBLE) {
                        faceView.setVisibility(View.GONE);
                    }
                    if (leadView.getVisibility() == View.VISIBLE) {
                        leadView.setVisibility(View.GONE);
                    }
                    setSelection();
                    break;
                // Toggles the attachment panel: closing it brings the keyboard back, opening it
                // hides the keyboard.
                case R.id.chat_message_send_img:
                    if (faceView.getVisibility() == View.VISIBLE) {
                        faceView.setVisibility(View.GONE);
                    }
                    if (leadView.getVisibility() == View.VISIBLE) {
                        leadView.setVisibility(View.GONE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    } else {
                        leadView.setVisibility(View.VISIBLE);
                        closeInput();
                    }
                    setSelection();
                    break;
                case R.id.chat_message_send:
                    faceView.setVisibility(View.GONE);
                    //发送
                    if (!isSend && !StringTools.isNull(messageEdt.getText().toString())) {
                        indexHash.clear();
                        mWorkHandler.post(new sendMessageRunnable(0));
                    }
                    break;
            }
        }
    };

    class PageChange implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {

            // Dots are added one per page in InitViewPager, so the selected page index is always a
            // valid dot.
            for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                mDotsLayout.getChildAt(i).setSelected(false);
            }
            mDotsLayout.getChildAt(arg0).setSelected(true);
        }
    }


    private View viewPagerItem(int position) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.screen_chat_face_face_gridview, null);//表情布局
        GridView gridview = (GridView) view.findViewById(R.id.chart_face_gv);
        List<String> subList = new ArrayList<String>();
        // Page position covers faces [position*23, min((position+1)*23, size)). With 50 faces,
        // page 2 gets faces 46 to 49 plus the delete key.
        subList.addAll(staticFacesList
                .subList(position * (columns * rows - 1),
                        (columns * rows - 1) * (position + 1) > staticFacesList
                                .size() ? staticFacesList.size() : (columns * rows - 1)
                                * (position + 1)));
        /**
         * 末尾添加删除图标
         */
        subList.add("emotion_del_normal.png");
        /**
         * 找到GridView注入数据源
         */
        FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, this);
        gridview.setAdapter(mGvAdapter);
        gridview.setNumColumns(columns);
        /**
         * 单击gridView
         */
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // Relies on each cell being a LinearLayout whose second child is a TextView
                    // holding the face's asset path, since that text is opened through the assets
                    // and wrapped as the token.
                    String png = ((TextView) ((LinearLayout) view)
                            .getChildAt(1)).getText().toString();
                    if (!png.contains("emotion_del_normal")) {
                        insert(getFace(png));
                    } else {
                        delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return gridview;
    }

    /**
     * 加载表情
     *
     * @param content
     */
    private SpannableStringBuilder handler(String content) {
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        // Matches face tokens such as "#[face/png/f_static_012.png]#"; dropping the "#[" and "]#"
        // ends leaves the asset path, which is drawn as an ImageSpan over the token.
        String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        while (m.find()) {
            String tempText = m.group();
            String png = tempText.substring("#[".length(), tempText.length() - "]#".length());
            try {
                InputStream is = getAssets().open(png);
                sb.setSpan(new ImageSpan(this, BitmapFactory.decodeStream(is)), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb;
    }

    //
    // 向输入框里添加表情
    //
    private SpannableStringBuilder getFace(String png) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        try {
            /**
             * tempText在输入框里被替换为png显示，但输入框的内容依旧是tempText，
             * 再显示时当做png图片来显示，这样就实现了发送图文混排的功能
             */
            String tempText = "#[" + png + "]#";
            sb.append(tempText);
            InputStream is = getAssets().open(png);
            sb.setSpan(
                    new ImageSpan(this, BitmapFactory.decodeStream(is)), sb.length() - tempText.length(),
                    sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    /**
     * 向输入框里添加文本
     *
     * @param text
     */
    private void insert(CharSequence text) {
        int iCursorStart = Selection.getSelectionStart((messageEdt.getText()));
        int iCursorEnd = Selection.getSelectionEnd((messageEdt.getText()));
        // A selection is replaced by the inserted face, as typing would replace it.
        if (iCursorStart != iCursorEnd) {
            ((messageEdt.getText())).replace(iCursorStart, iCursorEnd, "");
        }
        int iCursor = Selection.getSelectionEnd((messageEdt.getText()));
        (messageEdt.getText()).insert(iCursor, text);
    }

    /**
     * 删除图标执行事件
     */
    private void delete() {
        if (messageEdt.getText().length() != 0) {
            //获取截取的位置
            int iCursorEnd = Selection.getSelectionEnd(messageEdt.getText());
            int iCursorStart = Selection.getSelectionStart(messageEdt.getText());
            // With no selection, a face token ending at the cursor is removed whole (29
            // characters); any other character is removed alone. A selection is removed entirely.
            if (iCursorEnd > 0) {
                if (iCursorEnd == iCursorStart) {
                    if (isDeletePng(iCursorEnd)) {
                        String st = "#[face/png/f_static_000.png]#";
                        ((messageEdt.getText())).delete(
                                iCursorEnd - st.length(), iCursorEnd);
                    } else {
                        ((messageEdt.getText())).delete(iCursorEnd - 1, iCursorEnd);
                    }
                } else {
                    ((messageEdt.getText())).delete(iCursorStart, iCursorEnd);
                }
            }
        }
    }

    /**
     * 判断光标前是否是表情
     *
     * @param cursor
     * @return
     */
    private boolean isDeletePng(int cursor) {
        String st = "#[face/png/f_static_000.png]#";
        String content = messageEdt.getText().toString().substring(0, cursor);
        // Looks only at the last 29 characters before the cursor, the fixed length of one token;
        // shorter text cannot end in a token.
        if (content.length() >= st.length()) {
            // 判断是否是图片
            String checkStr = content.substring(content.length() - st.length(), content.length());
            String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(checkStr);
            return m.matches();
        }
        return false;
    }

    private ImageView dotsItem(int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.screen_chat_face_dot_image, null);
        ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
        // The view id is the page index.
        iv.setId(position);
        return iv;
    }

    private int getPagerCount() {
        int count = staticFacesList.size();
        // Rounds up: 50 faces at 23 per page give 2 full pages plus one for the remainder, so 3
        // pages; 46 faces give exactly 2.
        return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1)
                : count / (columns * rows - 1) + 1;
    }

    /**
     * 初始化表情的viewpager
     */
    private void InitViewPager() {
        // 获取页数
        for (int i = 0; i < getPagerCount(); i++) {
            views.add(viewPagerItem(i));
            // Each dot is 16x16 px, and dot i belongs to page i.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16, 16);
            mDotsLayout.addView(dotsItem(i), params);
        }
        FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
        mViewPager.setAdapter(mVpAdapter);
        // 设置第一个page
        mDotsLayout.getChildAt(0).setSelected(true);
    }

    /**
     * 初始化表情
     */
    private void initStaticFaces() {
        try {
            staticFacesList = new ArrayList<String>();
            String[] faces = getAssets().list("face/png");
            for (int i = 0; i < faces.length; i++) {
                staticFacesList.add(faces[i]);
            }
            // 移除删除图标
            staticFacesList.remove("emotion_del_normal.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        if (cmd == 6020) {
            ThumbResponse resp = (ThumbResponse) response;
            if (resp.getStatusCode() == 0) {
                try {
                    // A successful upload returns the video URL and preview URL; both are stored
                    // in fields before the video send job reads them.
                    JSONObject obj = new JSONObject(resp.rawJson);
                    VideoURL = obj.optString("videoUrl");
                    VideoImageURL = obj.optString("videoPreUrl");
                    mWorkHandler.post(new sendMessageRunnable(3));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast(resp.getMsg());
            }
        } else if (cmd == 5018) {
            // A successful 5018 response sends the coupon message using the current mCouponEl.
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0) {
                mWorkHandler.post(new sendMessageRunnable(5));
            } else {
                showToast(resp.getMsg());
            }
        }
    }

    public void onShareAction() {
        //初始化菜单
        final View shareView = inflate(R.layout.popupwindow_share);
        // Full-screen popup; tapping the backdrop or Cancel dismisses it.
        final PopupWindow sharePop = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sharePop.setTouchable(true);
        sharePop.setFocusable(true);
        sharePop.setOutsideTouchable(true);
        sharePop.setAnimationStyle(R.style.popupAnimation);
        sharePop.setBackgroundDrawable(new BitmapDrawable());
        sharePop.showAtLocation(messageEdt, Gravity.BOTTOM, 0, 0);
        GridView gridView = (GridView) shareView.findViewById(R.id.share_grid);
        ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        shareMakeData(data);
        gridView.setAdapter(new ShareAdapter(this, getLayoutInflater(), data, new ShareAdapter.ShareOnClickListener() {
            @Override
            public void onClick(View view, String name) {
                // The names compared here must match the names built in shareMakeData.
                if ("微信".equals(name)) {
                    ShareUtils.shareToWenChat(app);
                } else if ("朋友圈".equals(name)) {
                    ShareUtils.shareToFriendCircle(app);
                } else if ("QQ".equals(name)) {
                    ShareUtils.shareToQQ(ChatingActivity.this, app);
                } else if ("QQ空间".equals(name)) {
                    ShareUtils.shareToZone(ChatingActivity.this, app);
                }
                sharePop.dismiss();
            }
        }));
        Button button = (Button) shareView.findViewById(R.id.share_cancel_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePop.dismiss();
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePop.dismiss();
            }
        });
    }

    /**
     * 分享交友的数据
     */
    private void shareMakeData(ArrayList<Map<String, Object>> data) {
        // Icons and names are parallel arrays, paired by index.
        int rid[] = new int[]{R.drawable.share_icon_wen_chat_selector, R.drawable.share_icon_friend_circle_selector, R.drawable.share_icon_tencent_selector, R.drawable.share_icon_zone_selector};
        String[] names = {"微信", "朋友圈", "QQ", "QQ空间"};
        for (int i = 0; i < rid.length; i++) {
            HashMap<String, Object> ten = new HashMap<String, Object>();
            ten.put("image", rid[i]);
            ten.put("name", names[i]);
            data.add(ten);
        }
    }

    /**
     * 显示协助学者弹出框
     */
    private void showHintDialog() {
        PopupDialog dialog = new PopupDialog(this);
        // The hint text is HTML, so the peer's nickname is shown in color.
        String hintStr = "\n恭喜你，你已成功协助<font color='#7592d2'>" + chatEl.nickName + "</font>打开了礼盒，你们已互相成为好友，她在上线后会感谢你哦。请盲目等待！\n";
        dialog.setMessage(Html.fromHtml(hintStr));
        dialog.setPositiveButton("好的", new PopupDialog.DialogOnClickListener() {
            @Override
            public void onClick(View v) {
                // The only place isClose becomes true, ending the repeated hint in
                // onWindowFocusChanged.
                isClose = true;
            }
        });
        dialog.show(getWindow().getDecorView(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * 显示分享弹出框
     */
    private void showShareDialog(String messageStr) {
        PopupDialog dialog = new PopupDialog(this);
        dialog.setMessage(messageStr);
        dialog.setImageResource(R.mipmap.blue_box_open);
        // The positive button opens the share popup; sourceView opens the coupon rules screen.
        dialog.setPositiveButton("告诉朋友们", new PopupDialog.DialogOnClickListener() {
            @Override
            public void onClick(View v) {
                onShareAction();
            }
        });
        dialog.sourceView(new PopupDialog.DialogOnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CouponRulesActivity.class);
            }
        });
        dialog.show(getWindow().getDecorView(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    private JSONObject getMessageJson(ArrayList<MessageChatElement> messageArr) {
        JSONObject rootData = new JSONObject();
        JSONArray childData = new JSONArray();
        // Writes 13 fields per message in the shape getMessageArr reads back: {"data":[{...},
        // ...]}. If a put fails, the partly filled object is still added.
        for (int i = 0; i < messageArr.size(); i++) {
            JSONObject contentData = new JSONObject();
            try {
                contentData.put("userId", messageArr.get(i).userId);
                contentData.put("userMessageId", messageArr.get(i).userMessageId);
                contentData.put("userNickName", messageArr.get(i).userNickName);
                contentData.put("userImg", messageArr.get(i).userImg);
                contentData.put("message", messageArr.get(i).message);
                contentData.put("messageImg", messageArr.get(i).messageImg);
                contentData.put("dateTime", messageArr.get(i).dateTime);
                contentData.put("lastTime", messageArr.get(i).lastTime);
                contentData.put("messageType", messageArr.get(i).messageType);
                contentData.put("enlargeImage", messageArr.get(i).enlargeImage);
                contentData.put("duration", messageArr.get(i).duration);
                contentData.put("isRead", messageArr.get(i).isRead);
                contentData.put("isSuccess", messageArr.get(i).isSuccess);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            childData.put(contentData);
        }
        try {
            rootData.put("data", childData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootData;
    }

    private void getMessageArr(String data) {
        // Rebuilds all three lists from scratch. Malformed or empty data makes JSONObject throw,
        // and the lists stay empty.
        messageArr.clear();
        voiceMsgArr.clear();
        try {
            JSONObject json = new JSONObject(data);
            JSONArray jsonArr = json.getJSONArray("data");
            if (imgMsgArr.size() > 0) {
                imgMsgArr.clear();
            }
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                MessageChatElement message = new MessageChatElement();
                message.userId = obj.optString("userId");
                message.userMessageId = obj.optString("userMessageId");
                message.userNickName = obj.optString("userNickName");
                // Group avatars are refreshed from the friends map; other rows keep the saved
                // avatar.
                if (friendsImgHash.containsKey(message.userMessageId)) {//判断头像是否变化
                    message.userImg = friendsImgHash.get(message.userMessageId);
                } else {
                    message.userImg = obj.optString("userImg");
                }
                message.message = obj.optString("message");
                message.messageImg = obj.optString("messageImg");
                message.dateTime = obj.optString("dateTime");
                message.lastTime = obj.optString("lastTime");
                // Missing fields default to "" or 0 through optString and optInt.
                message.messageType = obj.optInt("messageType");
                message.enlargeImage = obj.optString("enlargeImage");
                message.duration = obj.optString("duration");
                message.isRead = obj.optInt("isRead");
                message.isSuccess = obj.optInt("isSuccess");
                message.getIsShow();
                messageArr.add(message);
                if (message.messageType == 1) {
                    initImgMsg(message);
                } else if (message.messageType == 2 && message.isRead == 0) {
                    // The element was just appended, so its index is its position in the history.
                    int position = messageArr.indexOf(message);
                    voiceMsgArr.add(new VoiceNoReadMessage(position, message.message));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取当前消息
     *
     * @return
     */
    private String readFile() {
        // The cache is one file per login and per conversation: <external
        // storage>/com.obvanor.sns/<loginName>/<chat userId>/message.txt. readFile and saveFile
        // must build the same path.
        String fileName = Environment.getExternalStorageDirectory() + File.separator + "com.obvanor.sns" + File.separator + app.getUser_2().loginName + File.separator + chatEl.userId + File.separator + "message.txt";
        // Returns "" when the conversation folder does not exist; a missing file inside an
        // existing folder also ends as "" through the caught exception.
        String content = "";
        File dir = new File(fileName);
        if (!dir.getParentFile().exists()) {
            return content;
        } else {
            try {
                FileInputStream fin = new FileInputStream(fileName);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = fin.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                // Bytes are decoded with the platform default charset.
                content = baos.toString();
                fin.close();
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * 保存文件 写缓存文件
     *
     * @param data
     */
    private void saveFile(JSONObject data) {
        // Same path as readFile, so the two always address one file.
        String fileName = Environment.getExternalStorageDirectory() + File.separator + "com.obvanor.sns" + File.separator + app.getUser_2().loginName + File.separator + chatEl.userId + File.separator + "message.txt";
        File dir = new File(fileName);
        if (!dir.getParentFile().exists()) {
            dir.getParentFile().mkdirs();
        }
        PrintStream out = null;
        try {
            // Overwrites the whole file each time with the current history.
            out = new PrintStream(new FileOutputStream(dir));
            out.print(data.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * 返回键点击
     */
    @Override
    protected void onBackAction() {
        // The first back press closes the long-press popup instead of leaving the chat.
        if (selectPop.isShowing()) {
            selectPop.dismiss();
        } else {
            super.onBackAction();
        }
    }

    /**
     * 消息接受广播
     */
    private class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries no payload; the new message is read from Session under
            // "newMsg".
            MessageChatElement newMessage = (MessageChatElement) Session.getSession().get("newMsg");
            Log.i("chatlog", "接受广播" + newMessage.message);
            // Messages for other conversations are not added here, but the recent-chat counter is
            // still reset below.
            if (chatEl.userId.equals(newMessage.userId)) {
                if (newMessage.messageType == 1) {
                    initImgMsg(newMessage);
                } else if (newMessage.messageType == 2) {
                    // 新消息追加到末尾，其下标即当前列表长度
                    int position = messageArr.size();
                    voiceMsgArr.add(new VoiceNoReadMessage(position, newMessage.message));
                }
                // Appended to both messageArr and the adapter, then saved, keeping the list, the
                // adapter and the cache file in step.
                messageArr.add(newMessage);
                setSelection();
                saveFile(getMessageJson(messageArr));
                messageAdapter.addItems(newMessage);
            }
            SqLiteNearMsgObject.getInstance(ChatingActivity.this, 1).updateCountNM(chatEl.userId);
        }
    }

    /**
     * 初始化图片消息
     *
     * @param message 消息Element
     */
    private void initImgMsg(MessageChatElement message) {
        String imgResource;
        // Local images ("file:" paths) and rows without a large image use the message itself as
        // the source; otherwise the large image is used. The list click handler applies the same
        // rule, so both produce identical strings.
        if (StringTools.isNull(message.enlargeImage)) {
            imgResource = message.message;
        } else if (message.enlargeImage.startsWith("file:")) {
            imgResource = message.message;
        } else {
            imgResource = message.enlargeImage;
        }
        imgMsgArr.add(imgResource);
    }
}
