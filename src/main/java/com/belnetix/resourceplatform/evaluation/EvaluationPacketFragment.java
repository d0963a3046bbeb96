/*
 * Shows and edits the timestamped text and voice notes ("packets") attached to one evaluation,
 * beside its playback, which the host activity supplies through EventCallback. The list is first
 * fetched from the server in onActivityCreated. Every later change builds a new list and passes it
 * to the handler, whose updateData override swaps it into viewContentList and refreshes the
 * adapter. New text and voice notes appear at once with isSendSuccess false and a random UUID; the
 * upload result finds the row by that UUID and fills in the server id. Long-pressing a row opens a
 * small popup whose edit and delete actions call the server and then reload the whole list.
 */
package com.belnetix.resourceplatform.evaluation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.AudioHelper;
import com.belnetix.resourceplatform.common.BaseHandler;
import com.belnetix.resourceplatform.common.JsonParseHelper;
import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.evaluation.adapter.PacketInfoAdapter;
import com.belnetix.resourceplatform.http.HttpBase;
import com.belnetix.resourceplatform.http.HttpEvaluationAddPacket;
import com.belnetix.resourceplatform.http.HttpEvaluationDelPacket;
import com.belnetix.resourceplatform.http.HttpEvaluationGetMicroPointInfo;
import com.belnetix.utils.CommonMethod;
import com.belnetix.view.RecordButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class EvaluationPacketFragment extends Fragment {
    private static final String TAG = "EvaluationPacketFragment";
    private View rootView;
    private CheckBox chBoxVoice;
    private EditText editContent;
    private Button btnSend;
    private RecordButton btnSpeak;

    private ListView listViewMsg;
    private PacketInfoAdapter adapter;
    private EventCallback eventCallback;
    private PopupWindow editWindow;
    private EvaluationPacketHandler handler = new EvaluationPacketHandler();

    private List<PacketInfoAdapter.ViewContent> viewContentList;
    private AlertDialog editDialog;

    public EvaluationPacketFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the first attach caches the host. The host must implement EventCallback, or this
        // cast throws ClassCastException.
        if (eventCallback == null) {
            eventCallback = (EventCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detach see null; getHistoryPacketInfo and the
        // cancel-send listeners check for it.
        eventCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_evaluation_packet, container, false);
        chBoxVoice = (CheckBox) rootView.findViewById(R.id.chBoxVoice);
        chBoxVoice.setOnCheckedChangeListener(onVoiceListener);
        btnSend = (Button) rootView.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(onSendClickListener);
        editContent = (EditText) rootView.findViewById(R.id.editContent);

        btnSpeak = (RecordButton) rootView.findViewById(R.id.btnSpeak);

        listViewMsg = (ListView) rootView.findViewById(R.id.listViewMsg);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The record button's listeners are wired here rather than in onCreateView, together with
        // the list and adapter that its add/success/fail callbacks update.
        btnSpeak.setOnCommonListener(onCommonListener);
        btnSpeak.setOnUploadListener(onUploadListener);
        btnSpeak.setOnCancelSendListener(onCancelSendListener);

        // The list and adapter must exist before getHistoryPacketInfo, because its success
        // callback clears or replaces viewContentList and notifies the adapter.
        viewContentList = new ArrayList<>();
        adapter = new PacketInfoAdapter(getActivity(), R.layout.list_item_text_packet_info, viewContentList);
        adapter.setOnVoiceClickListener(onVoiceClickListener);
        adapter.setOnPacketLongClickListener(onPacketLongClickListener);
        listViewMsg.setAdapter(adapter);
        getHistoryPacketInfo();

        initEditPopupWindow();
    }

    /**
     * Builds the edit/delete popup once and reuses it for every long-press; showEditPopupWindow
     * rebinds its click handlers each time.
     */
    private void initEditPopupWindow() {
        Context context = getActivity().getApplicationContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View contentView = layoutInflater.inflate(R.layout.popup_window_edit, null);
        // Measuring with unspecified specs fills in measured width and height before the popup is
        // ever shown; showEditPopupWindow reads these to centre it.
        contentView.measure(0, 0);
        editWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editWindow.setTouchable(true);
        editWindow.setOutsideTouchable(true);
    }

    private void showEditPopupWindow(View anchor, final String id) {
        // The handlers are replaced on every show so that edit and delete act on the id of the row
        // just long-pressed, not on an earlier one.
        TextView txtEdit = (TextView) editWindow.getContentView().findViewById(R.id.txtEdit);
        txtEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editWindow.dismiss();
                findPacket(id);
            }
        });

        TextView txtDelete = (TextView) editWindow.getContentView().findViewById(R.id.txtDelete);
        txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                httpRequestDelPacket(id);
                editWindow.dismiss();
            }
        });
        int w = editWindow.getContentView().getMeasuredWidth();
        int h = editWindow.getContentView().getMeasuredHeight();
        // The popup is centred over the anchor and lifted above it with a 20-pixel gap. For
        // example, with anchor 200x80 and popup 100x60, the x offset is 100-50=50 and the y offset
        // is -(80+60+20)=-160.
        editWindow.showAsDropDown(anchor, (anchor.getWidth() / 2) - w / 2, -(anchor.getHeight() + h + 20));
    }

    /**
     * Looks up the row with this id and opens the edit dialog for text rows only. If no row
     * matches, every field stays empty and nothing opens.
     */
    private void findPacket(String id) {
        String content = "";
        String time = "";
        String packetId = "";
        String voiceFile = "";
        Iterator<PacketInfoAdapter.ViewContent> iter = viewContentList.iterator();

        while (iter.hasNext()) {
            PacketInfoAdapter.ViewContent element = iter.next();
            if (id.equals(element.id)) {
                content = element.textMsg;
                time = element.time;
                packetId = element.id;
                voiceFile = element.voiceFile;
                break;
            }
        }

        // Rows that carry a voice file cannot be edited; only a toast is shown.
        if (voiceFile != null && !voiceFile.isEmpty()) {
            Toast.makeText(getContext(), getResources().getString(R.string.voice_packet_can_not_edit), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!content.isEmpty() && content != null &&
                !time.isEmpty() && time != null &&
                !packetId.isEmpty() && packetId != null) {
            // The stored time string is parsed as a double and truncated, so "12.7" becomes 12.
            // The dialog bounds its time adjustments by the host's current duration.
            displayEditPacketDialog(content, (long) Double.parseDouble(time), packetId, eventCallback.getDuration());
        }

    }

    /**
     * Edits a packet's text and time in a dialog. On confirm it sends the stepped time and new
     * text, together with the existing packetId, to the server.
     */
    private void displayEditPacketDialog(String content, long time, final String packetId, long duration) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_edit_packet, null);
        final EditText editPacketContent = (EditText) view.findViewById(R.id.editPacketContent);
        editPacketContent.setText(content);
        editPacketContent.setSelection(content.length());
        TextView txtPacketTime = (TextView) view.findViewById(R.id.txtPacketTime);
        txtPacketTime.setText(CommonMethod.convertToHHMMSS(time));
        TextView txtAddTime = (TextView) view.findViewById(R.id.txtAddTime);
        TextView txtMinusTime = (TextView) view.findViewById(R.id.txtMinusTime);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);

        // This listener owns the adjustable time. The plus and minus buttons change its pos, and
        // confirm reads the final value from it.
        final OnTimeClickListener onTimeClickListener = new OnTimeClickListener(txtPacketTime, time, duration);
        txtAddTime.setOnClickListener(onTimeClickListener);
        txtMinusTime.setOnClickListener(onTimeClickListener);
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setView(view);
        dialog.show();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long updatePacketTime = onTimeClickListener.getPos();
                String updatePacketContent = editPacketContent.getText().toString();
                // Unlike addPacket, the existing packet id is passed as a fourth parameter so the
                // server request targets this packet.
                httpRequestAddTextPacket(eventCallback.getId(), updatePacketTime, updatePacketContent, packetId);
                dialog.dismiss();
            }
        });
    }


    private void httpRequestDelPacket(String id) {
        /**
         * 请求网络删除打点
         */
        String platformIp = SharedPrefsHelper.getPlatformIp(getContext());
        final HttpEvaluationDelPacket volley = new HttpEvaluationDelPacket(getContext(), platformIp);
        volley.setParam(id);
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                if (getActivity() == null) return;
                Toast.makeText(getContext(), volley.getDes(), Toast.LENGTH_SHORT).show();

                // 更新列表
                getHistoryPacketInfo();


            }

            @Override
            public void error(String des) {
                if (getActivity() == null) return;
                Toast.makeText(getContext(), des, Toast.LENGTH_SHORT).show();
            }
        });
        volley.start();
    }

    /**
     * Sends an edited text packet. On success it reloads the full list from the server, so local
     * rows are never patched after an edit.
     */
    private void httpRequestAddTextPacket(String evaluationId, long time, String text, String id) {
        String platformIp = SharedPrefsHelper.getPlatformIp(getActivity());
        final HttpEvaluationAddPacket volley = new HttpEvaluationAddPacket(getActivity(), platformIp);
        volley.setParam(evaluationId, time, text, id);
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                // Every callback that touches the UI returns early once the fragment is detached,
                // because getActivity() is then null.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), volley.getDes(), Toast.LENGTH_SHORT).show();
                handler.sendMessageDismissDialog();

                getHistoryPacketInfo();
            }

            @Override
            public void error(String des) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), des, Toast.LENGTH_SHORT).show();
                handler.sendMessageDismissDialog();
            }
        });
        volley.start();
    }


    /**
     * Fetches all packets for the current evaluation and user. A parsed result replaces the list
     * through the handler; a null content array clears it.
     */
    private void getHistoryPacketInfo() {
        String platformIp = SharedPrefsHelper.getPlatformIp(getActivity());
        final HttpEvaluationGetMicroPointInfo volley = new HttpEvaluationGetMicroPointInfo(getActivity(), platformIp);
        if (eventCallback == null) {
            return;
        }
        String uId = SharedPrefsHelper.getUserId(getActivity());
        volley.setParam(eventCallback.getId(), uId);
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                JSONArray content = volley.getContent();
                if (content != null) {
                    try {
                        handler.sendMessageUpdateDate(JsonParseHelper.parsePacketList(content));
                    } catch (JSONException e) {
                        // On a parse error the list is left as it was. Request errors are ignored
                        // as well.
                        e.printStackTrace();
                    }
                } else {
                    viewContentList.clear();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void error(String des) {

            }
        });
        volley.start();
    }


    /**
     * Delivers list updates for this fragment; updateData replaces the shown rows with the given
     * list.
     */
    private class EvaluationPacketHandler extends BaseHandler {
        private static final int WHAT_DISMISS_DIALOG = 0x0100;


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
            }
        }

        public void sendMessageDismissDialog() {
            obtainMessage(WHAT_DISMISS_DIALOG).sendToTarget();
        }

        @Override
        protected void updateData(Object o) {
            super.updateData(o);
            viewContentList.clear();
            viewContentList.addAll((List<PacketInfoAdapter.ViewContent>) o);
            adapter.notifyDataSetChanged();
            // Scrolls to the last row so that a newly appended packet is visible.
            listViewMsg.setSelection(adapter.getCount() - 1);
        }
    }

    /**
     * Marks the row whose UUID matches as sent or failed and stores its server id, which is null
     * on failure. The copied list holds the same element objects as viewContentList, so the change
     * also applies to the rows already shown. A refresh is posted only when a match is found.
     */
    private void updatePacketView(UUID uuid, String id, boolean isSuccess) {
        List<PacketInfoAdapter.ViewContent> list = new ArrayList<>();
        list.addAll(viewContentList);

        Iterator<PacketInfoAdapter.ViewContent> iter = list.iterator();

        while (iter.hasNext()) {
            PacketInfoAdapter.ViewContent element = iter.next();
            if (element.uuid.equals(uuid)) {
                element.isSendSuccess = isSuccess;
                element.id = id;
                handler.sendMessageUpdateDate(list);
                break;
            }
        }
    }

    /**
     * Uploads a new text packet. The UUID ties the server reply to the row that addTextContent has
     * already added.
     */
    private void addPacket(final String evaluationId, final long time, final String text, final UUID uuid) {
        String platformIp = SharedPrefsHelper.getPlatformIp(getActivity());
        final HttpEvaluationAddPacket volley = new HttpEvaluationAddPacket(getActivity(), platformIp);
        volley.setParam(evaluationId, time, text);
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), getString(R.string.packet_success), Toast.LENGTH_SHORT).show();
                // The input box is cleared only on success, so a failed send leaves the text for
                // another try.
                editContent.setText("");
                String id = volley.getEditId();
                updatePacketView(uuid, id, true);
            }

            @Override
            public void error(String des) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), getString(R.string.packet_fail), Toast.LENGTH_SHORT).show();
                updatePacketView(uuid, null, false);
            }
        });
        volley.start();
    }

    private View.OnClickListener onSendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In voice mode the send button does nothing; voice notes go through the record button
            // instead.
            if (chBoxVoice.isChecked()) {
                return;
            }

            if (editContent.getText() == null || editContent.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(),
                        getActivity().getResources().getString(R.string.packet_content_is_empty),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (eventCallback == null || eventCallback.getId() == null || eventCallback.getId().isEmpty()) {
                return;
            }
            // The packet is stamped with the host's current playback position. The row is added
            // locally before the request, so it shows at once as not yet sent.
            String text = editContent.getText().toString();
            long time = eventCallback.getPos();
            String evaluationId = eventCallback.getId();
            UUID uuid = UUID.randomUUID();
            String full_name = SharedPrefsHelper.getRealName(getActivity());
            String photo = SharedPrefsHelper.getUserPhoto(getActivity());
            addTextContent(editContent.getText().toString(), time, uuid, full_name, photo);
            addPacket(evaluationId, time, text, uuid);
        }
    };


    private CompoundButton.OnCheckedChangeListener onVoiceListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Toggles between the hold-to-record button and the text box, hiding the soft
                    // keyboard when switching to voice.
                    if (isChecked) {
                        btnSpeak.setVisibility(View.VISIBLE);
                        editContent.setVisibility(View.GONE);
                        CommonMethod.hideSoftInputView(getActivity());
                    } else {
                        btnSpeak.setVisibility(View.GONE);
                        editContent.setVisibility(View.VISIBLE);
                    }
                }
            };

    /**
     * Appends an unsent voice row for a recording that the record button is about to upload.
     */
    private void addVoiceContent(String voiceFile, long time, long duration, UUID uuid) {
        List<PacketInfoAdapter.ViewContent> list = new ArrayList<>();
        PacketInfoAdapter.ViewContent content = new PacketInfoAdapter.ViewContent();
        content.isTextMsg = false;
        content.isSendSuccess = false;
        content.uuid = uuid;
        // Negative positions are clamped, so a time of -3 is stored as "0".
        content.time = String.valueOf(time < 0 ? 0 : time);
        content.voiceDuration = duration;
        content.voiceFile = voiceFile;
        content.full_name = SharedPrefsHelper.getRealName(getActivity());
        content.photo = SharedPrefsHelper.getUserPhoto(getActivity());
        list.addAll(viewContentList);
        list.add(content);
        handler.sendMessageUpdateDate(list);
    }

    /**
     * Appends an unsent text row. The copy plus append is handed to the handler instead of
     * mutating viewContentList in place.
     */
    private void addTextContent(String text, long time, UUID uuid, String full_name, String photo) {

        List<PacketInfoAdapter.ViewContent> list = new ArrayList<>();
        PacketInfoAdapter.ViewContent content = new PacketInfoAdapter.ViewContent();
        content.isTextMsg = true;
        content.textMsg = text;
        content.isSendSuccess = false;
        content.uuid = uuid;
        content.time = String.valueOf(time < 0 ? 0 : time);
        content.full_name = full_name;
        content.photo = photo;
        list.addAll(viewContentList);
        list.add(content);
        handler.sendMessageUpdateDate(list);
    }

    private PacketInfoAdapter.OnVoiceClickListener onVoiceClickListener = new PacketInfoAdapter.OnVoiceClickListener() {
        @Override
        public void onVoiceClick(String file) {
            // Playback is attempted only while external storage is mounted. A path with no local
            // file is treated as a name on the server and turned into a URL from the platform IP.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String filepath = file;
                File excistFile = new File(filepath);
                if (!excistFile.exists()) {
                    String ip = SharedPrefsHelper.getPlatformIp(getActivity());
                    String url = "http://%1$s/video/audio/%2$s";
                    filepath = String.format(url, ip, file);
                }
                LogHelper.d(TAG, "voice play:" + filepath);
                // A new AudioHelper is created for each click.
                AudioHelper media = new AudioHelper();
                media.startPlay(filepath);
            }
        }
    };
    private PacketInfoAdapter.OnPacketLongClickListener onPacketLongClickListener = new PacketInfoAdapter.OnPacketLongClickListener() {
        @Override
        public void onPacketLongClick(View v, String id) {
            showEditPopupWindow(v, id);
        }
    };

    /**
     * Bridges the record button's upload lifecycle: add inserts the pending voice row, and success
     * or fail resolves it by UUID.
     */
    private RecordButton.OnUploadListener onUploadListener = new RecordButton.OnUploadListener() {
        @Override
        public void success(UUID uuid, String audioId) {
            updatePacketView(uuid, audioId, true);
        }

        @Override
        public void fail(UUID uuid) {
            updatePacketView(uuid, null, false);
        }

        @Override
        public void add(String audioFile, long time, long audioDuration, UUID uuid) {
            addVoiceContent(audioFile, time, audioDuration, uuid);
        }
    };

    /**
     * Gives the record button the host's current playback position and guid to stamp on a
     * recording.
     */
    private RecordButton.OnCommonListener onCommonListener = new RecordButton.OnCommonListener() {
        @Override
        public long getPosSec() {
            return eventCallback.getPos();
        }

        @Override
        public String getGuid() {
            return eventCallback.getGuid();
        }
    };

    /**
     * Forwards the record button's cancel-hint show/hide requests to the host, doing nothing while
     * detached.
     */
    private RecordButton.OnCancelSendListener onCancelSendListener = new RecordButton.OnCancelSendListener() {
        @Override
        public void showCancelSendUp() {
            if (eventCallback != null) {
                eventCallback.showCancelSendUp();
            }
        }

        @Override
        public void hideCancelSendUp() {
            if (eventCallback != null) {
                eventCallback.hideCancelSendUp();
            }
        }

        @Override
        public void showCancelSend() {
            if (eventCallback != null) {
                eventCallback.showCancelSend();
            }
        }

        @Override
        public void hideCancelSend() {
            if (eventCallback != null) {
                eventCallback.hideCancelSend();
            }
        }
    };

    /**
     * Holds the time being edited and steps it by 5 per tap, in the same unit as
     * EventCallback.getPos.
     */
    private class OnTimeClickListener implements View.OnClickListener {
        private TextView txtTime;
        private long pos;
        private long duration;

        public OnTimeClickListener(TextView textView, long pos, long duration) {
            this.txtTime = textView;
            this.pos = pos;
            this.duration = duration;
        }

        public long getPos() {
            return pos;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.txtMinusTime) {
                // The time stays strictly above zero: 7 becomes 2, but 5 stays 5, because 0 is not
                // greater than 0.
                if (pos - 5 > 0) {
                    pos = pos - 5;
                }
            } else if (v.getId() == R.id.txtAddTime) {
                // The time stays strictly below duration: with duration 100, 94 becomes 99, but 95
                // stays 95.
                if (pos + 5 < duration) {
                    pos = pos + 5;
                }
            }
            txtTime.setText(CommonMethod.convertToHHMMSS(pos));
        }
    }

    /**
     * Contract the host activity must implement: the evaluation id, the playback position,
     * duration and guid, and the cancel-send hint controls driven by recording.
     */
    public interface EventCallback {
        String getId();

        long getPos();

        long getDuration();

        String getGuid();

        void showCancelSend();

        void hideCancelSend();

        void showCancelSendUp();

        void hideCancelSendUp();
    }
}
