/*
 * Tab container that switches between three EvaluationListFragment children, built with the types
 * "wait", "live" and "replay". A RadioGroup selects the tab, and a second row of divider buttons
 * mirrors the selection. Switching hides the current child and adds or shows the target inside
 * R.id.frameLayout, sliding in a direction set by the index change. Each switch then clears the
 * target's list, resets its page to 1 and requests page 1 again. reloadData repeats that reset for
 * whichever child is current.
 */
package com.belnetix.resourceplatform.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.evaluation.EvaluationListFragment;

import java.util.ArrayList;
import java.util.List;

public class EvaluationFragment extends Fragment {

    private RadioGroup rgNavigation, rgDivider;
    private RadioButton rbWaitDivider, rbLiveDivider, rbReplayDivider;
    /**
     * Filled in onActivityCreated. Its order must match the order of rgNavigation's children,
     * because the checked child's index selects the fragment.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    /**
     * Starts at 0 with currentFragment null until the first switch, which onActivityCreated
     * triggers by checking the first tab.
     */
    public int currentFragmentIndex;                                     //当前tablayout Item index
    public Fragment currentFragment;                                     //当前tablayout子fragment

    public static EvaluationFragment newInstance() {
        EvaluationFragment f = new EvaluationFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_evaluation, container, false);
        rgNavigation = (RadioGroup) view.findViewById(R.id.rgNavigation);
        rgNavigation.setOnCheckedChangeListener(onNavigationListener);
        rgDivider = (RadioGroup) view.findViewById(R.id.rgDivider);
        rbWaitDivider = (RadioButton) view.findViewById(R.id.wait_divider);
        rbLiveDivider = (RadioButton) view.findViewById(R.id.live_divider);
        rbReplayDivider = (RadioButton) view.findViewById(R.id.replay_divider);

        return view;
    }

    /**
     * Finds the index of the checked child and switches to fragmentList at that same index. So
     * rgNavigation must not have more children than fragmentList has entries.
     */
    private RadioGroup.OnCheckedChangeListener onNavigationListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            for (int i = 0; i < group.getChildCount(); i++) {
                if (checkedId == group.getChildAt(i).getId()) {
                    switchFragment(fragmentList.get(i), i);
                    // Exactly one divider is checked, matching tab index 0, 1 or 2.
                    if (i == 0) {
                        rbWaitDivider.setChecked(true);
                        rbLiveDivider.setChecked(false);
                        rbReplayDivider.setChecked(false);
                    } else if (i == 1) {
                        rbWaitDivider.setChecked(false);
                        rbLiveDivider.setChecked(true);
                        rbReplayDivider.setChecked(false);
                    } else if (i == 2) {
                        rbWaitDivider.setChecked(false);
                        rbLiveDivider.setChecked(false);
                        rbReplayDivider.setChecked(true);
                    }
                }
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // New child instances are created on every call, including after a state restore.
        initFragmentList();
        // Children restored by the child FragmentManager are not the instances in fragmentList.
        // They are removed so they do not stack in frameLayout under the new ones.
        if (savedInstanceState != null) {
            removeRestoredFragments();
        }
        ((RadioButton) rgNavigation.getChildAt(0)).setChecked(true);        //模拟点击事件
    }

    private void removeRestoredFragments() {
        FragmentManager fm = getChildFragmentManager();
        List<Fragment> restored = fm.getFragments();
        // Returns early when the child manager reports no restored fragments.
        if (restored == null) {
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment f : restored) {
            if (f != null) {
                transaction.remove(f);
            }
        }
        // commitAllowingStateLoss lets this run even if state has already been saved, accepting
        // that the removal may be lost.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 初始化子Fragment集合
     */
    private void initFragmentList() {
        // Index 0 is "wait", 1 is "live" and 2 is "replay", matching the divider buttons and the
        // index checks in switchFragment.
        fragmentList.add(EvaluationListFragment.newInstance("wait"));
        fragmentList.add(EvaluationListFragment.newInstance("live"));
        fragmentList.add(EvaluationListFragment.newInstance("replay"));
    }

    /**
     * 切换子fragment
     *
     * @param targetFragment
     */
    private void switchFragment(Fragment targetFragment, int toFragmentIndex) {
        // Re-selecting the tab that is already showing does nothing, including no reload.
        if (currentFragment != targetFragment) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            // Moving to a higher index slides in from the right. For example, going from 0 to 2
            // uses slide_in_right and slide_out_left; going from 2 to 0 uses the platform
            // left-slide pair.
            if (currentFragmentIndex < toFragmentIndex)//从当前跳转到目标高，那么应该从右开始出现
            {
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            // A child is added on its first visit and afterwards only shown or hidden, so its view
            // and state survive tab switches.
            if (!targetFragment.isAdded()) {//判断fragment是否已经添加 如果没有就add到布局文件中
                if (currentFragment == null) {
                    transaction.add(R.id.frameLayout, targetFragment).commitAllowingStateLoss();
                } else {
                    transaction.hide(currentFragment).add(R.id.frameLayout, targetFragment).commitAllowingStateLoss();
                }
            } else {
                /**
                 *  hide() onHiddenChanged（）
                 *  show() onHiddenChanged（）
                 */
                transaction.hide(currentFragment).show(targetFragment).commitAllowingStateLoss();
            }

            // Updated before the reload, so the index checks below refer to the new tab.
            currentFragment = targetFragment;
            currentFragmentIndex = toFragmentIndex;
            // Each branch does the same reset on the newly shown child: it clears the list, sets
            // pageId to 1 and requests page 1. This happens only when that child's evaluationType
            // is already set.
            if(currentFragmentIndex == 0){
                if (((EvaluationListFragment) fragmentList.get(0)).evaluationType != null) {
                    Log.i("Evaluation", ((EvaluationListFragment) fragmentList.get(0)).evaluationType);
                    ((EvaluationListFragment) fragmentList.get(0)).viewContentList.clear();
                    ((EvaluationListFragment) fragmentList.get(0)).pageId = 1;
                    ((EvaluationListFragment) fragmentList.get(0)).httpRequest(1);
                }
            }else if (currentFragmentIndex == 1){
                if (((EvaluationListFragment) fragmentList.get(1)).evaluationType != null) {
                    Log.i("Evaluation", ((EvaluationListFragment) fragmentList.get(1)).evaluationType);
                    ((EvaluationListFragment) fragmentList.get(1)).viewContentList.clear();
                    ((EvaluationListFragment) fragmentList.get(1)).pageId = 1;
                    ((EvaluationListFragment) fragmentList.get(1)).httpRequest(1);
                }
            }else if (currentFragmentIndex == 2){
                if (((EvaluationListFragment) fragmentList.get(2)).evaluationType != null) {
                    Log.i("Evaluation", ((EvaluationListFragment) fragmentList.get(2)).evaluationType);
                    ((EvaluationListFragment) fragmentList.get(2)).viewContentList.clear();
                    ((EvaluationListFragment) fragmentList.get(2)).pageId = 1;
                    ((EvaluationListFragment) fragmentList.get(2)).httpRequest(1);
                }
            }
        }
    }

    /**
     * 刷新当前页面数据
     */

    public void reloadData() {
        // Requires a tab to have been selected already, since currentFragment is null until then
        // and is cast to EvaluationListFragment. Apart from the reset used in switchFragment, it
        // also sets the child's isVisible flag.
        if (((EvaluationListFragment) currentFragment).evaluationType != null) {
            Log.i("EvaluationTest", ((EvaluationListFragment) currentFragment).evaluationType);
            ((EvaluationListFragment) currentFragment).viewContentList.clear();
            ((EvaluationListFragment) currentFragment).pageId = 1;
            ((EvaluationListFragment) currentFragment).httpRequest(1);
            ((EvaluationListFragment) currentFragment).isVisible = true;
        }
    }
}
