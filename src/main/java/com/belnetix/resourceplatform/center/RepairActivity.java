/*
 * Collects a fault-repair report and sends it to the platform server. The report holds an
 * applicant, a contact, a description, a detail and a school. On creation the screen fetches the
 * school list into two parallel lists that share an index: the names feed the spinner, and the ids
 * are looked up by the spinner's position on submit. A successful submit returns RESULT_OK to the
 * starting activity and closes the screen. A failed request only shows a toast and leaves the form
 * open.
 */
package com.belnetix.resourceplatform.center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.entity.InteractiveSchoolEntity;
import com.belnetix.resourceplatform.http.HttpBase;
import com.belnetix.resourceplatform.http.HttpFaultRepairSubmit;
import com.belnetix.resourceplatform.http.HttpSchoolList;
import com.belnetix.utils.RequestCodeGenerate;

import java.util.ArrayList;
import java.util.List;

public class RepairActivity extends Activity {
    /**
     * Taken from a shared generator when the class loads; the caller compares it with the request
     * code in onActivityResult to recognise this screen's result.
     */
    public static final int REQUEST_CODE = RequestCodeGenerate.getInstance().generate();

    private EditText editApplicants;
    private EditText editContact;
    private EditText editDescribe;
    private EditText editDetail;
    private Spinner spinnerSchool;
    private Button btnSubmit;
    /**
     * Kept in the same order as schoolNameList, so index i in both lists describes the same
     * school.
     */
    private List<String> schoolIdList;
    private List<String> schoolNameList;
    /**
     * Wraps schoolNameList itself, so appending to that list and then notifying the adapter is
     * what refreshes the spinner.
     */
    private ArrayAdapter adapter;

    public static void startForResult(Activity activity) {
        Intent intent = new Intent(activity, RepairActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair);
        // The adapter must exist before initViews attaches it to the spinner, and the request is
        // sent last so its callback finds the views ready.
        initVariables();
        initViews();
        loadData();
    }

    private void initVariables (){
        schoolIdList = new ArrayList<String>();
        schoolNameList = new ArrayList<String>();
        adapter = new ArrayAdapter(getApplicationContext(), R.layout.item_textview, schoolNameList);
    }

    private void initViews() {
        editApplicants = (EditText) findViewById(R.id.editApplicants);
        editContact = (EditText) findViewById(R.id.editContact);
        editDescribe = (EditText) findViewById(R.id.editDescribe);
        editDetail = (EditText) findViewById(R.id.editDetail);
        spinnerSchool = (Spinner) findViewById(R.id.spinnerSchool);
        spinnerSchool.setAdapter(adapter);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void loadData (){
        httpRequestSchoolList();
    }

    private void submit (){
        // There is nothing to send until the school list has arrived, so a tap before that, or
        // after an empty or failed load, is ignored without a message.
        if (schoolIdList.size() == 0){
            return;
        }
        // The spinner position doubles as the index into schoolIdList; picking the third name
        // sends the third id.
        String schoolId = schoolIdList.get(spinnerSchool.getSelectedItemPosition());
        // Integer.valueOf throws NumberFormatException if the server's id is not a decimal
        // integer.
        httpRequestSubmit(editApplicants.getText().toString(), editContact.getText().toString(), editDescribe.getText().toString(),
                editDetail.getText().toString(), Integer.valueOf(schoolId));
    }

    private void httpRequestSchoolList() {
        HttpSchoolList volley = new HttpSchoolList(getApplicationContext(), SharedPrefsHelper.getPlatformIp(getApplicationContext()));
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                // Called once per onCreate, so the lists start empty and nothing is duplicated.
                updateSchoolList(volley.getInteractiveSchoolEntity());
            }

            @Override
            public void error(String error) {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
            }
        });
        volley.start();
    }

    private void httpRequestSubmit(String name, String mobile, String describe,
                                   String detail, int schoolId) {
        HttpFaultRepairSubmit volley = new HttpFaultRepairSubmit(getApplicationContext(),
                SharedPrefsHelper.getPlatformIp(getApplicationContext()));
        volley.setParam(name, mobile, describe, detail, schoolId);
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                // Only a submit the server confirms reports RESULT_OK; leaving by the back key
                // gives the caller the default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void error(String error) {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
            }
        });
        volley.start();
    }

    private void updateSchoolList(InteractiveSchoolEntity interactiveSchoolEntity) {
        List<String> tmpList = new ArrayList<>();
        // Names and ids are appended in the same loop, which keeps the two lists aligned.
        for (int i = 0; i < interactiveSchoolEntity.getContent().size(); i++) {
            tmpList.add(interactiveSchoolEntity.getContent().get(i).getName());
            schoolIdList.add(interactiveSchoolEntity.getContent().get(i).getId());
        }
        schoolNameList.addAll(tmpList);
        adapter.notifyDataSetChanged();
    }

}
