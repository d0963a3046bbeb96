/*
 * Hosts a socket.io chat room next to a live broadcast or an evaluation, with a sticker panel for
 * writing messages. The room is joined in onStart and left in onStop. A sequence counter shared
 * with the connect callback makes any connection that completes after a later stop or restart
 * disconnect itself. Incoming "message" and "online_list" events are parsed into ChatInfo entries
 * or a count and passed to ChatHandler, which updates the list and the header. Stickers are asset
 * images inserted into the editor as "#[...]#" tags under an ImageSpan, and sendSMS rewrites those
 * tags to "[em_N]" before emitting.
 */
package com.belnetix.resourceplatform.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.chat.adapter.ChatLVAdapter;
import com.belnetix.resourceplatform.chat.adapter.FaceGVAdapter;
import com.belnetix.resourceplatform.chat.adapter.FaceVPAdapter;
import com.belnetix.resourceplatform.common.BaseHandler;
import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.utils.CommonMethod;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment {
    private static final String EXTRA_TYPE = "extra.type";
    private static final String EXTRA_CHAT_INFO = "extra.chat_info";

    public static final int TYPE_LIVE_PLAY = 1;
    public static final int TYPE_EVALUATION = 2;
    /**
     * The sticker grid is 6 columns by 4 rows, so each page shows 23 stickers plus a delete icon
     * in the last cell.
     */
    private static final int columns = 6;
    private static final int rows = 4;
    /**
     * Maximum editor length in chars, enforced by mTextWatcher; a sticker tag counts as all of its
     * characters.
     */
    private static final int textLengthLimit = 200;

    private TextView txtOnlinePerson;
    private ListView listView;
    private EditText edtMessage;
    private Button btnSend;
    private CheckBox chBoxFace;
    private RelativeLayout layoutTop;

    private View chat_face_container;
    private ViewPager vp_face;
    /**
     * One GridView page per ViewPager index, built in initFaceViewPager.
     */
    private List<View> viewList = new ArrayList<>();//ViewPage每个界面
    private ChatLVAdapter mLvAdapter;
    /**
     * Backing list shared with ChatLVAdapter; only ChatHandler.updateData appends to it.
     */
    private LinkedList<ChatInfo> infoLinkedList = new LinkedList<>();
    private LinearLayout mDotsLayout;
    private List<String> staticFacesList;

    private int type;
    private Info info;
    private static final String TAG = "ChatFragment";
    /**
     * Month-day hour:minute stamp put on outgoing messages by getSendInfo.
     */
    private SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Set only by the connect callback while its sequence is still current, and disconnected in
     * exitLiveRoom.
     */
    private SocketIOClient client = null;
    /**
     * Bumped by every enterLiveRoom and exitLiveRoom; a connect callback whose captured value no
     * longer matches has been superseded and drops its socket.
     */
    private volatile int connectSeq = 0;
    private ChatHandler handler = new ChatHandler();

    public ChatFragment() {
    }

    /**
     * Packs the room type and the Serializable Info into the arguments bundle, where getIntentData
     * reads them back once the view exists.
     */
    public static ChatFragment newInstance(int type, Info info) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, type);
        args.putSerializable(EXTRA_CHAT_INFO, info);
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keys missing from the arguments leave type at 0 and info at null; with a null info,
     * enterLiveRoom does nothing.
     */
    private void getIntentData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(EXTRA_TYPE)) {
                type = bundle.getInt(EXTRA_TYPE);
            }

            if (bundle.containsKey(EXTRA_CHAT_INFO)) {
                info = (Info) bundle.getSerializable(EXTRA_CHAT_INFO);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_chat, container, false);

        layoutTop = (RelativeLayout) view.findViewById(R.id.layoutTop);
        txtOnlinePerson = (TextView) view.findViewById(R.id.txtOnlinePerson);
        listView = (ListView) view.findViewById(R.id.listView);
        // The adapter holds infoLinkedList itself, so appending to that list and calling
        // notifyDataSetChanged is enough to show new messages.
        mLvAdapter = new ChatLVAdapter(getContext(), infoLinkedList, listView);
        listView.setAdapter(mLvAdapter);
        edtMessage = (EditText) view.findViewById(R.id.edtMessage);
        edtMessage.setOnClickListener(mOnEditListener);
        edtMessage.setOnEditorActionListener(mOnEditorActionListener);
        edtMessage.addTextChangedListener(mTextWatcher);
        btnSend = (Button) view.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(mOnSendListener);
        chBoxFace = (CheckBox) view.findViewById(R.id.chBoxFace);
        chBoxFace.setOnCheckedChangeListener(mOnFaceSwitchListener);
        chat_face_container = view.findViewById(R.id.chat_face_container);
        vp_face = (ViewPager) view.findViewById(R.id.vp_face);
        vp_face.addOnPageChangeListener(mOnPageListener);
        mDotsLayout = (LinearLayout) view.findViewById(R.id.layout_face_dots_container);
        // Must run before initFaceViewPager, because the page count and each page's slice come
        // from staticFacesList.
        initStaticFaces();// 初始化表情数据源
        initFaceViewPager();// 初始化ViewPager界面
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here, after onCreateView, so layoutTop already exists and info is set
        // before onStart joins the room.
        getIntentData();
        if (type == TYPE_EVALUATION) {
            layoutTop.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Joins on every start and leaves on every stop, so the room is held only while the
        // fragment is started.
        enterLiveRoom();
    }

    @Override
    public void onStop() {
        super.onStop();
        exitLiveRoom();
    }

    /**
     * Applies chat updates to the views; sendMessageUpdateOnlinePerson posts through the handler's
     * message queue, so the view change runs on the handler's thread rather than in the socket
     * callback.
     */
    private class ChatHandler extends BaseHandler {
        private static final int WHAT_BASE = 0x100;
        private static final int WHAT_UPDATE_ONLINE_PERSON = WHAT_BASE + 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_UPDATE_ONLINE_PERSON) {
                updateOnlinePerson(msg.obj);
            }
        }

        @Override
        public void updateData(Object o) {
            // Appends the message, refreshes the list and scrolls to the newest entry at index
            // count-1.
            infoLinkedList.add((ChatInfo) o);
            mLvAdapter.notifyDataSetChanged();
            listView.setSelection(mLvAdapter.getCount() - 1);
        }

        public void sendMessageUpdateOnlinePerson(int onlineNum) {
            obtainMessage(WHAT_UPDATE_ONLINE_PERSON, onlineNum).sendToTarget();//handleMessage根据msg.what处理
        }

        private void updateOnlinePerson(Object o) {
            // Skips the update once the fragment is detached, when getActivity would give no
            // resources.
            if (isAdded()) {
                String s = getActivity().getResources().getString(R.string.online_person);
                String text = String.format(s, String.valueOf(o));
                txtOnlinePerson.setText(text);//在线人数
            }
        }
    }

    /**
     * 初始化ViewPager界面
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    private void initFaceViewPager() {
        // 获取页数
        for (int i = 0; i < getPagerCount(); i++) {
            // Page i and dot i are created in the same pass, so a dot's index in mDotsLayout
            // equals its page index, which onPageSelected relies on.
            viewList.add(faceViewPagerItem(i));
            // 每循环一次添加一个小点
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
            layoutParams.setMargins(10, 0, 10, 0);// 设置小圆点左右之间的间隔
            mDotsLayout.addView(dotsItem(i), layoutParams);
        }
        FaceVPAdapter mVpAdapter = new FaceVPAdapter(viewList);
        vp_face.setAdapter(mVpAdapter);
        // Marks page 0 as current, since the pager opens on it.
        mDotsLayout.getChildAt(0).setSelected(true);// 将第一个小圆点设置为选中背景色

    }

    /**
     * 每一页表情的GridView
     */
    private View faceViewPagerItem(int position) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.face_gridview, null);
        GridView gv = (GridView) root.findViewById(R.id.gv_chart_face);
        List<String> subList = new ArrayList<>();
        // Takes stickers from index 23*position up to min(23*(position+1), size); e.g. with 50
        // stickers, page 2 gets indices 46 to 49, so the last page may be short.
        subList.addAll(staticFacesList
                .subList(position * (columns * rows - 1),
                        (columns * rows - 1) * (position + 1) > staticFacesList
                                .size() ? staticFacesList.size()
                                : (columns * rows - 1) * (position + 1)));
        /**
         * 末尾添加删除图标
         */
        subList.add("emotion_del_normal.png");

        FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, getActivity());
        gv.setAdapter(mGvAdapter);
        gv.setNumColumns(columns);
        // 单击表情执行的操作
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    LinearLayout layout = (LinearLayout) view;
                    TextView view1 = (TextView) layout.getChildAt(1);
                    String png = view1.getText().toString();
                    if (!png.contains("emotion_del_normal")) {// 如果不是删除图标
                        insert(getFace(png));// 插入带图片的特征串#[face/png/f_static_000.png]#
                    } else {
                        delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return gv;
    }

    /**
     * 初始化表情数据源
     */
    private void initStaticFaces() {
        staticFacesList = new ArrayList<String>();
        try {
            // Names come from the assets folder face/png; an IOException leaves the list empty.
            String[] faces = getActivity().getResources().getAssets().list("face/png");
            // 将Assets中的表情名称转为字符串一一添加進staticFacesList
            for (int i = 0; i < faces.length; i++) {
                staticFacesList.add(faces[i]);
            }
            // 去掉删除图片
            staticFacesList.remove("emotion_del_normal.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 小圆点
     */
    @SuppressLint("InflateParams")
    private ImageView dotsItem(int position) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dot_image, null);
        ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
        // The dot's view id is set to its page index.
        iv.setId(position);
        return iv;
    }

    /**
     * 总共页数
     */
    private int getPagerCount() {
        int count = staticFacesList.size();
        // Ceiling of count divided by 23; e.g. 46 stickers give 2 pages, 50 give 3, and an empty
        // list gives 0.
        return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1) : count / (columns * rows - 1) + 1;
    }

    /**
     * GridView滑动时小圆点的改变
     */
    private OnPageChangeListener mOnPageListener = new OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // 遍历数组让当前选中图片下的小圆点设置为选中状态
            for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                mDotsLayout.getChildAt(i).setSelected(false);
            }
            mDotsLayout.getChildAt(position).setSelected(true);
        }

    };

    /**
     * Replaces any selected text with the given text, leaving the cursor after it.
     */
    private void insert(CharSequence text) {
        int iCursorStart = Selection.getSelectionStart(edtMessage.getText());
        int iCursorEnd = Selection.getSelectionEnd(edtMessage.getText());
        if (iCursorStart != iCursorEnd) {
            // Deleting the selection moves its end back to its start, so the next read gives the
            // insertion point.
            edtMessage.getText().replace(iCursorStart, iCursorEnd, "");//替换指定范围的文本
        }
        int iCursor = Selection.getSelectionEnd(edtMessage.getText());
        edtMessage.getText().insert(iCursor, text);

    }

    /**
     * 删除光标前的字符、表情或选中的文本
     */
    private void delete() {
        // Empty text, or a cursor at position 0, leaves the editor unchanged.
        if (edtMessage.getText().length() != 0) {
            int iCursorEnd = Selection.getSelectionEnd(edtMessage.getText());
            int iCursorStart = Selection.getSelectionStart(edtMessage.getText());
            if (iCursorEnd > 0) {
                if (iCursorEnd == iCursorStart) {
                    // With no selection, a full sticker tag before the cursor is removed as one
                    // unit of 29 chars, otherwise a single char; a selection is removed whole.
                    if (isDeletePng(iCursorEnd)) {
                        String st = "#[face/png/f_static_000.png]#";
                        edtMessage.getText().delete(
                                iCursorEnd - st.length(), iCursorEnd);
                    } else {
                        edtMessage.getText().delete(iCursorEnd - 1, iCursorEnd);
                    }
                } else {
                    edtMessage.getText().delete(iCursorStart, iCursorEnd);
                }
            }
        }
    }

    // 判断即将删除的字符串是否是表情特殊字符串
    private boolean isDeletePng(int cursor) {
        String st = "#[face/png/f_static_000.png]#";
        // Only the text before the cursor is examined, so a tag is recognised only when the cursor
        // sits right after it.
        String content = edtMessage.getText().toString().substring(0, cursor);
        if (content.length() >= st.length()) {
            String checkStr = content.substring(content.length() - st.length(),
                    content.length());
            // Matches the tag shape with exactly three digits, e.g.
            // "#[face/png/f_static_012.png]#"; fewer than 29 chars before the cursor returns
            // false.
            String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(checkStr);
            return m.matches();
        }
        return false;
    }

    /**
     * 生成显示为表情图片的特征串"#[face/png/f_static_000.png]#"
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    private SpannableStringBuilder getFace(String png) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        try {
            // The tag text stays in the editor's content and is what sendSMS later rewrites; the
            // span only changes how it is drawn.
            String tempText = "#[" + png + "]#";
            sb.append(tempText);
            // png is used as the asset path as given; if opening or decoding fails, the tag comes
            // back as plain text with no image.
            InputStream in = getResources().getAssets().open(png);
            try {
                // The span covers the whole tag, so the sticker image stands in for all of its
                // characters on screen.
                sb.setSpan(new ImageSpan(getActivity(), BitmapFactory.decodeStream(in)),
                        sb.length() - tempText.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    /**
     * Sends on the keyboard's search action or on an Enter key event, then resets the input the
     * same way as the send button; returning false lets the editor's default handling run as well.
     */
    private OnEditorActionListener mOnEditorActionListener = new OnEditorActionListener() {//软键盘确认
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                sendSMS();
                edtMessage.setText("");
                // Unchecking the box also hides the sticker panel through mOnFaceSwitchListener;
                // the explicit GONE below handles a box that was already unchecked, where the
                // listener does not fire.
                chBoxFace.setChecked(false);
                CommonMethod.hideSoftInputView(getActivity());
                chat_face_container.setVisibility(View.GONE);
            }
            return false;
        }
    };
    private OnClickListener mOnSendListener = new View.OnClickListener() {//触发发送
        @Override
        public void onClick(View v) {
            // sendSMS reads the editor before it is cleared, so the order of these two calls
            // matters.
            sendSMS();
            edtMessage.setText("");
            chBoxFace.setChecked(false);
            CommonMethod.hideSoftInputView(getActivity());
            chat_face_container.setVisibility(View.GONE);
        }
    };
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text over 200 chars is cut back to its first 200 and the cursor moved to the end;
            // that setText re-enters this watcher with exactly 200 chars, so it stops there.
            if (s.length() > textLengthLimit) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.content_limit), Toast.LENGTH_SHORT).show();
                edtMessage.setText(s.subSequence(0, textLengthLimit));
                edtMessage.setSelection(s.subSequence(0, textLengthLimit).toString().length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private OnCheckedChangeListener mOnFaceSwitchListener = new OnCheckedChangeListener() {//表情开关
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Hides the keyboard and pauses 100 ms on the calling thread before showing the
                // panel.
                CommonMethod.hideSoftInputView(getActivity());
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                chat_face_container.setVisibility(View.VISIBLE);
            } else {
                chat_face_container.setVisibility(View.GONE);
            }
        }
    };
    private OnClickListener mOnEditListener = new OnClickListener() {//触发编辑
        @Override
        public void onClick(View v) {
            // Tapping the editor unchecks the sticker toggle, which hides the panel.
            chBoxFace.setChecked(false);
        }
    };

    /**
     * fromOrTo is 1 for messages the logged-in user sent and 0 otherwise, as chosen in receiveSMS.
     */
    private ChatInfo getChatInfo(String content, String user, String iconFromUrl, String time, int fromOrTo) {
        ChatInfo info = new ChatInfo();
        info.content = content;
        info.time = time;
        info.user = user;
        info.iconFromUrl = iconFromUrl;
        info.fromOrTo = fromOrTo;
        return info;
    }

    private void enterLiveRoom() {
        if (info == null) return;
        // Captures this attempt's number; any later enter or exit makes it stale.
        final int seq = ++connectSeq;
        SocketIOClient.connect(AsyncHttpClient.getDefaultInstance(), info.charUrl, new ConnectCallback() {
            @Override
            public void onConnectCompleted(Exception e, SocketIOClient socketIOClient) {
                if (socketIOClient != null && socketIOClient.isConnected()) {
                    // Locks the fragment, the same monitor exitLiveRoom holds, so a stop cannot
                    // slip between the staleness check and the storing of client.
                    synchronized (ChatFragment.this) {
                        if (seq != connectSeq) {
                            socketIOClient.disconnect();
                            return;
                        }
                        client = socketIOClient;
                    }
                    LogHelper.i(TAG, "login in live room");
                    // Joins the room with the payload from getEnterInfo before registering event
                    // handlers.
                    client.emit("called_in", getEnterInfo());

                    client.on("online_list", new EventCallback() {// 在线人数
                        @Override
                        public void onEvent(JSONArray arr, Acknowledge acknowledge) {
                            LogHelper.i(TAG, "online:" + arr);
                            // The count is the number of keys in the first element's
                            // "participants" object; on a JSON error 0 is still posted, while a
                            // null array posts nothing.
                            int onlineNum = 0;
                            if (arr != null) {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = arr.getJSONObject(0);
                                    onlineNum = jsonObject.getJSONObject("participants").length();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                LogHelper.i(TAG, "在线人数：" + onlineNum);
                                handler.sendMessageUpdateOnlinePerson(onlineNum);
                            }
                        }
                    });

                    // Each chat message event is parsed and shown by receiveSMS.
                    client.on("message", new EventCallback() {
                        @Override
                        public void onEvent(JSONArray jsonArray, Acknowledge acknowledge) {
                            receiveSMS(jsonArray);
                        }

                    });
                } else {
                    // A failed or unconnected result is only logged; there is no retry.
                    LogHelper.e(TAG, "SocketIO Connect fail");
                }
            }
        });
    }

    private synchronized void exitLiveRoom() {
        // Invalidates any connect still in progress before dropping the current client.
        connectSeq++;
        if (client != null && client.isConnected()) {
            client.disconnect();
            LogHelper.i(TAG, "login out live room");
        }
    }

    /**
     * Emits the editor text only when it is non-empty and a connected client exists; otherwise the
     * text is dropped, and the caller clears the editor either way.
     */
    private void sendSMS() {
        // 发送消息页
        String reply = edtMessage.getText().toString();
        // 发送表情
        if (isDigit(reply) && reply.indexOf("static_") != -1) {
            // Rewrites sticker tags to "[em_N]" with leading zeros dropped; e.g.
            // "#[face/png/f_static_012.png]#" becomes "[em_12]", and a 000 tag becomes "[em_0]"
            // because 0* backs off to leave \d+ one digit.
            reply = reply.replaceAll("#\\[face/png/f_static_0*(\\d+)\\.png]#", "[em_$1]");
        }
        if (!TextUtils.isEmpty(reply)) {
            if (client != null && client.isConnected()) {
                client.emit("message", getSendInfo(reply));
            }
        }
    }

    /**
     * Returns true when the string contains at least one digit anywhere, and false for an empty
     * string.
     */
    public boolean isDigit(String str) {
        boolean isDigit = false;
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {
                isDigit = true;
            }
        }
        return isDigit;
    }

    /**
     * 接收消息
     */
    private void receiveSMS(JSONArray sms) {
        LogHelper.i(TAG, "receive:" + sms);
        Log.i("jdoe receiveSMS:",sms.toString());
        try {
            // The first array element is a JSON string holding the message; a missing nick_name,
            // user_name, content or time throws, and the message is dropped.
            String msg = sms.getString(0);
            String nick_name = new JSONObject(msg).getString("nick_name");
            String user_name = new JSONObject(msg).getString("user_name");
            String content = new JSONObject(msg).getString("content");
            String time = new JSONObject(msg).getString("time");
            String iconFromUrl = null;
            if (new JSONObject(msg).has("user_photo")) {
                String user_photo = new JSONObject(msg).getString("user_photo");
                iconFromUrl = "http://" + info.serverIp + user_photo;
                if (user_photo.isEmpty()) {
                    iconFromUrl = null;
                }
            }
            Log.i("jdoe5",user_name);
            Log.i("jdoe5",info.nickName);
            ChatInfo chatInfo;
            // user_name is compared with the local nickName because getEnterInfo joins with
            // nickName as user_name; a match marks the message as the user's own (1).
            if (user_name.equals(info.nickName)) {
                chatInfo = getChatInfo(content, nick_name, iconFromUrl, time, 1);
            } else {
                chatInfo = getChatInfo(content, nick_name, iconFromUrl, time, 0);
            }

            handler.sendMessageUpdateDate(chatInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息
     */
    private JSONArray getSendInfo(String content) {
        // Builds a one-element array holding the message object stamped with df; returns null if
        // building the JSON fails. accumulate on a fresh key stores a single value.
        JSONArray jsonArray = new org.json.JSONArray();
        JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.accumulate("content", content);
            jsonObject.accumulate("type", "message");
            jsonObject.accumulate("time", df.format(new Date()));
            jsonObject.accumulate("nick_name", info.nickName);
            jsonObject.accumulate("user_photo", info.userPhoto);

            jsonArray.put(jsonObject);
            LogHelper.i(TAG, "send:" + jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        Log.i("jdoe getSendInfo:",jsonArray.toString());
        return jsonArray;
    }

    /**
     * 登录聊天室
     */
    private JSONArray getEnterInfo() {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            // Both room types send the same fields and differ only in the room id, "eva_" +
            // chatRid for evaluation or "live_" + id for live play, used for both conference and
            // r_id; any other type sends an empty object.
            if (type == TYPE_EVALUATION) {
                jsonObject.accumulate("app", "live");
                jsonObject.accumulate("conference", "eva_" + info.chatRid);
                jsonObject.accumulate("isChair", false);
                jsonObject.accumulate("nick_name", info.nickName);
                jsonObject.accumulate("protocol", "");
                jsonObject.accumulate("r_id", "eva_" + info.chatRid);
                jsonObject.accumulate("user_id", 20000000);
                jsonObject.accumulate("user_name", info.nickName);
                jsonObject.accumulate("user_photo", info.userPhoto);
                jsonObject.accumulate("uuid", "");
            } else if (type == TYPE_LIVE_PLAY) {
                jsonObject.accumulate("app", "live");
                jsonObject.accumulate("conference", "live_" + info.id);
                jsonObject.accumulate("isChair", false);
                jsonObject.accumulate("nick_name", info.nickName);
                jsonObject.accumulate("protocol", "");
                jsonObject.accumulate("r_id", "live_" + info.id);
                jsonObject.accumulate("user_id", 20000000);
                jsonObject.accumulate("user_name", info.nickName);
                jsonObject.accumulate("user_photo", info.userPhoto);
                jsonObject.accumulate("uuid", "");
            }
            jsonArray.put(jsonObject);
            LogHelper.i(TAG, "info:" + jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        Log.i("jdoe ChatFragment",jsonArray.toString());
        return jsonArray;
    }

    /**
     * Room and user settings passed in through the arguments bundle, hence Serializable; charUrl
     * is the socket.io address enterLiveRoom connects to, and serverIp prefixes received photo
     * paths.
     */
    public static class Info implements Serializable {
        public String id;//当前视频的ID
        public String chatUid;
        public String chatRid;
        public String charUrl;
        public String userName;
        public String nickName;
        public String serverIp;
        public String userPhoto;

        @Override
        public String toString() {
            // Leaves out id.
            return "Info{" +
                    "chatUid='" + chatUid + '\'' +
                    ", charUrl='" + charUrl + '\'' +
                    ", userName='" + userName + '\'' +
                    ", nickName='" + nickName + '\'' +
                    ", chatRid='" + chatRid + '\'' +
                    ", serverIp='" + serverIp + '\'' +
                    ", userPhoto='" + userPhoto + '\'' +
                    '}';
        }
    }
}
