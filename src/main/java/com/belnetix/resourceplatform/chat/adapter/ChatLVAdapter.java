/*
 * Backs a chat ListView with two row layouts, chosen for each message by fromOrTo, so a recycled
 * row is only reused for a message on the same side. Each row shows the sender, the time and the
 * content, and getFaceContent turns emoticon codes into image spans read from assets. Avatars come
 * from AsyncImageLoader: a drawable it returns at once is shown straight away; otherwise a default
 * image stays until the callback finds the row's icon in the ListView by its tag.
 */
package com.belnetix.resourceplatform.chat.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.chat.ChatInfo;
import com.belnetix.utils.AsyncImageLoader;
import com.belnetix.view.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天消息列表：自己发送的消息显示在右侧，其他用户的消息显示在左侧。消息中的"[em_N]"表情码
 * 还原为 assets 中 face/png/f_static_NNN.png 的表情图片。
 */
public class ChatLVAdapter extends BaseAdapter {

    /**
     * These are the values getItemViewType returns; they must stay below getViewTypeCount, which
     * is 2.
     */
    private static final int TYPE_OTHER = 0;
    private static final int TYPE_SELF = 1;

    /**
     * Group 1 captures the decimal number inside a code such as [em_12].
     */
    private static final Pattern FACE_PATTERN = Pattern.compile("\\[em_(\\d+)\\]");

    private Context context;
    private List<ChatInfo> list;
    private ListView listView;
    private LayoutInflater inflater;
    private AsyncImageLoader asyncImageLoader;

    public ChatLVAdapter(Context context, List<ChatInfo> list, ListView listView) {
        this.context = context;
        this.list = list;
        this.listView = listView;
        this.inflater = LayoutInflater.from(context);
        this.asyncImageLoader = AsyncImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types give the ListView separate recycle pools, so a convertView handed back
        // always has the layout for its side.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 1:自己登录用户发送的消息 0:其他用户发送的消息
        return list.get(position).fromOrTo == 1 ? TYPE_SELF : TYPE_OTHER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The layout is chosen only when inflating; a reused view already matches because of the
        // per-type recycling.
        if (convertView == null) {
            if (getItemViewType(position) == TYPE_SELF) {
                convertView = inflater.inflate(R.layout.list_item_chat_self, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.list_item_chat_other, parent, false);
            }
            viewHolder = new ViewHolder();
            viewHolder.iv_icon = (CircleImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ChatInfo info = list.get(position);
        viewHolder.tv_name.setText(info.user);
        viewHolder.tv_time.setText(info.time);
        viewHolder.tv_content.setText(getFaceContent(info.content));

        if (info.iconFromUrl != null) {
            // 头像异步加载，回调时按tag找到仍显示这条消息的头像控件
            final String tag = info.iconFromUrl + "chat" + position;
            // For example, the row at position 3 gets the url followed by "chat3". Once the row is
            // recycled for another message its tag changes, so a late callback for the old message
            // finds no view and draws nothing.
            viewHolder.iv_icon.setTag(tag);
            Drawable cacheImage = asyncImageLoader.loadDrawable(context, info.iconFromUrl,
                    new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                            ImageView imgViewByTag = (ImageView) listView.findViewWithTag(tag);
                            if (imgViewByTag != null && imageDrawable != null) {
                                imgViewByTag.setImageDrawable(imageDrawable);
                            }
                        }
                    });
            // A null result means there is nothing to show yet; the default image stays until the
            // callback replaces it.
            if (cacheImage == null) {
                viewHolder.iv_icon.setImageResource(R.mipmap.header_image_default);
            } else {
                viewHolder.iv_icon.setImageDrawable(cacheImage);
            }
        } else {
            // Clearing the tag keeps a pending callback from an earlier message on this recycled
            // row from finding it.
            viewHolder.iv_icon.setTag(null);
            viewHolder.iv_icon.setImageResource(R.mipmap.header_image_default);
        }
        return convertView;
    }

    /**
     * 将消息中的"[em_N]"替换为表情图片 face/png/f_static_NNN.png，其余文字保持不变
     */
    private SpannableStringBuilder getFaceContent(String content) {
        // Null content becomes empty text. Each span covers the code's own characters, so the text
        // is unchanged and the indices from the matcher stay valid while spans are added.
        SpannableStringBuilder sb = new SpannableStringBuilder(content == null ? "" : content);
        Matcher m = FACE_PATTERN.matcher(sb.toString());
        while (m.find()) {
            // The number is zero-padded to three digits: [em_7] loads face/png/f_static_007.png,
            // and [em_123] loads face/png/f_static_123.png.
            String png = String.format(Locale.US, "face/png/f_static_%03d.png", Integer.parseInt(m.group(1)));
            try (InputStream is = context.getAssets().open(png)) {
                sb.setSpan(new ImageSpan(context, BitmapFactory.decodeStream(is)),
                        m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IOException e) {
                // 没有对应的表情图片时显示原文
                e.printStackTrace();
            }
        }
        return sb;
    }

    /**
     * Stored in each row's tag, so getView skips findViewById on recycled rows.
     */
    public class ViewHolder {
        public CircleImageView iv_icon;
        public TextView tv_name;
        public TextView tv_time;
        public TextView tv_content;
    }
}
