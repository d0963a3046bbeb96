/*
 * Shows the child entries of one classification as a multi-choice list headed by an unlimited
 * entry, and stores the chosen child ids under the classification id in the activity's
 * SharedPreferences as a comma-separated string. The classification id and title come from the
 * fragment arguments; a boolean array indexed by list position tracks picks, with slot 0 for the
 * unlimited entry and slot i+1 for child i. Each click updates the flags, saves the string and
 * rebuilds the list from preferences, so highlighting follows what was stored.
 */
package com.belnetix.resourceplatform.video.filter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ReclassifyFragment extends Fragment {

    private ListView lv_reclassify;
    private TextView tv_reclassify_name;
    private String id;
    private String name;
    private List<FilterApi.ReClassifyType> reClassifyList = new ArrayList<>();
    private List<String> childIds = new ArrayList<>();

    /**
     * Selection per list position; made with 20 slots in onCreateView and grown by initList when a
     * classification has more children.
     */
    public boolean [] flag;
    private TextView tv_confirm;

    private ClassifyFragment.CallBack mCallBack;
    private ReClassifyAdapter adapter;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initList needs the id and flag array set up in onCreateView, which runs before this; a
        // null list leaves the ListView without an adapter.
        reClassifyList = initList(id);
        if (reClassifyList != null) {
            updateUi();
        }
    }

    private void updateUi() {
        // A new adapter is made on every refresh, so the rows redraw from the rebuilt list.
        adapter = new ReClassifyAdapter(getActivity(), R.layout.reclassify_item, reClassifyList);

                lv_reclassify.setAdapter(adapter);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mCallBack == null) {
            mCallBack = (ClassifyFragment.CallBack)activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must carry "id" and "name"; with no arguments bundle this throws a
        // NullPointerException.
        id = getArguments().getString("id");
        name = getArguments().getString("name");
        flag = new boolean[20];
        for (int i = 0; i < flag.length; i++) {
            flag[i] = false;
        }
        // 创建视图对象
        View view = inflater.inflate(R.layout.fragment_reclassify, container, false);
        // 查找视图空间
        tv_reclassify_name = (TextView) view.findViewById(R.id.tv_name);
        tv_reclassify_name.setText(name);
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        // 设置功能属性
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Goes back to ClassifyFragment; choices are already saved by each click, so
                    // nothing is written here.
                    mCallBack.switchFragment(new ClassifyFragment(), "l2r");

            }
        });
        lv_reclassify = (ListView) view.findViewById(R.id.lv_reclassify);
        lv_reclassify.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv_reclassify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                SharedPreferences.Editor editor = mCallBack.getEditor();


                // Toggles the clicked slot; picking a child clears the unlimited slot, while
                // unpicking a child leaves the others as they are.
                if (flag[position]) {
                    flag[position] = false;
                }
                else {
                    flag[position] = true;
                    if (position != 0) flag[0] = false;
                }
                String temp = "";

                boolean isEmpty = false;
                // Slot i (i ≥ 1) stands for childIds[i-1]. isEmpty turns true once any child slot
                // is set, so with only the unlimited slot or nothing set the saved string is
                // empty.
                for (int i = 0; i < flag.length; i++) {
                    if (flag[i]) {
                        if (i == 0);
                      else{isEmpty=true;
                        temp = temp + childIds.get(i - 1) + ",";}
                    }
                }
                // This drops the trailing comma; for example, ids 2 and 5 give "2,5," and then
                // "2,5".
                if (!temp.isEmpty())
                temp = temp.substring(0, temp.length() - 1);
                if (!isEmpty) temp ="";
                // Picking the unlimited entry clears every child slot and saves an empty string,
                // which initList shows as the unlimited entry being chosen.
                if (flag[0]) {
                    for (int i = 1; i < flag.length; i++)
                        flag[i] = false;
                    temp = "";
                }
                // The ids of the items at the flagged positions are saved, and initList sets
                // flags back by position.
                editor.putString(id, temp);
                Log.i("Reclass", temp);
                editor.commit();
                // Rebuilding from the just-committed string refreshes each item's isChoose;
                // initList only sets flags true, never clears them.
                reClassifyList = initList(id);
                updateUi();
            }
        });
        // 返回视图
        return view;
    }

    /**
     * 初始化复杂标签列表
     * @param type 复杂标签种类
     */
    private List<FilterApi.ReClassifyType> initList(String type) {
        // Returns null when toJavaBean is false or the classification has no child list; otherwise
        // the unlimited entry followed by each child in order.
        FilterApi api = mCallBack.getClassification();
        if (api.toJavaBean()) {
            Map<String, List<FilterApi.ClassifyType>> reclassifyType = api.getReClassifyType();
            List<FilterApi.ClassifyType> list = reclassifyType.get(type);
            List<FilterApi.ReClassifyType> tmpList = new ArrayList<>();
            if (list == null) return null;
            // Grows the array so slot list.size() exists; for example 25 children need 26 slots,
            // and the first 20 keep their values.
            if (flag.length < list.size() + 1) flag = Arrays.copyOf(flag, list.size() + 1);
            childIds = new ArrayList<>();
           String tmpId = mCallBack.getSharedPreferences().getString(type, "");
            Log.i("ReclassifyFragment", tmpId);
            // The unlimited entry shows as chosen exactly when nothing is saved under this
            // classification.
            if (tmpId.isEmpty()) {
           tmpList.add(new FilterApi.ReClassifyType("", getResources().getString(R.string.unlimit),
                   true));
            }
               else
            tmpList.add(new FilterApi.ReClassifyType("", getResources().getString(R.string.unlimit)));
            for (int i = 0; i < list.size(); i++) {
                String tmpId1 = list.get(i).getId();
                String tmpName = list.get(i).getName();
                childIds.add(tmpId1);
                // An item counts as chosen when its id is one of the entries of the saved comma
                // string. Its flag is set at its list position.
                if (Arrays.asList(mCallBack.getSharedPreferences().getString(type, "").split(",")).contains(tmpId1)) {
                    flag[i + 1] = true;
                    tmpList.add(new FilterApi.ReClassifyType(tmpId1, tmpName, true));
                }
                else {
                    tmpList.add(new FilterApi.ReClassifyType(tmpId1, tmpName));
                }
            }
            return tmpList;
        }
        return null;
    }

    /**
     * Renders each row from its item: chosen items get the filter_choose text colour and a visible
     * check image, others filter_normal and an invisible image that still keeps its space.
     */
    public class ReClassifyAdapter extends ArrayAdapter<FilterApi.ReClassifyType> {
        private int resource;
        public ReClassifyAdapter(Context context, int resource, List<FilterApi.ReClassifyType> data) {
            super(context, resource, data);
            this.resource = resource;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(resource, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText(getItem(position).name);
            int color = 0;
            if (getItem(position).isChoose) color = R.color.filter_choose;
               else color = R.color.filter_normal;
            tv_name.setTextColor(ReclassifyFragment.this.getResources().getColor(color));
            ImageView iv_choose = (ImageView) view.findViewById(R.id.iv_choose);
            int aColor = 0;
            if (getItem(position).isChoose) aColor = View.VISIBLE;
            else aColor = View.INVISIBLE;
            iv_choose.setVisibility(aColor);

            return view;
        }
    }

}
