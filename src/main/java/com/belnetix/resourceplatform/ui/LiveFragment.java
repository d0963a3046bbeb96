/*
 * Hosts two LiveListFragment children in one container and switches between them from the rgType
 * radio group, with rgDivider mirroring the selection as an indicator. onActivityCreated creates
 * both children and adds them with only the first shown; switchFragment then hides the current
 * child, shows the target with a direction-dependent slide and asks the newly shown list to
 * reload. mFragment and currentFragmentIndex track the visible child and must stay in step with
 * fragmentList.
 */
package com.belnetix.resourceplatform.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.live.LiveListFragment;

import java.util.ArrayList;
import java.util.List;

public class LiveFragment extends Fragment {
    private RadioGroup rgType, rgDivider;
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private Fragment mFragment;
    private int currentFragmentIndex = 0;

    public static Fragment newInstance() {
        LiveFragment liveFragment = new LiveFragment();
        return liveFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_live, container, false);
        rgType = (RadioGroup) contentView.findViewById(R.id.rgType);
        // The first rgType button decides the tab: checked means child 0, otherwise child 1;
        // rgDivider is looked up after this listener is set, which works because the callback runs
        // only on a later check change.
        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rBtn0 = (RadioButton) group.getChildAt(0);
                RadioButton rBtn;
                if(rBtn0.isChecked()){
                    rBtn = (RadioButton) rgDivider.getChildAt(0);
                    switchFragment(fragmentList.get(0), 0);
                }
                else {
                    rBtn = (RadioButton) rgDivider.getChildAt(1);
                    switchFragment(fragmentList.get(1), 1);
                }
                rBtn.setChecked(true);
            }
        });
        rgDivider = (RadioGroup) contentView.findViewById(R.id.rgDivider);

        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFragmentList();
        addToFragment();
    }

    /**
     * Casts the current child to LiveListFragment, so every fragmentList entry must be one.
     */
    public void reloadData(){
        LiveListFragment fragment = (LiveListFragment) fragmentList.get(currentFragmentIndex) ;
        fragment.reloadData();
    }

    private void initFragmentList(){
        fragmentList.add(LiveListFragment.newInstance(1));
        fragmentList.add(LiveListFragment.newInstance(2));

    }

    private void addToFragment(){
        // Both children are added in one transaction with the second left hidden, so later
        // switches only toggle visibility; commitAllowingStateLoss lets the commit go through even
        // after state has been saved, at the cost of that change not being restored.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.layout_video_list, fragmentList.get(0));
        transaction.add(R.id.layout_video_list, fragmentList.get(1));
        transaction.hide(fragmentList.get(0));
        transaction.hide(fragmentList.get(1));
        transaction.show(fragmentList.get(0));
        transaction.commitAllowingStateLoss();
        mFragment = fragmentList.get(0);
        currentFragmentIndex = 0;
    }


    private void switchFragment(Fragment to, int toFragmentIndex){
        // Selecting the fragment already shown does nothing, so re-checking the current tab does
        // not reload it.
        if(mFragment != to){
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // Moving to a higher index, e.g. 0 to 1, slides the new list in from the right; moving
            // back uses the platform slide from the left.
            if(currentFragmentIndex < toFragmentIndex){
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            else
                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            // The add branch covers a target not yet attached; after addToFragment both children
            // are added, so the show branch is the usual path.
            if(!to.isAdded()){
                if(mFragment == null)
               transaction.add(R.id.layout_video_list, to).commitAllowingStateLoss();
                else
                    transaction.hide(mFragment).add(R.id.layout_video_list, to).commitAllowingStateLoss();
            }
            else {
                transaction.hide(mFragment).show(to).commitAllowingStateLoss();
            }
            mFragment = to;
            currentFragmentIndex = toFragmentIndex;
            reloadData();
        }

    }
}
