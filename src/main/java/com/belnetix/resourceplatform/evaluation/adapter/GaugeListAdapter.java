/*
 * Shows gauge standard items as list rows of index, title, content and grade, recycling row views
 * through a ViewHolder. When an item has no grade, a default string from resources fills the grade
 * cell, while a null title or content is simply not written.
 */
package com.belnetix.resourceplatform.evaluation.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;

import java.util.List;

/**
 * 标准信息适配器
 */
public class GaugeListAdapter extends ArrayAdapter<GaugeListAdapter.ViewContent> {
    private LayoutInflater inflater;
    /**
     * Resources captured at construction, used only for the default grade text.
     */
    private Resources res;

    public GaugeListAdapter(Context context, int resource, List<ViewContent> contentList) {
        super(context, resource, contentList);
        inflater = LayoutInflater.from(context);
        res = context.getResources();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Always inflates list_item_evaluation_gauge; the resource id passed to the
            // constructor goes only to ArrayAdapter.
            convertView = inflater.inflate(R.layout.list_item_evaluation_gauge, parent, false);
            holder.txtIndex = (TextView) convertView.findViewById(R.id.txtIndex);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
            holder.txtGrade = (TextView) convertView.findViewById(R.id.txtGrade);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //序号
        int index = getItem(position).index;
        // The number comes from the item's own index field, not the row position, so items must
        // carry their numbering; an item with index 3 shows 3 wherever it sits in the list.
        holder.txtIndex.setText(String.valueOf(index));
        //标题
        String txtTitle = getItem(position).title;
        if (txtTitle != null) {
            holder.txtTitle.setText(txtTitle);
        }
        //内容
        String txtContent = getItem(position).content;
        if (txtContent != null) {
            holder.txtContent.setText(txtContent);
        }
        //等级
        String txtGrade = getItem(position).grade;
        // Grade is the only field with a fallback, so both branches set it and a recycled row
        // never keeps a previous item's grade.
        if (txtGrade != null) {
            holder.txtGrade.setText(txtGrade);
        } else {
            holder.txtGrade.setText(res.getString(R.string.item_grade));
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView txtIndex, txtTitle, txtContent, txtGrade;
    }

    /**
     * list item content
     */
    public static class ViewContent {
        /**
         * 序号
         */
        public int index;
        /**
         * 等级
         */
        public String grade;
        /**
         * 标准项标题
         */
        public String title;
        /**
         * 标准项内容
         */
        public String content;
        /**
         * 等级对应的分值体系。
         */
        public String pointSystem;

        /**
         * Prints all five fields, including pointSystem, which getView does not display.
         */
        @Override
        public String toString() {
            return "ViewContent{" +
                    "index=" + index +
                    ", grade='" + grade + '\'' +
                    ", title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", pointSystem='" + pointSystem + '\'' +
                    '}';
        }
    }


}
