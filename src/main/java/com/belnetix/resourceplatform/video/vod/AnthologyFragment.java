/*
 * Shows a video's chapters as an expandable list, with each chapter's jump points as children, and
 * reports the user's picks back to the hosting activity. The activity must implement CallBack:
 * onAttach takes it and hands it mHandler, and onCreate pulls the VodInfo from it. Building the
 * list goes through mHandler. WHAT_GET_BUNDLE_INFO triggers initWidget, and WAHT_UPDATE_LISTVIEW
 * (from a group click, or from the activity through the handler it was given) re-marks the checked
 * chapter and expands it.
 */
package com.belnetix.resourceplatform.video.vod;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.video.utils.info.Info;
import com.belnetix.resourceplatform.video.utils.info.VodInfo;
import com.belnetix.resourceplatform.video.vod.adapter.ChapterExpAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 点播选集页面片段
 */
public class AnthologyFragment extends Fragment {
    private CallBack mCallBack;
    private final String TAG = "AnthologyFragment";
    private ExpandableListView explv_anthology;
    private VodInfo vodInfo;
    /**
     * Message codes handled by mHandler; WAHT_UPDATE_LISTVIEW carries the chapter index in
     * msg.obj.
     */
    public static final int WHAT_GET_BUNDLE_INFO   = 1;
    public static final int WAHT_UPDATE_LISTVIEW   = 2;
    private ChapterExpAdapter adapter;
    /**
     * Backing lists handed to the adapter by reference on first build, so later changes must be
     * made to these same instances in place.
     */
    private List<ChapterExpAdapter.AnthologyGroupItem> groupList = new ArrayList<>();
    private List<List<ChapterExpAdapter.AnthologyChildItem>> childList = new ArrayList<>();
    private List<Boolean> checkedList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_anthology, container, false);
        explv_anthology = (ExpandableListView) view.findViewById(R.id.explv_anthology);
        explv_anthology.setVisibility(View.VISIBLE);
        ListView anthology = (ListView) view.findViewById(R.id.lv_anthology);
        anthology.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mCallBack is set in onAttach, which the fragment lifecycle runs before onCreate.
        // initWidget needs explv_anthology, which is only assigned in onCreateView, so the build
        // is queued on mHandler instead of being run here.
        if(mCallBack != null) {
            vodInfo = (VodInfo) mCallBack.getInfo();
            if(vodInfo != null) {
                mHandler.obtainMessage(WHAT_GET_BUNDLE_INFO).sendToTarget();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(mCallBack == null) {
            // Throws ClassCastException if the activity does not implement CallBack.
            mCallBack = (CallBack) activity;
        }
        // Gives the activity this fragment's handler so it can post WAHT_UPDATE_LISTVIEW to move
        // the highlighted chapter.
        mCallBack.setHandler(mHandler);
    }

    /**
     * Expands only the group at index and collapses all others; an index outside the group range
     * leaves the list unchanged.
     */
    private void explandIndex(int index) {
        if(index < 0 ||  index >= groupList.size()) {
            return;
        }
        for(int i = 0; i < groupList.size(); i++) {
            if(i == index) {
                explv_anthology.expandGroup(i);
            } else {
                explv_anthology.collapseGroup(i);
            }
        }
    }
    private void initWidget() {
        if(vodInfo == null) {
            return;
        }
        setExpListView(0);

        explv_anthology.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // A chapter click clears the jump-point highlight, re-marks chapter i as checked,
                // and tells the activity to switch chapters. Returning false lets
                // ExpandableListView still do its own expand or collapse.
                adapter.setGroupIndex(-1);
                adapter.setChildIndex(-1);
                mHandler.obtainMessage(WAHT_UPDATE_LISTVIEW,i).sendToTarget();
                mCallBack.anthology(i);

                return false;
            }
        });

        explv_anthology.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPos, int childPos, long id) {
                // seek_time is a string in seconds and must parse as a float; it is scaled to
                // milliseconds, so "12.5" becomes 12500.
                long seekTime = (long) (Float.valueOf(vodInfo.chapterInfoList.get(groupPos).indexInfoList.get(childPos).seek_time) * 1000);
                mCallBack.anthologyIndex(groupPos,seekTime);
                adapter.setGroupIndex(groupPos);
                adapter.setChildIndex(childPos);
                adapter.notifyDataSetChanged();
                return false;
            }
        });

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == WHAT_GET_BUNDLE_INFO) {
                initWidget();
            }
            if (msg.what == WAHT_UPDATE_LISTVIEW) {
                if(msg.obj == null) {
                    return;
                }
                // The index arrives as a boxed Integer from onGroupClick and is parsed back
                // through its string form.
                int index = Integer.valueOf(msg.obj.toString());
                setExpListView(index);
             }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requires a non-null vodInfo, which initWidget checks. Chapter labels are numbered from 1. A
     * chapter with no jump points gets a null child entry. With three chapters and chapterPos 1,
     * the checked flags are [false, true, false].
     */
    private void setExpListView(int chapterPos) {
        List<ChapterExpAdapter.AnthologyGroupItem> groupList = new ArrayList<>();
        List<List<ChapterExpAdapter.AnthologyChildItem>> childList = new ArrayList<>();
        List<Boolean> checkedList = new ArrayList<>();
        int length = vodInfo.chapterInfoList.size();

        for (int i = 0; i < length; i++) {
            String chapter = (i+1) + "." +vodInfo.chapterInfoList.get(i).name;
            groupList.add(new ChapterExpAdapter.AnthologyGroupItem(chapter,vodInfo.speaker));
            if (vodInfo.chapterInfoList.get(i).indexInfoList == null || vodInfo.chapterInfoList.get(i).indexInfoList.isEmpty()) {
                childList.add(null);
            } else {
                Log.i("Anthology", "childList is not null");
                List<ChapterExpAdapter.AnthologyChildItem> indexList = new ArrayList<>();
                int indexLength = vodInfo.chapterInfoList.get(i).indexInfoList.size();
                for(int k = 0; k < indexLength; k++) {
                    indexList.add(new ChapterExpAdapter.AnthologyChildItem( vodInfo.chapterInfoList.get(i).indexInfoList.get(k).title, vodInfo.chapterInfoList.get(i).indexInfoList.get(k).seek_time));
                }
                childList.add(indexList );
            }
            if (chapterPos == i) {
                checkedList.add(true);
            } else {
                checkedList.add(false);
            }
        }

        if(adapter == null) {
            this.groupList.addAll(groupList);
            this.childList.addAll(childList);
            this.checkedList.addAll(checkedList);
            adapter = new ChapterExpAdapter(getActivity(),this.groupList,this.childList,this.checkedList);
            explv_anthology.setAdapter(adapter);
        } else {
            this.checkedList.clear();
            this.checkedList.addAll(checkedList);
            adapter.notifyDataSetChanged();
        }
        explandIndex(chapterPos);
    }


    /**
     * Implemented by the host activity; anthologyIndex receives the seek position already
     * converted to milliseconds.
     */
    public interface CallBack {
        Info getInfo();
        void seekTo(long time);
        void setHandler(Handler mHandler);
        void anthology(int pos);
        void anthologyIndex(int groupPos ,long timeMillisecond);
    }

}
