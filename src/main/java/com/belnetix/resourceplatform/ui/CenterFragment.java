/*
 * Fragment for the personal-centre screen: it shows the stored nickname and avatar, and routes
 * each menu tap to its own activity. onCreateView inflates the layout, wires the click listeners
 * and sizes the header banner to 16:9 of the screen width. onActivityCreated then fills the views
 * from SharedPrefsHelper and starts an avatar download through a Volley queue. The queue is
 * created lazily and stopped in onDestroy. The fault-repair entry is shown or hidden from the
 * stored role type.
 */
package com.belnetix.resourceplatform.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.center.AboutusActivity;
import com.belnetix.resourceplatform.center.ClassReminderActivity;
import com.belnetix.resourceplatform.center.CourseScheduleActivity;
import com.belnetix.resourceplatform.center.DownloadManagerActivity;
import com.belnetix.resourceplatform.center.FaultActivity;
import com.belnetix.resourceplatform.center.FavoritesActivity;
import com.belnetix.resourceplatform.center.MyVideoActivity;
import com.belnetix.resourceplatform.center.NotifyListActivity;
import com.belnetix.resourceplatform.center.SettingActivity;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.view.CircleImageView;

public class CenterFragment extends Fragment implements View.OnClickListener{
    private CircleImageView header_image;
    private CheckBox chBoxFavorite, chBoxDownload, chBoxVideo, chBoxCourseSchedule, chBoxFaultRepair, chBoxNewsNotice, chBoxClassReminder, chBoxAboutUs;
    private RelativeLayout ly_top;
    private TextView center_name;
    private ImageView iv_setting;
    private LinearLayout layoutFaultRepair;
    /**
     * Created on the first avatar request and stopped and released in onDestroy; null means no
     * request has been made.
     */
    private RequestQueue queue;

    /**
     * Takes no arguments; all displayed data is read from SharedPrefsHelper at runtime.
     */
    public static CenterFragment newInstance() {
        CenterFragment f = new CenterFragment();
        return f;
    }

    /**
     * Runs after onCreateView, so all view fields used by these three calls are already assigned.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setNickName();
        setUserPhoto();
        setFaultRepairVisible();
    }

    /**
     * Stopping the queue before super.onDestroy prevents the queue's dispatchers from running on
     * after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        if (queue != null) {
            queue.stop();
            queue = null;
        }
        super.onDestroy();
    }

    /**
     * A role type of 0 hides the fault-repair row; any other value shows it.
     */
    private void setFaultRepairVisible() {
        int roleType = SharedPrefsHelper.getRoleType(getContext());
        if (roleType == 0) {
            layoutFaultRepair.setVisibility(View.GONE);
        } else {
            layoutFaultRepair.setVisibility(View.VISIBLE);
        }
    }

    private void setNickName() {
        String nickName = SharedPrefsHelper.getNickName(getActivity().getApplicationContext());
        center_name.setText(nickName);
    }

    /**
     * Does nothing when no photo path is stored. Otherwise it builds the URL from the platform
     * host and the stored path, and loads the bitmap into header_image.
     */
    private void setUserPhoto() {
        String serverIp = SharedPrefsHelper.getPlatformIp(getActivity().getApplicationContext());
        String photo = SharedPrefsHelper.getUserPhoto(getActivity().getApplicationContext());
        if (photo == null || photo.isEmpty()) {
            return;
        }
        String url = "http://%1$s/%2$s";
        url = String.format(url, serverIp, photo);
        Log.i("CenterFragment", url);

        if (queue == null) {
            queue = Volley.newRequestQueue(getActivity());
        }
        // The max width and height come from header_image's current size. If the view has not been
        // laid out yet these are 0, which Volley treats as no limit on the decoded size.
        ImageRequest imgRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                header_image.setImageBitmap(response);
            }
        }, header_image.getWidth(), header_image.getHeight(), Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.add(imgRequest);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each menu CheckBox and the settings icon share this fragment as their click listener;
        // onClick tells them apart by view id.
        View view = inflater.inflate(R.layout.fragment_center, container, false);
        ly_top = (RelativeLayout) view.findViewById(R.id.ly_top);
        chBoxAboutUs = (CheckBox)view.findViewById(R.id.center_about);
        chBoxAboutUs.setOnClickListener(this);
        chBoxDownload = (CheckBox) view.findViewById(R.id.center_download);
        chBoxFavorite = (CheckBox) view.findViewById(R.id.center_store);
        chBoxDownload.setOnClickListener(this);
        chBoxFavorite.setOnClickListener(this);
        chBoxVideo = (CheckBox) view.findViewById(R.id.center_video);
        chBoxVideo.setOnClickListener(this);
        chBoxCourseSchedule = (CheckBox) view.findViewById(R.id.center_course_schedule);
        chBoxCourseSchedule.setOnClickListener(this);
        chBoxNewsNotice = (CheckBox) view.findViewById(R.id.center_news_notice);
        chBoxNewsNotice.setOnClickListener(this);
        chBoxFaultRepair = (CheckBox)view.findViewById(R.id.center_fault_repair);
        chBoxFaultRepair.setOnClickListener(this);
        layoutFaultRepair = (LinearLayout) view.findViewById(R.id.layoutFaultRepair);
        chBoxClassReminder = (CheckBox)view.findViewById(R.id.center_class_reminder);
        chBoxClassReminder.setOnClickListener(this);
        header_image = (CircleImageView) view.findViewById(R.id.header_image);
        center_name = (TextView) view.findViewById(R.id.center_name);
        iv_setting = (ImageView) view.findViewById(R.id.iv_setting);
        iv_setting.setOnClickListener(this);
        setWindowSize();
        return view;
    }

    /**
     * Ids not listed here, such as ly_top, do nothing when clicked.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.center_video:
                jumpToActivity(new MyVideoActivity());
                break;
            case R.id.center_store:
                jumpToActivity(new FavoritesActivity());
                break;
            case R.id.center_download:
                jumpToActivity(new DownloadManagerActivity());
                break;
            case R.id.center_course_schedule:
                jumpToActivity(new CourseScheduleActivity());
                break;
            case R.id.center_news_notice:
                jumpToActivity(new NotifyListActivity());
                break;
            case R.id.center_fault_repair:
                jumpToActivity(new FaultActivity());
                break;
            case R.id.center_class_reminder:
                jumpToActivity(new ClassReminderActivity());
                break;
            case R.id.center_about:
                jumpToActivity(new AboutusActivity());
                break;
            case R.id.iv_setting:
                jumpToActivity(new SettingActivity());
                break;
        }
    }

    /**
     * Gives the header banner full screen width and a 16:9 height, using integer math: a 1080 px
     * wide screen yields 1080*9/16 = 607 px.
     */
    private void setWindowSize() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().getWindowManager();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int height = screenWidth * 9 / 16;

        LinearLayout.LayoutParams layoutParams;

        // LinearLayout.LayoutParams assumes ly_top sits directly inside a LinearLayout.
        layoutParams = new LinearLayout.LayoutParams(screenWidth, height);
        ly_top.setLayoutParams(layoutParams);
    }

    /**
     * Only the class of the passed instance is used; the system creates the activity that actually
     * starts.
     */
    private void jumpToActivity(Activity mActivity){
        Intent intent = new Intent(getActivity(), mActivity.getClass());
        startActivity(intent);
    }
}
