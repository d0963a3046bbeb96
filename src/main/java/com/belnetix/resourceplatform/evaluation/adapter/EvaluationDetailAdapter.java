/*
 * Fills a list row for each Gaugeinfo item with its 1-based number, name, score with a resource
 * suffix and content, and adds the record's overall comment under the last row only. Row views are
 * recycled through a ViewHolder kept in the view tag.
 */
package com.belnetix.resourceplatform.evaluation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.evaluation.Gaugeinfo;
import com.belnetix.resourceplatform.evaluation.RecordInfo;

import java.util.List;

public class EvaluationDetailAdapter extends ArrayAdapter<Gaugeinfo> {

    private Context appContext;
    private int resource;
    private LayoutInflater mInflater;
    /**
     * Supplies only the overall comment; it is read for the last row, so it must be non-null
     * whenever the list has items.
     */
    private RecordInfo recordInfo;

    public EvaluationDetailAdapter(Context context, int resourceId, List<Gaugeinfo> listContent,
                                   RecordInfo recordInfo) {
        super(context, resourceId, listContent);
        this.resource = resourceId;
        appContext = context;
        mInflater = LayoutInflater.from(appContext);
        this.recordInfo=recordInfo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // First use of a row: inflate the layout given to the constructor and cache its six text
        // views in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.txtIndex = (TextView) convertView.findViewById(R.id.index);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtScore = (TextView) convertView.findViewById(R.id.txtScore);
            holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
            holder.txtTotalComment = (TextView) convertView.findViewById(R.id.txtTotalComment);
            holder.txtTotalCommentTitle=(TextView)convertView.findViewById(R.id.txtTotalCommentTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtIndex.setText(String.valueOf(position+1));

        holder.txtName.setText(getItem(position).name);
        // The score is joined with the score1 string, so a scoreItem of 8 shows as 8 followed by
        // that suffix.
        holder.txtScore.setText( getItem(position).scoreItem+""+ appContext.getResources().getString(R.string.score1));
        holder.txtContent.setText( getItem(position).content);

        // With 5 items only position 4 shows the comment; the else branch hides it again because a
        // recycled view may last have served as the final row.
        if (position == getCount() - 1) {
            holder.txtTotalComment.setText(recordInfo.comment);
            holder.txtTotalCommentTitle.setVisibility(View.VISIBLE);
            holder.txtTotalComment.setVisibility(View.VISIBLE);
        }else {
            holder.txtTotalCommentTitle.setVisibility(View.GONE);
            holder.txtTotalComment.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView txtIndex, txtName, txtScore, txtContent,txtTotalComment, txtTotalCommentTitle;
    }
}
