/*
 * Builds a sliding-menu filter panel: for each top-level classification supplied by the hosting
 * activity it adds a titled section of checkbox chips, wrapping them into table rows by measured
 * text width. Saved choices are read from the activity's SharedPreferences as comma-separated id
 * strings and used to pre-check chips while the view is built. The finish button rebuilds those
 * strings from the checked chips and writes them back, then asks the activity to broadcast the
 * filter and close the menu. Reset wipes the preferences and unchecks every chip. The activity
 * must implement CallBack, which supplies the data, the preferences and these actions.
 */
package com.belnetix.resourceplatform.video.filter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;
import com.belnetix.utils.CommonMethod;

import java.util.ArrayList;
import java.util.List;

public class NewClassifyFragment extends Fragment implements View.OnClickListener {
    private final String TAG = "NewClassifyFragment";
    /**
     * Set once from the attaching activity in onAttach; onCreateView and the finish handler
     * dereference it without a null check, so the fragment only works inside an activity
     * implementing CallBack.
     */
    private NewClassifyFragment.CallBack mCallBack;
    private TextView tv_confirm;
    private TextView tv_reset;
    /**
     * Every chip created in onCreateView, across all sections; reset, finish and clear walk it to
     * read or change check state. It is null until onCreateView runs.
     */
    private List<CheckBox> all;

    public NewClassifyFragment() {
    }

    /**
     * Reads the full display width in pixels through the WindowManager; onCreateView subtracts a
     * fixed amount from it to get the room a row of chips may use.
     */
    private  int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        //获取WindowManager
        WindowManager wm = (WindowManager) this.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        //取得dm
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the first callback; a host that does not implement CallBack fails here with a
        // ClassCastException.
        if (mCallBack == null) {
            mCallBack = (NewClassifyFragment.CallBack)activity;
        }
    }
    /**
     * Unchecks every chip without touching the stored preferences; each change fires the chip's
     * listener, which swaps its background back. Calling it before onCreateView would hit a null
     * list.
     */
    public void clear() {
        for (int i = 0; i < all.size(); i++) {
            CheckBox temp = all.get(i);
            temp.setChecked(false);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 创建视图对象

        View view = inflater.inflate(R.layout.view_classify_root, container, false);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
        Button reset = (Button) view.findViewById(R.id.reset);
        Button finish = (Button) view.findViewById(R.id.finish);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // editor.clear removes every key in the preferences behind the editor, not only
                // the six filter keys; unchecking the chips afterwards brings the view in line
                // with the emptied store.
                if (mCallBack != null) {
                    SharedPreferences.Editor editor = mCallBack.getEditor();
                    editor.clear().commit();
                    for (int i = 0; i < all.size(); i++) {
                        CheckBox temp = all.get(i);
                        temp.setChecked(false);
                    }
                }
            }
        });
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 获取选中的数据
                 eduType = "";
                 eduClass = "";
                 eduDepartment = "";
                 eduMajor = "";
                 eduSubject = "";
                 eduGrade = "";

                // 开始编辑数据
                for (int i = 0; i < all.size(); i++) {
                    CheckBox temp = all.get(i);
                    if (temp.isChecked()) {
                        // The tag is the FilterInfo set when the chip was built; its edu field is
                        // the section's classification id, which picks the string this id joins,
                        // and a section id matching none of the six keys is skipped. For example,
                        // checked chips with ids 1 and 4 in an edu_type section give eduType
                        // "1,4".
                        FilterInfo filterInfo = (FilterInfo) temp.getTag();

                        if (filterInfo.edu.equals("edu_type")) {
                            if (eduType.isEmpty())
                            eduType = filterInfo.id;
                            else eduType = eduType + "," + filterInfo.id;
                        }
                        else if (filterInfo.edu.equals("edu_class")) {
                            if (eduClass.isEmpty())
                            eduClass = filterInfo.id;
                            else eduClass = eduClass + "," + filterInfo.id;
                        }
                        else if (filterInfo.edu.equals("edu_department")) {
                            if (eduDepartment.isEmpty())
                            eduDepartment = filterInfo.id;
                            else eduDepartment = eduDepartment + "," + filterInfo.id;
                        }
                        else if (filterInfo.edu.equals("edu_major")) {
                            if (eduMajor.isEmpty())
                            eduMajor = filterInfo.id;
                            else eduMajor = eduMajor + "," + filterInfo.id;
                        }
                        else if (filterInfo.edu.equals("edu_subject")){
                            if (eduSubject.isEmpty())
                            eduSubject = filterInfo.id;
                            else eduSubject = eduSubject + "," + filterInfo.id;
                        }
                        else if (filterInfo.edu.equals("edu_grade")) {
                            if (eduGrade.isEmpty())
                            eduGrade = filterInfo.id;
                            else eduGrade = eduGrade + "," + filterInfo.id;
                        }

                    }
                }

                SharedPreferences.Editor editor = mCallBack.getEditor();
                // "edu" is stored as an empty string when no chip is checked and as "-1" when any
                // chip is.
                if (eduType.isEmpty() && eduClass.isEmpty() && eduDepartment.isEmpty() &&
                        eduMajor.isEmpty() && eduSubject.isEmpty() && eduGrade.isEmpty()) {
                    editor.putString("edu", "");
                }
                else editor.putString("edu", "-1");
                editor.putString("edu_type", eduType);
                editor.putString("edu_class", eduClass);
                editor.putString("edu_department", eduDepartment);
                editor.putString("edu_major", eduMajor);
                editor.putString("edu_subject", eduSubject);
                editor.putString("edu_grade", eduGrade);
                // commit writes synchronously, so the values are stored before the broadcast below
                // is sent.
                editor.commit();

                if (mCallBack != null) {
                    mCallBack.sendFilterVideoBroadcast();
                    mCallBack.closeSlidingMenu();
                }



            }
        });
        all = new ArrayList<>();

        // Usable row width: the display width minus what CommonMethod.dip2px returns for 142.
        screenWidth = getScreenWidth()
                - CommonMethod.dip2px(getContext(), 142);
        // Without classification data the panel holds only the buttons. A classification whose
        // child list is null gets no section, since the section is added inside that check.
        if(mCallBack.getClassification() != null) {
            for (int i = 0; i < mCallBack.getClassification().getClassifyType().size(); i++) {
                FilterApi.ClassifyType classifyType = mCallBack.getClassification().getClassifyType().get(i);
                View view1 = inflater.inflate(R.layout.view_classify_new, layout, false);
                TextView txtType = (TextView) view1.findViewById(R.id.txtType);
                txtType.setPadding(17, 51, 0, 14);
                txtType.setText(classifyType.getName());
                TableLayout tableLayout = (TableLayout) view1.findViewById(R.id.tableLayout);
                int widthLeft = screenWidth;
                 TableRow tableRow = new TableRow(getContext());
                 tableRow.setPadding(17, 15, 0, 15);
                tableLayout.addView(tableRow);

                SharedPreferences sp = mCallBack.getSharedPreferences();
                 eduType = sp.getString("edu_type", "");
                 eduClass = sp.getString("edu_class", "");
                 eduDepartment = sp.getString("edu_department", "");
                 eduMajor = sp.getString("edu_major", "");
                 eduSubject = sp.getString("edu_subject", "");
                 eduGrade = sp.getString("edu_grade", "");

             List<FilterApi.ClassifyType> childList =   mCallBack.getClassification().getReClassifyType().get(classifyType.getId());
                if (childList != null) {
                  // An entry with id "0" is put at the head of each child list, so every section
                  // starts with that chip; the insert changes the list held by the classification
                  // data itself.
                  childList.add(0,new FilterApi.ClassifyType("0","不限"));
                    for (int j = 0; j < childList.size(); j++) {
                        final CheckBox checkBox = new CheckBox(getContext());
                        // Spacer placed after each chip; its 20-pixel minimum width is the extra
                        // 20 subtracted from widthLeft below.
                        final View viewTemp = new View(getContext());
                        viewTemp.setMinimumWidth(20);
                        checkBox.setText(childList.get(j).getName());
                        checkBox.setTextColor(getResources().getColor(R.color.grey));
                        checkBox.setTextSize(13);
                        checkBox.setBackgroundResource(R.mipmap.check_unselect);
                        // A transparent ColorDrawable hides the native check mark, so the
                        // check_select and check_unselect backgrounds alone show the state.
                        checkBox.setButtonDrawable(new ColorDrawable(0));
                        checkBox.setGravity(Gravity.CENTER);
                        FilterInfo filterInfo = new FilterInfo();
                        filterInfo.edu = classifyType.getId();
                        filterInfo.name = childList.get(j).getName();
                        filterInfo.id = childList.get(j).getId();
                        checkBox.setTag(filterInfo);
                         // 由SharedPreference设置响应的Check状态
                        switch (i) {
                            case 0:
                                if (containsId(eduType, filterInfo.id)) {
                                    checkBox.setChecked(true);
                                    checkBox.setBackgroundResource(R.mipmap.check_select);
                                }
                                break;
                            case 1:
                                if (containsId(eduClass, filterInfo.id)) {
                                    checkBox.setChecked(true);
                                    checkBox.setBackgroundResource(R.mipmap.check_select);
                                }
                                break;
                            case 2:
                                if (containsId(eduDepartment, filterInfo.id)) {
                                    checkBox.setChecked(true);
                                    checkBox.setBackgroundResource(R.mipmap.check_select);
                                }
                                break;
                            case 3:
                                if (containsId(eduMajor, filterInfo.id)) {
                                    checkBox.setChecked(true);
                                    checkBox.setBackgroundResource(R.mipmap.check_select);
                                }
                                break;
                            case 4:
                                if (containsId(eduSubject, filterInfo.id)) {
                                    checkBox.setChecked(true);
                                    checkBox.setBackgroundResource(R.mipmap.check_select);
                                }
                                break;
                            case 5:
                                if (containsId(eduGrade, filterInfo.id)) {
                                    checkBox.setChecked(true);
                                    checkBox.setBackgroundResource(R.mipmap.check_select);
                                }
                                break;

                        }
                        all.add(checkBox);
                        // From here on every check change, including those made by reset and
                        // clear, swaps the chip between the selected and unselected backgrounds.
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                if(b){
                                    checkBox.setBackgroundResource(R.mipmap.check_select);
                                    FilterInfo filterInfo = (FilterInfo) checkBox.getTag();
                                }
                                else {
                                    checkBox.setBackgroundResource(R.mipmap.check_unselect);
                                }
                            }
                        });
                        float textWidth = checkBox.getPaint().measureText(childList.get(j).getName()) + 20;
                        Log.i("screenWidth", "" + screenWidth);
                        Log.i("widthLeft", "" + widthLeft);
                        Log.i("textWidth", "" + textWidth);
                        // Starts a new row when what is left is less than the dip2px value for 200
                        // plus this chip's width. For example, with screenWidth 900, a dip2px
                        // value of 400 and chips of textWidth 80, widthLeft runs 900, 800, 700,
                        // 600, 500; the fifth chip still fits (500 ≥ 480) and leaves 400, so the
                        // sixth opens a new row.
                        if (widthLeft < CommonMethod.dip2px(getContext(), 200) +  textWidth) {
                            Log.i(TAG, "一行显示不了，需要换行" + j);
                            widthLeft = screenWidth;
                            tableRow = new TableRow(getContext());
                            tableRow.setPadding(17, 15, 0, 15);
                            tableLayout.addView(tableRow);
                            tableRow.addView(checkBox);
                            tableRow.addView(viewTemp);
                            widthLeft -= (textWidth + 20);
                        }
                        else {
                            tableRow.addView(checkBox);
                            tableRow.addView(viewTemp);
                            widthLeft -= (textWidth + 20);
                        }
                    }
                    layout.addView(view1, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        }
        return view;
    }

    // True when id is one whole entry of the comma-separated list ids.
    private static boolean containsId(String ids, String id) {
        // For example, ids "12,3" becomes ",12,3,", which contains ",3," but not ",2,", so "2"
        // does not match inside "12".
        return ("," + ids + ",").contains("," + id + ",");
    }

    /**
     * Shared by the view build, which fills them from preferences, and the finish handler, which
     * rebuilds them from the checked chips; each holds comma-separated ids.
     */
    private int screenWidth;
    private String eduType = "";
    private String eduClass = "";
    private String eduDepartment = "";
    private String eduMajor = "";
    private String eduSubject = "";
    private String eduGrade = "";

    /**
     * Handles views with ids tv_confirm and tv_reset: confirm broadcasts and closes the menu
     * without saving chip state, and reset clears the preferences without unchecking any chip.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm:
                if (mCallBack != null) {

                    mCallBack.sendFilterVideoBroadcast();
                    mCallBack.closeSlidingMenu();

                }

                break;
            case R.id.tv_reset:
                if (mCallBack != null) {
                    SharedPreferences.Editor editor = mCallBack.getEditor();
                    editor.clear().commit();
                }
                break;
        }
    }

    /**
     * Implemented by the hosting activity; it supplies the classification data and the preferences
     * and editor used for saved filters, and carries out the broadcast, menu close and fragment
     * switch.
     */
    public interface CallBack {
        void closeSlidingMenu();
        void switchFragment(Fragment f, String anim);
        FilterApi getClassification();
        SharedPreferences getSharedPreferences();
        SharedPreferences.Editor getEditor();
        void sendFilterVideoBroadcast();
    }
    /**
     * Attached as each chip's tag: edu is the section's classification id, while id and name come
     * from the child entry.
     */
    public class FilterInfo{
        public String edu;
        public String id;
        public String name;
    }
}
