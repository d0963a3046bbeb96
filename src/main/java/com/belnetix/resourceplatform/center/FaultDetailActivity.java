/*
 * Shows one fault record, fetched by its id, and lets permitted users move it forward.
 * startForResult launches it with an id and a list type. onCreate reads those extras and the
 * stored role, binds the views, then sends a fault-info request whose success callback fills the
 * text fields and the progress list. Role and type together decide whether the completion button
 * shows. Pressing it sends a repair-complete request and, on success, returns RESULT_OK so the
 * launching fragment can react.
 */
package com.belnetix.resourceplatform.center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.center.adapter.RepairProgressAdapter;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.entity.FaultEntity;
import com.belnetix.resourceplatform.http.HttpBase;
import com.belnetix.resourceplatform.http.HttpFaultInfo;
import com.belnetix.resourceplatform.http.HttpFaultRepairComplete;
import com.belnetix.utils.CommonMethod;
import com.belnetix.utils.RequestCodeGenerate;

import java.util.ArrayList;
import java.util.List;

public class FaultDetailActivity extends Activity {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TYPE = "type";
    /**
     * Generated once when the class loads; FaultFragment compares incoming results against this
     * same value to recognise ones from this screen.
     */
    public static final int REQUEST_CODE = RequestCodeGenerate.getInstance().generate();

    private TextView tvFaultDescribe, tvFaultIndex, tvDetail, tvState;
    private TextView tvCallPersonName, tvCallPersonMobile, tvSchool, tvRepairPersonName, tvRepairPersonMobile;
    private ListView listViewProgress;
    private ImageView ivBack;
    /**
     * Backing list shared with the adapter; updateUi appends to it and then notifies the adapter.
     */
    private List<RepairProgressAdapter.ViewContent> viewContentList;
    private RepairProgressAdapter adapter;
    private String id;
    /**
     * Read from shared preferences and compared against literal role values in
     * initRepairCompleteBtn.
     */
    private int roleType;
    /**
     * Holds one of FaultFragment's TYPE_ constants; stays 0 when the intent has no type extra, and
     * then no branch in initRepairCompleteBtn or repairComplete matches.
     */
    private int type;
    private Button btnRepairComplete;

    /**
     * Starts the screen from the fragment rather than its activity, so the result comes back to
     * the fragment's own onActivityResult.
     */
    public static void startForResult(Fragment fragment, String id, int type) {
        Intent intent = new Intent(fragment.getContext(), FaultDetailActivity.class);
        intent.putExtra(FaultDetailActivity.EXTRA_ID, id);
        intent.putExtra(FaultDetailActivity.EXTRA_TYPE, type);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fault_detail);
        // Must run before initViews, which attaches the adapter created here and reads type and
        // roleType to set the button; the request goes last so the views exist when its callback
        // fills them.
        initVariables();
        initViews();
        httpRequest();
    }

    private void initVariables() {
        if (getIntent().hasExtra(EXTRA_ID)) {
            id = getIntent().getStringExtra(EXTRA_ID);
        }
        if (getIntent().hasExtra(EXTRA_TYPE)) {
            // The default is used only when an extra with this key exists but cannot be read as an
            // int.
            type = getIntent().getIntExtra(EXTRA_TYPE, FaultFragment.TYPE_NOT_SOLVE);
        }
        roleType = SharedPrefsHelper.getRoleType(getApplicationContext());
        viewContentList = new ArrayList<>();
        adapter = new RepairProgressAdapter(getApplicationContext(), viewContentList);
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvFaultDescribe = (TextView) findViewById(R.id.tvFaultDescribe);
        tvFaultIndex = (TextView) findViewById(R.id.tvFaultIndex);
        tvDetail = (TextView) findViewById(R.id.tvDetail);
        tvState = (TextView) findViewById(R.id.tvState);
        tvCallPersonName = (TextView) findViewById(R.id.tvCallPersonName);
        tvCallPersonMobile = (TextView) findViewById(R.id.tvCallPersonMobile);
        tvSchool = (TextView) findViewById(R.id.tvSchool);
        tvRepairPersonName = (TextView) findViewById(R.id.tvRepairPersonName);
        tvRepairPersonMobile = (TextView) findViewById(R.id.tvRepairPersonMobile);
        listViewProgress = (ListView) findViewById(R.id.listViewProgress);
        listViewProgress.setAdapter(adapter);
        btnRepairComplete = (Button) findViewById(R.id.btnRepairComplete);
        btnRepairComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repairComplete();
            }
        });
        initRepairCompleteBtn();
    }

    private void initRepairCompleteBtn() {
        // Not-solved records show the button to roles 4 and 1, need-confirm records to roles 3 and
        // 1, and solved records to no one; any other type matches no case and keeps the layout's
        // visibility.
        switch (type) {
            case FaultFragment.TYPE_NOT_SOLVE:
                if (roleType == 4 || roleType == 1) {
                    this.btnRepairComplete.setVisibility(View.VISIBLE);
                } else {
                    this.btnRepairComplete.setVisibility(View.GONE);
                }
                break;
            case FaultFragment.TYPE_NEED_CONFIRM:
                if (roleType == 3 || roleType == 1) {
                    this.btnRepairComplete.setVisibility(View.VISIBLE);
                } else {
                    this.btnRepairComplete.setVisibility(View.GONE);
                }
                break;
            case FaultFragment.TYPE_HAVE_SOLVED:
                this.btnRepairComplete.setVisibility(View.GONE);
                break;
        }
    }

    private void httpRequest() {
        // The platform address is read from shared preferences on each request.
        final HttpFaultInfo volley = new HttpFaultInfo(getApplicationContext(), SharedPrefsHelper.getPlatformIp(getApplicationContext()));
        volley.setParam(id);
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                updateUi(volley.getFaultEntity());
            }

            @Override
            public void error(String result) {
                // On failure the message is shown as a short toast and the fields keep their
                // layout text.
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
        });
        volley.start();
    }

    private void repairComplete() {
        final HttpFaultRepairComplete volley = new HttpFaultRepairComplete(getApplicationContext(), SharedPrefsHelper.getPlatformIp(getApplicationContext()));
        // The value sent equals the type constant itself (1 for not solved, 2 for need confirm);
        // for any other type setParam is never called.
        if (type == FaultFragment.TYPE_NOT_SOLVE) {
            volley.setParam(id, 1);
        } else if (type == FaultFragment.TYPE_NEED_CONFIRM) {
            volley.setParam(id, 2);
        }
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                // RESULT_OK is what FaultFragment checks before asking its host activity to
                // refresh.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void error(String result) {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
        });
        volley.start();
    }

    private void updateUi(FaultEntity faultEntity) {
        tvFaultDescribe.setText(faultEntity.getDescribe());
        tvFaultIndex.setText(faultEntity.getFaultNo());
        tvDetail.setText(faultEntity.getDetail());
        // The status arrives as text and must parse as an integer, or Integer.valueOf throws
        // NumberFormatException; a number other than 1, 2 or 3 leaves tvState unchanged.
        int state = Integer.valueOf(faultEntity.getStatus());
        if (state == FaultFragment.TYPE_NOT_SOLVE) {
            tvState.setText(R.string.not_solve);
        } else if (state == FaultFragment.TYPE_HAVE_SOLVED) {
            tvState.setText(R.string.have_solved);
        } else if (state == FaultFragment.TYPE_NEED_CONFIRM) {
            tvState.setText(R.string.need_confirm);
        }
        tvCallPersonName.setText(faultEntity.getCallPersonName());
        tvCallPersonMobile.setText(faultEntity.getCallPersonMobile());
        tvSchool.setText(faultEntity.getInteractiveSchool());
        tvRepairPersonName.setText(faultEntity.getRepairPersonName());
        tvRepairPersonMobile.setText(faultEntity.getRepairPersonMobile());
        List<RepairProgressAdapter.ViewContent> tmpList = new ArrayList<>();
        // Each progress entry becomes one row, in the order the server returns them, with its time
        // text parsed to a long.
        for (int i = 0; i < faultEntity.getTime().size(); i++) {
            FaultEntity.TimeBean content = faultEntity.getTime().get(i);
            RepairProgressAdapter.ViewContent viewContent = new RepairProgressAdapter.ViewContent();
            viewContent.describe = content.getProgressDecribe();
            viewContent.ts = Long.valueOf(content.getTime());
            tmpList.add(viewContent);
        }
        viewContentList.addAll(tmpList);
        adapter.notifyDataSetChanged();
        // Called after the rows are added and the adapter notified, so it works on the filled
        // list.
        CommonMethod.setListViewHeight(listViewProgress);
    }
}
