/*
 * Binds a list of chat-style packet entries to rows of two layouts, text and voice, chosen per
 * item by ViewContent.isTextMsg through getItemViewType. getView either inflates a layout and
 * caches its child views in a ViewHolder kept as the row's tag, or takes the holder back from a
 * recycled row. It then fills in the avatar, name, time, send progress and either the message text
 * or the voice length. The avatar URL is built from the platform IP kept in shared preferences and
 * fetched by AsyncImageLoader, with the image view's tag used to drop late results. Clicks and
 * long clicks go out through two optional listeners that callers set after construction.
 */
package com.belnetix.resourceplatform.evaluation.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.application.ResourcePlatformApplication;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.utils.AsyncImageLoader;
import com.belnetix.utils.CommonMethod;
import com.belnetix.view.CircleImageView;

import java.util.List;
import java.util.UUID;

public class PacketInfoAdapter extends ArrayAdapter<PacketInfoAdapter.ViewContent> {
    /**
     * View-type ids stay 0 and 1 because ArrayAdapter view types must lie between 0 and
     * getViewTypeCount() minus one.
     */
    public static final int LAYOUT_TEXT_TYPE = 0;
    public static final int LAYOUT_VOICE_TYPE = 1;
    private LayoutInflater inflater;
    private AsyncImageLoader asyncImageLoader;
    private OnVoiceClickListener onVoiceClickListener;
    private OnPacketLongClickListener onPacketLongClickListener;
    /**
     * The inflater and the shared image loader are fetched once here and reused for every row
     * bound later.
     */
    public PacketInfoAdapter(Context context, int resource, List<ViewContent> objects) {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);
        asyncImageLoader = AsyncImageLoader.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // One of the two switch branches below sets the holder, since getItemViewType returns only
        // these two types.
        ViewHolder viewHolder = null;
        ViewContent viewContent = getItem(position);
        int type = getItemViewType(position);
        // A null convertView means no recycled row is available, so a fresh layout is inflated.
        // Because getViewTypeCount reports two types, the list hands back only rows of the same
        // type, so a recycled row's tag is a holder for this layout.
        if (convertView == null) {
            switch (type) {
                case LAYOUT_TEXT_TYPE:
                    viewHolder = new ViewHolder();
                    // Passing parent with attachToRoot false lets the row take its layout params
                    // from the list without adding it to the list here.
                    convertView = inflater.inflate(R.layout.list_item_text_packet_info, parent, false);
                    viewHolder.ivThumb = (CircleImageView) convertView.findViewById(R.id.iv_thumb);
                    viewHolder.txtFullName = (TextView) convertView.findViewById(R.id.full_name);
                    viewHolder.txtTextMsg = (TextView) convertView.findViewById(R.id.txtTextMsg);
                    viewHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
                    // Text rows leave chBoxVoiceMsg and txtVoiceDuration null, so only the voice
                    // branch further down may use those fields.
                    viewHolder.proBar = (ProgressBar) convertView.findViewById(R.id.proBar);
                    convertView.setTag(viewHolder);
                    break;
                case LAYOUT_VOICE_TYPE:
                    viewHolder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.list_item_voice_packet_info, parent, false);
                    viewHolder.ivThumb = (CircleImageView) convertView.findViewById(R.id.iv_thumb);
                    viewHolder.txtFullName = (TextView) convertView.findViewById(R.id.full_name);
                    // Voice rows leave txtTextMsg null, which is why only the text branch sets
                    // message text.
                    viewHolder.chBoxVoiceMsg = (CheckBox) convertView.findViewById(R.id.chBoxVoiceMsg);
                    viewHolder.txtVoiceDuration = (TextView) convertView.findViewById(R.id.txtVoiceDuration);
                    viewHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
                    viewHolder.proBar = (ProgressBar) convertView.findViewById(R.id.proBar);
                    convertView.setTag(viewHolder);
                    break;
            }
        } else {
            switch (type) {
                case LAYOUT_TEXT_TYPE:
                    viewHolder = (ViewHolder) convertView.getTag();
                    break;
                case LAYOUT_VOICE_TYPE:
                    viewHolder = (ViewHolder) convertView.getTag();
                    break;
            }
        }

        if (type == LAYOUT_TEXT_TYPE) {
            // The literal string "null" is treated the same as a Java null, and both lead to the
            // default avatar.
            if (viewContent.photo != null && !viewContent.photo.equals("null")) {
                String platformIp = SharedPrefsHelper.getPlatformIp(ResourcePlatformApplication.getApplication());
                // The platform IP fills the host and photo fills the path after the slash, so
                // photo must be a path relative to the server root.
                final String url = String.format("http://%1$s/%2$s", platformIp, viewContent.photo);

                final CircleImageView ivThumb = viewHolder.ivThumb;
                // The URL is stored as the view's tag so the callback can tell whether this
                // recycled view still shows the same row when the download ends; a different tag
                // means the row was rebound, and the image is dropped.
                ivThumb.setTag(url);
                Drawable cachedImage = asyncImageLoader.loadDrawable(ResourcePlatformApplication.getAppContext(), url, new AsyncImageLoader.ImageCallback() {
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        if (url.equals(ivThumb.getTag()))
                            ivThumb.setImageDrawable(imageDrawable);
                    }
                });
                // The default icon is set first so a recycled row never keeps the previous row's
                // picture while loading. A non-null return means the image was already cached, and
                // it replaces the icon at once.
                viewHolder.ivThumb.setImageResource(R.mipmap.icon_user_default);
                if (cachedImage != null)
                    viewHolder.ivThumb.setImageDrawable(cachedImage);
            } else {
                // Clearing the tag makes any pending download for this view's earlier URL fail the
                // tag check in its callback, so it cannot cover the default icon.
                viewHolder.ivThumb.setTag(null);
                viewHolder.ivThumb.setImageResource(R.mipmap.icon_user_default);
            }

            String full_name = viewContent.full_name;
            if (full_name != null && !full_name.equals("null"))
                viewHolder.txtFullName.setText(full_name);

            String time = viewContent.time;
            // Only values other than null, "null" and "0.00" are parsed with Long.parseLong and
            // formatted by CommonMethod.convertToHHMMSS for display.
            if (time != null && !time.equals("null") && !time.equals("0.00")) {
                time = CommonMethod.convertToHHMMSS(Long.parseLong(time));
                viewHolder.txtTime.setText(time);
            }

            boolean isSendSuccess = viewContent.isSendSuccess;
            // The progress bar stays visible until the entry is marked as sent, then it is hidden.
            if (isSendSuccess)
                viewHolder.proBar.setVisibility(View.GONE);
            else
                viewHolder.proBar.setVisibility(View.VISIBLE);

            String textMsg = viewContent.textMsg;
            if (textMsg != null)
                viewHolder.txtTextMsg.setText(textMsg);

            // The listener is set again on each bind so it captures this row's viewContent. It
            // returns true, consuming the long click, only when a listener is registered;
            // otherwise the event is reported as unhandled.
            viewHolder.txtTextMsg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onPacketLongClickListener != null) {
                        onPacketLongClickListener.onPacketLongClick(v, viewContent.id);
                        return true;
                    }
                    return false;
                }
            });
        } else {
            // Same avatar steps as the text branch: the tag guard, the default icon first, then
            // the cached image if one exists.
            if (viewContent.photo != null && !viewContent.photo.equals("null")) {
                String platformIp = SharedPrefsHelper.getPlatformIp(ResourcePlatformApplication.getApplication());
                final String url = String.format("http://%1$s/%2$s", platformIp, viewContent.photo);
                final CircleImageView ivThumb = viewHolder.ivThumb;
                ivThumb.setTag(url);
                Drawable cachedImage = asyncImageLoader.loadDrawable(ResourcePlatformApplication.getAppContext(), url, new AsyncImageLoader.ImageCallback() {
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        if (url.equals(ivThumb.getTag()))
                            ivThumb.setImageDrawable(imageDrawable);
                    }
                });
                viewHolder.ivThumb.setImageResource(R.mipmap.icon_user_default);
                if (cachedImage != null)
                    viewHolder.ivThumb.setImageDrawable(cachedImage);
            }else{
                viewHolder.ivThumb.setTag(null);
                viewHolder.ivThumb.setImageResource(R.mipmap.icon_user_default);
            }

            String full_name = viewContent.full_name;
            if (full_name != null && !full_name.equals("null"))
                viewHolder.txtFullName.setText(full_name);

            String time = viewContent.time;
            Log.i("PacketInfoAdapter",String.valueOf(time));
            if (time != null && !time.equals("null") && !time.equals("0.00")) {
                Log.i("devtest66",Long.parseLong("0")+"");
                time = CommonMethod.convertToHHMMSS(Long.parseLong(time));
                viewHolder.txtTime.setText(time);
            }

            boolean isSendSuccess = viewContent.isSendSuccess;
            if (isSendSuccess)
                viewHolder.proBar.setVisibility(View.GONE);
            else
                viewHolder.proBar.setVisibility(View.VISIBLE);

            long voiceDuration = viewContent.voiceDuration;
            // Example: voiceDuration 3 gives the checkbox six spaces of text, because
            // getSpaceString adds two per unit, so longer clips get a wider label, and the
            // duration view shows "3". Zero or a negative value clears both.
            if (voiceDuration > 0) {
                viewHolder.chBoxVoiceMsg.setText(getSpaceString(voiceDuration));
                viewHolder.txtVoiceDuration.setText(String.valueOf(voiceDuration));
            } else {
                viewHolder.chBoxVoiceMsg.setText("");
                viewHolder.txtVoiceDuration.setText("");
            }

            // A plain click passes the clip's voiceFile to the registered listener. With none set,
            // the click only toggles the checkbox.
            viewHolder.chBoxVoiceMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onVoiceClickListener != null)
                        onVoiceClickListener.onVoiceClick(viewContent.voiceFile);
                }
            });

            // Long clicks on voice rows report the entry id the same way as text rows do.
            viewHolder.chBoxVoiceMsg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onPacketLongClickListener != null) {
                        onPacketLongClickListener.onPacketLongClick(v, viewContent.id);
                        return true;
                    }
                    return false;
                }
            });
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on isTextMsg: true selects the text layout, and anything else the
        // voice layout.
        ViewContent viewContent = getItem(position);
        if (viewContent.isTextMsg)
            return LAYOUT_TEXT_TYPE;
        return LAYOUT_VOICE_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of LAYOUT_* types so the list keeps a separate recycle pool for
        // each layout.
        return 2;
    }

    /**
     * Appends two spaces per unit of num by repeated concatenation; num of 0 or less gives an
     * empty string, and 2 gives four spaces.
     */
    private String getSpaceString(long num) {
        String space = "";
        for (int i = 0; i < num; i++)
            space += "  ";
        return space;
    }

    /**
     * Handlers read this field when an event fires, not when a row is bound, so a listener set
     * after the rows are shown still receives their clicks.
     */
    public void setOnVoiceClickListener(OnVoiceClickListener onVoiceClickListener) {
        this.onVoiceClickListener = onVoiceClickListener;
    }

    public void setOnPacketLongClickListener(OnPacketLongClickListener onPacketLongClickListener) {
        this.onPacketLongClickListener = onPacketLongClickListener;
    }

    public interface OnVoiceClickListener {
        void onVoiceClick(String voiceFile);
    }

    public interface OnPacketLongClickListener {
        void onPacketLongClick(View v, String id);
    }

    /**
     * Holds the child views of one inflated row so findViewById runs once per row instead of on
     * every bind.
     */
    private class ViewHolder {
        public CircleImageView ivThumb;
        public TextView txtFullName;
        public TextView txtTextMsg;
        public CheckBox chBoxVoiceMsg;
        public TextView txtVoiceDuration;
        public TextView txtTime;
        public ProgressBar proBar;
    }

    /**
     * Data for one list entry: isTextMsg picks the layout, id goes to long-click listeners,
     * voiceFile goes to voice clicks and photo builds the avatar URL. uuid is only printed by
     * toString.
     */
    public static class ViewContent {
        public boolean isTextMsg;
        public String textMsg;
        public long voiceDuration;
        public String voiceFile;
        public String time;
        public boolean isSendSuccess;
        public UUID uuid;
        public String id;
        public String photo;
        public String full_name;

        @Override
        public String toString() {
            return "ViewContent{" +
                    "isTextMsg=" + isTextMsg +
                    ", textMsg='" + textMsg + '\'' +
                    ", voiceDuration=" + voiceDuration +
                    ", voiceFile='" + voiceFile + '\'' +
                    ", time='" + time + '\'' +
                    ", isSendSuccess=" + isSendSuccess +
                    ", uuid=" + uuid +
                    ", id=" + id +
                    ", photo=" + photo +
                    ", full_name=" + full_name +
                    '}';
        }
    }
}
