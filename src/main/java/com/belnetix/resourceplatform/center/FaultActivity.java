/*
 * Hosts three FaultFragment lists in a ViewPager and keeps a RadioGroup of tabs in step with it in
 * both directions. A page change checks the radio button at the same index, and a checked button
 * moves the pager to that button's index. The back image closes the screen, and the repair text
 * opens RepairActivity for a result. An OK repair result jumps to the first page and asks the
 * adapter to refresh, and fragments can request the same refresh through the FragmentListener
 * callback.
 */
package com.belnetix.resourceplatform.center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.center.adapter.FragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 故障报修：未解决、待确认、已解决三个列表分页显示，右上角提交新的报修。
 */
public class FaultActivity extends FragmentActivity implements FaultFragment.FragmentListener {

    private ImageView ivBack;
    private TextView tvRepair;
    private RadioGroup radioGroupFault;
    private ViewPager viewPager;
    private FragmentAdapter adapter;
    private List<FaultFragment> fragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fault);

        // The fragments and the adapter are built first because initViews hands the adapter to the
        // pager.
        initVariables();
        initViews();
    }

    private void initVariables() {
        // The order must match the tabs: not solved, needs confirmation, solved.
        fragmentList = new ArrayList<>();
        fragmentList.add(FaultFragment.getInstance(FaultFragment.TYPE_NOT_SOLVE));
        fragmentList.add(FaultFragment.getInstance(FaultFragment.TYPE_NEED_CONFIRM));
        fragmentList.add(FaultFragment.getInstance(FaultFragment.TYPE_HAVE_SOLVED));
        adapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList);
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvRepair = (TextView) findViewById(R.id.tvRepair);
        tvRepair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RepairActivity.startForResult(FaultActivity.this);
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        // Keeps all three lists alive, so refresh() can reach every fragment.
        viewPager.setOffscreenPageLimit(fragmentList.size() - 1);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Relies on the RadioGroup children being in the same order as the pages; checking
                // a button fires the checked listener, which selects the same page again.
                radioGroupFault.check(radioGroupFault.getChildAt(position).getId());
            }
        });

        radioGroupFault = (RadioGroup) findViewById(R.id.radioGroupFault);
        radioGroupFault.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button back to its index among the group's children; for
                // example, checking the third button selects page 2.
                viewPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super passes the detail screen's results on to the fragment that started it.
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from RepairActivity's request code switches to the first page and
        // refreshes the lists.
        if (requestCode == RepairActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            viewPager.setCurrentItem(0);
            refresh();
        }
    }

    /**
     * Called by fragments through FaultFragment.FragmentListener and by onActivityResult; it only
     * delegates to the adapter.
     */
    @Override
    public void refresh() {
        adapter.refresh();
    }
}
