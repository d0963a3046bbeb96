/*
 * Hosts four child fragments in one container and keeps exactly one of them visible by hiding the
 * rest, so switching never destroys a child or its state. On activity creation it reads the start
 * position from the activity intent's "index" extra and builds the list, reusing any child already
 * restored under the tag TAG plus its position. It then adds any children not yet added and shows
 * the chosen one. The public switch methods go through switchFragment, which hides the current
 * child and shows the target with a slide whose direction follows the index order. mFragment and
 * currentFragmentIndex always move together, and the switch methods need onActivityCreated to have
 * filled fragmentList first.
 */
package com.belnetix.resourceplatform.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.video.CourseFragment;
import com.belnetix.resourceplatform.video.VodFragment;
import com.belnetix.resourceplatform.video.WeikeFragment;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends Fragment {
    private static final String TAG = "VideoFragment";


    private RelativeLayout relativeLayout;

    private ViewPager viewPager;

    /**
     * Positions are fixed from 0 to 3, and the casts in reloadData and the switch methods depend
     * on that order.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Starts from the intent and is updated by switchFragment, which compares it with the target
     * index to pick the animation direction.
     */
    public int currentFragmentIndex = 0;
    /**
     * The child that is visible now; it stays null if the start index is outside 0 to 3, because
     * then addToFragment shows nothing.
     */
    private Fragment mFragment;

    public static VideoFragment newInstance() {
        VideoFragment videoFragment = new VideoFragment();
        return videoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video, container, false);
        relativeLayout = (RelativeLayout) v.findViewById(R.id.layout_video_list);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing "index" extra falls back to 0, the first child.
        currentFragmentIndex = getActivity().getIntent().getIntExtra("index", 0);
        if (getActivity().getIntent().hasExtra("keyword"))
            Log.i(TAG, getActivity().getIntent().getStringExtra("keyword"));
        // A repeat call on the same instance keeps the existing list instead of appending four
        // more children.
        if (fragmentList.isEmpty()) {
            initFragmentList();
            addToFragment();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Only valid after initFragmentList, since it casts position 0.
     */
    public void reloadData() {
        ((VideoHomePageFragment) fragmentList.get(0)).reloadData();
    }

    private void initFragmentList() {
        fragmentList.add(restoredOr(0, new VideoHomePageFragment()));
        fragmentList.add(restoredOr(1, new VodFragment()));
        fragmentList.add(restoredOr(2, new CourseFragment()));
        fragmentList.add(restoredOr(3, new WeikeFragment()));
    }

    /**
     * When the system recreates this fragment, its child manager already holds children tagged
     * TAG+position, and reusing those keeps one child per position instead of adding a second
     * copy.
     */
    private Fragment restoredOr(int position, Fragment fresh) {
        Fragment restored = getChildFragmentManager().findFragmentByTag(TAG + position);
        return restored != null ? restored : fresh;
    }

    private void addToFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Restored children are already in the container, so only fresh ones are added, each under
        // its position tag for later lookup.
        if (!fragmentList.get(0).isAdded()) transaction.add(R.id.layout_video_list, fragmentList.get(0), TAG + 0);
        if (!fragmentList.get(1).isAdded()) transaction.add(R.id.layout_video_list, fragmentList.get(1), TAG + 1);
        if (!fragmentList.get(2).isAdded()) transaction.add(R.id.layout_video_list, fragmentList.get(2), TAG + 2);
        if (!fragmentList.get(3).isAdded()) transaction.add(R.id.layout_video_list, fragmentList.get(3), TAG + 3);

        // Hiding all four first and then showing one leaves a single visible child whichever ones
        // were restored visible.
        transaction.hide(fragmentList.get(0));
        transaction.hide(fragmentList.get(1));
        transaction.hide(fragmentList.get(2));
        transaction.hide(fragmentList.get(3));

        if (currentFragmentIndex == 0){
            transaction.show(fragmentList.get(0));
            mFragment = fragmentList.get(0);
        } else if (currentFragmentIndex == 1) {
            transaction.show(fragmentList.get(1));
            mFragment = fragmentList.get(1);
            ((MainActivity) getActivity()).hideGroup();
        } else if (currentFragmentIndex == 2) {
            transaction.show(fragmentList.get(2));
            mFragment = fragmentList.get(2);
        } else if (currentFragmentIndex == 3) {
            transaction.show(fragmentList.get(3));
            mFragment = fragmentList.get(3);
        }
        // Allows the commit even after state has been saved, at the cost of this transaction
        // possibly not being recorded in that state.
        transaction.commitAllowingStateLoss();
    }

    public void switchVideoHomePageFragment() {
        ((MainActivity) getActivity()).showGroup();
        // The home page is the only target that shows the activity's group, and the other three
        // hide it.
        switchFragment(fragmentList.get(0), 0);
    }

    public void switchVodFragment() {
        ((MainActivity) getActivity()).hideGroup();
        // Each time this child is selected it also reloads its data, after the switch has been
        // queued.
        switchFragment(fragmentList.get(1), 1);
        ((VodFragment) fragmentList.get(1)).reloadData();
    }

    public void switchCourseFragment() {
        ((MainActivity) getActivity()).hideGroup();
        switchFragment(fragmentList.get(2), 2);
        ((CourseFragment) fragmentList.get(2)).reloadData();
    }

    public void switchWeikeFragment() {
        ((MainActivity) getActivity()).hideGroup();
        switchFragment(fragmentList.get(3), 3);
        ((WeikeFragment) fragmentList.get(3)).reloadData();
    }

    /**
     * 切换Fragment
     *
     * @param to               要显示的Fragment
     * @param toFragmentIndex  目标Fragment索引
     */
    public void switchFragment(Fragment to, int toFragmentIndex) {
        // Selecting the child that is already visible does nothing, so its index and animation
        // stay unchanged.
        if (mFragment != to) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            // Example: going from 0 to 2 slides in from the right, and going from 3 to 1 uses the
            // platform's slide in from the left.
            if (currentFragmentIndex < toFragmentIndex) {
                transaction.setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left);
            } else {
                transaction.setCustomAnimations(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                );
            }

            // A child not yet in the manager is added, and one already added is only shown, with
            // the current one hidden if there is one.
            if (!to.isAdded()) {
                if (mFragment == null) {
                    transaction
                            .add(R.id.layout_video_list, to)
                            .commitAllowingStateLoss();
                } else {
                    transaction
                            .hide(mFragment)
                            .add(R.id.layout_video_list, to)
                            .commitAllowingStateLoss();
                }
            } else {
                transaction
                        .hide(mFragment)
                        .show(to)
                        .commitAllowingStateLoss();
            }

            // Both fields are updated after the commit is queued, so the next call compares
            // against this target.
            mFragment = to;
            currentFragmentIndex = toFragmentIndex;
        }
    }
}
