/*
 * Fills one grid page of emoticons from a list of asset file names. It decodes each image from
 * face/png/ and writes the full asset path into the cell's text view. Cells are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.belnetix.resourceplatform.chat.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 表情页GridView的适配器。每个格子是一个LinearLayout：第0个子控件显示表情图片，第1个子控件
 * (TextView)保存表情在assets中的路径"face/png/文件名"，ChatFragment点击时读取它。
 */
public class FaceGVAdapter extends BaseAdapter {

    private static final String FACE_DIR = "face/png/";

    private List<String> list;
    private Context context;

    public FaceGVAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.face_gridview_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.face_img = (ImageView) convertView.findViewById(R.id.face_img);
            viewHolder.face_text = (TextView) convertView.findViewById(R.id.face_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A name such as f_static_001.png becomes face/png/f_static_001.png, and that same string
        // is set as the text whether or not the image opened.
        String png = FACE_DIR + list.get(position);
        try (InputStream in = context.getAssets().open(png)) {
            viewHolder.face_img.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
        viewHolder.face_text.setText(png);
        return convertView;
    }

    public class ViewHolder {
        public ImageView face_img;
        public TextView face_text;
    }
}
