/*
 * Read-only screen for one finished evaluation record. It shows the topic and speaker stored in
 * the application object, the scoring teacher's name and final score from the stored RecordInfo,
 * and lists each gauge item through EvaluationDetailAdapter. All data comes from
 * ResourcePlatformApplication, so it has to be stored there before this activity opens. The back
 * image only finishes the activity.
 */
package com.belnetix.resourceplatform.evaluation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.application.ResourcePlatformApplication;
import com.belnetix.resourceplatform.evaluation.adapter.EvaluationDetailAdapter;

import java.util.List;

public class DetailActivity extends Activity {
    // UI references.
    private TextView tv_topic_name;
    private TextView tv_lecturer;
    private TextView tv_scoring_teacher;
    private TextView tv_final_score;
    private ListView listView;
    private List<Gaugeinfo> gaugeinfoList;
    private EvaluationDetailAdapter adapter;
    private RecordInfo recordInfo;

    private ImageView navi_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        navi_back = (ImageView) findViewById(R.id.navi_back);
        navi_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_topic_name = (TextView) findViewById(R.id.tv_topic_name);
        tv_lecturer = (TextView) findViewById(R.id.tv_lecturer);
        tv_scoring_teacher = (TextView) findViewById(R.id.tv_scoring_teacher);
        tv_final_score = (TextView) findViewById(R.id.tv_final_score);
        listView = (ListView) findViewById(R.id.listView);

        gaugeinfoList = (List<Gaugeinfo>) getIntent().getSerializableExtra("score");
        // The displayed list and record are read from the application object. recordInfo must not
        // be null here, because its fields are read without a check just below.
        gaugeinfoList = ResourcePlatformApplication.getApplication().getGaugeinfo();
        recordInfo = ResourcePlatformApplication.getApplication().getRecordInfo();

        tv_topic_name.setText(ResourcePlatformApplication.getApplication().getTopic());
        tv_lecturer.setText(ResourcePlatformApplication.getApplication().getSpeaker());
        tv_scoring_teacher.setText(recordInfo.fullName);
        // score is passed to setText as a value, not as a resource id; this only works if
        // RecordInfo declares score as text.
        tv_final_score.setText(recordInfo.score);

        // The adapter receives both the item list and the record, and each row is drawn with the
        // list_item_evaluation_finished layout.
        adapter = new EvaluationDetailAdapter(this, R.layout.list_item_evaluation_finished, gaugeinfoList, recordInfo);
        listView.setAdapter(adapter);
    }

}
