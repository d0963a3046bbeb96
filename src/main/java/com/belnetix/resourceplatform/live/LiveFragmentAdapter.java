/*
 * Binds live-list entries to list rows, each showing a name, a state icon and a status button.
 * getView reuses rows through a ViewHolder stored in the row's tag, then picks the icons and label
 * from the entry's flags.
 */
package com.belnetix.resourceplatform.live;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;

import java.util.List;

public class LiveFragmentAdapter extends ArrayAdapter<LiveFragmentAdapter.ViewContent> {

    private LayoutInflater inflater;

    public LiveFragmentAdapter(Context context, int resource, List<ViewContent> objects) {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is offered. Its child views are looked
        // up once and cached in the tag, so later binds skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_live_fragment, parent, false);
            viewHolder.chBoxState = (CheckBox) convertView.findViewById(R.id.chBoxState);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            viewHolder.imgRecord = (Button) convertView.findViewById(R.id.imgRecord);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ViewContent viewContent = getItem(position);

        // A null name must still overwrite the text, since a recycled row would otherwise keep
        // showing the previous entry's name.
        if (viewContent.name != null) {
            viewHolder.txtName.setText(viewContent.name);

        } else {
            viewHolder.txtName.setText("");
        }

        // Recording takes priority over open: an entry with both flags set shows the recording
        // state, and only entries with neither flag show the no-live state.
        if (viewContent.isRecord) {
            viewHolder.chBoxState.setButtonDrawable(R.mipmap.live_record_state);
            viewHolder.imgRecord.setBackgroundResource(R.mipmap.live_record_bg);
            viewHolder.imgRecord.setText("录制中");
            Log.i("devlog", "录制中");
        } else if (viewContent.isOpen) {
            viewHolder.chBoxState.setButtonDrawable(R.mipmap.live_start_state);
            viewHolder.imgRecord.setBackgroundResource(R.mipmap.live_start_bg);
            viewHolder.imgRecord.setText("直播中");
            Log.i("devlog", "直播中");
        } else {
            viewHolder.chBoxState.setButtonDrawable(R.mipmap.live_stop_state);
            viewHolder.imgRecord.setBackgroundResource(R.mipmap.live_stop_bg);
            viewHolder.imgRecord.setText("暂无直播");
            Log.i("devlog", "暂无直播");
        }

        return convertView;
    }

    public class ViewHolder {
        public CheckBox chBoxState;
        public TextView txtName;
        public Button imgRecord;
    }

    /**
     * Plain data holder filled by the list fragment. The flags default to false, so an entry with
     * no state set renders as not live.
     */
    public static class ViewContent {
        //保存控件所需要的内容
        public String guid;
        public String name;
        public String thumb;
        public String lowStream;
        public String highStream;
        public String password;
        public String id;

        public boolean isOpen;
        public boolean isRecord;

    }
}
