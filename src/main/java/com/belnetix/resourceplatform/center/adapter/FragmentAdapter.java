/*
 * Pages a list of FaultFragment instances and lets callers refresh all pages or one page by
 * position.
 */
package com.belnetix.resourceplatform.center.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belnetix.resourceplatform.center.FaultFragment;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {

	public List<FaultFragment> fragmentList;

	/**
	 * Leaves fragmentList null, so it must be assigned before getCount, getItem or refresh is
	 * used.
	 */
	public FragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public FragmentAdapter(FragmentManager fm, List<FaultFragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	public void refresh() {
		for (FaultFragment fragment : fragmentList) {
            fragment.refresh();
        }
	}

    public void refresh(int position) {
        // Throws for a position outside the list, as List.get does.
        this.fragmentList.get(position).refresh();
    }

	@Override
	public Fragment getItem(int position) {
        	return this.fragmentList.get(position);
    }

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
