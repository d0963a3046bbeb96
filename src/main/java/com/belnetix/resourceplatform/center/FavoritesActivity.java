/*
 * Shows the user's favorites in a three-page ViewPager (video, course, weike), where each page is
 * a FavoriteBaseFragment whose data list holds row maps with at least "guid" and "checked" keys.
 * An edit checkbox switches the current page into edit mode and shows a toolbar with select-all
 * and delete buttons, whose labels are driven by the static favoriteSelectCount. Delete gathers
 * the checked guids of the current page and hands them to a background thread, which posts them to
 * the server and reports back through messages to the handler. On the handler's thread the success
 * message removes the rows and sends a refresh message that redraws the labels. Changing page
 * leaves edit mode and clears every checked flag on all three pages, so the count always describes
 * the page on screen.
 */
package com.belnetix.resourceplatform.center;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.center.adapter.FavoriteAdapter;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.utils.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesActivity extends FragmentActivity {
    /**
     * Positions in the fragments list, fixed by the order of the adds in onCreate; the delete
     * button maps 0 to type "V", 2 to "K" and anything else (so 1) to "C".
     */
    public static final int FAVORITE_VIDEO_FRAGMENT_ITEM_INDEX = 0;
    public static final int FAVORITE_COURSE_FRAGMENT_ITEM_INDEX = 1;
    public static final int FAVORITE_WEIKE_FRAGMENT_ITEM_INDEX = 2;

    /**
     * Number of checked rows on the current page; it is set to the list size or 0 by select-all,
     * zeroed on every page change and lowered by the delete-success message.
     */
    public static int favoriteSelectCount = 0;

    private ViewPager viewPager;
    /**
     * Filled in onCreate as video, course, weike; onPageSelected casts each slot to its concrete
     * class, so the order must match the index constants.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private SharedPreferences sp;

    private TextView txtBtnDelete;
    private TextView txtBtnSelectAll;

    private FavoritesActivityHandler handler = new FavoritesActivityHandler();
    private RadioGroup rg_video;
    private RadioGroup rg_divider;
    private RadioButton rb_video;
    private RadioButton rb_microclass;
    private RadioButton rb_course;
    private RadioButton rb_video_divider;
    private RadioButton rb_microclass_divider;
    private RadioButton rb_course_divider;

    private ImageView imgBtnBack;
    private CheckBox edit;
    private LinearLayout linearLayoutSelectToolBar;

    private List<Map<String, Object>> deleteFavoriteList = new ArrayList<Map<String, Object>>();

    /**
     * Set only in onPageSelected; the handler compares it with the page a delete was sent from and
     * uses it to pick the page whose labels it redraws.
     */
    private int currentFragmentIndex = 0;

    /**
     * Serves pages straight from the fragments list, so getCount is 3 once onCreate has filled it.
     */
    private FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    };

    /**
     * Built by the field initializer, so a Handler with no Looper argument binds to the thread
     * creating the activity; messages from CancelFavoriteThread therefore run there and may touch
     * views.
     */
    public class FavoritesActivityHandler extends Handler {
        // 处理删除收藏成功
        public static final int HANDLER_MESSAGE_DELETE_FAVORITE_SUCCESS = 0;

        // 处理提示信息
        // 解析JSON出错
        public static final int HANDLER_MESSAGE_ERROR_JSON = 4;
        // 网络响应错误
        public static final int HANDLER_MESSAGE_ERROR_RESPONSE = 5;
        // 网络异常
        public static final int HANDLER_MESSAGE_ERROR_NETWORK = 6;
        // JSON异常
        public static final int HANDLER_MESSAGE_JSON_EXCEPTION = 7;
        // 删除异常
        public static final int HANDLER_MESSAGE_DELETE_FAIL = 8;

        // 更新当前删除状态
        public static final int HANDLER_MESSAGE_UPDATE_DELETE_COUNT = 30;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FavoriteBaseFragment currentFragment;
            switch (msg.what) {
                // Removes the sent guids from the page the request was sent from (msg.arg1). When
                // that page is still current, the count drops by each removed checked row. It then
                // posts a refresh to redraw the list and labels.
                case HANDLER_MESSAGE_DELETE_FAVORITE_SUCCESS:
                    currentFragment = (FavoriteBaseFragment) fragments.get(msg.arg1);
                    // The thread strips the trailing comma before sending, so "a,b" splits to
                    // ["a","b"] and each row's guid is matched exactly.
                    List<String> guids = Arrays.asList(((String) msg.obj).split(","));
                    Iterator<Map<String, Object>> ie = currentFragment.getDataList().iterator();
                    while (ie.hasNext()) {
                        Map<String, Object> map = ie.next();
                        if (guids.contains(map.get("guid").toString())) {
                            // "checked" is stored as an Integer 1 or 0 and read back through
                            // toString, so any non-numeric value would throw here.
                            if (msg.arg1 == currentFragmentIndex && Integer.parseInt(map.get("checked").toString()) == 1)
                                favoriteSelectCount--;
                            // Removing through the iterator keeps the loop valid while the list
                            // shrinks.
                            ie.remove();
                        }
                    }
                    currentFragment.GetAdapter().notifyDataSetChanged();
                    Toast.makeText(getApplicationContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();

                    // Sent to this same handler, so the label refresh runs after this message has
                    // removed the rows.
                    obtainMessage(HANDLER_MESSAGE_UPDATE_DELETE_COUNT).sendToTarget();
                    break;
                case HANDLER_MESSAGE_ERROR_JSON:
                    Toast.makeText(getApplicationContext(), R.string.error_json, Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_MESSAGE_ERROR_RESPONSE:
                case HANDLER_MESSAGE_DELETE_FAIL:
                    Toast.makeText(getApplicationContext(), R.string.error_response, Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_MESSAGE_ERROR_NETWORK:
                    Toast.makeText(getApplicationContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_MESSAGE_JSON_EXCEPTION:
                    Toast.makeText(getApplicationContext(), R.string.json_exception_message, Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_MESSAGE_UPDATE_DELETE_COUNT:
                    if (favoriteSelectCount > 0) {
                        // With three rows selected this shows the delete string followed by "(3)"
                        // in green; with none it shows the plain string in grey.
                        txtBtnDelete.setText(String.format("%s(%d)", getResources().getString(R.string.delete), favoriteSelectCount));
                        txtBtnDelete.setTextColor(getResources().getColor(R.color.color_green));
                    } else {
                        txtBtnDelete.setText(R.string.delete);
                        txtBtnDelete.setTextColor(getResources().getColor(R.color.color_grey));
                    }

                    currentFragment = (FavoriteBaseFragment) fragments.get(currentFragmentIndex);
                    // Equal counts mean every row is selected, so the button offers to cancel; an
                    // empty page with a count of 0 also matches and shows the cancel text.
                    if (currentFragment.getDataList().size() == favoriteSelectCount) {
                        txtBtnSelectAll.setText(R.string.cancel_select_all);
                    } else {
                        txtBtnSelectAll.setText(R.string.select_all);
                    }

                    (currentFragment).GetAdapter().notifyDataSetChanged();


                    break;
            }
        }
    }

    // 网络请求
    class CancelFavoriteThread extends Thread {
        private String type;
        private String guidlist;
        private int pageIndex;

        public CancelFavoriteThread(String type, String guidlist) {
            this.type = type;
            this.guidlist = guidlist;
            // Read in the constructor, on the clicking thread, so the result is applied to the
            // page the request came from even if the user swipes before the reply.
            this.pageIndex = viewPager.getCurrentItem();
            // The delete click appends a comma after every guid, so "a,b," becomes "a,b"; only one
            // trailing comma is removed.
            if (this.guidlist.endsWith(","))
                this.guidlist = guidlist.substring(0, guidlist.length() - 1);
        }

        @Override
        public void run() {
            super.run();
            // For two videos this gives "status=collected&type=V&guid=a,b".
            String param = "status=collected&type=" + type + "&guid=" + guidlist;
            System.out.println("param:"+param);
            System.out.println("url:"+getUrI());
            String result = HttpRequest.sendPost(getApplicationContext(), getUrI(), param);
            // An empty reply is reported as a network error and nothing is parsed.
            if (result.isEmpty()) {
                handler.obtainMessage(FavoritesActivityHandler.HANDLER_MESSAGE_ERROR_NETWORK).sendToTarget();
                return;
            }

            // 1 leads to the success message, -1 to the delete-fail toast and 0 to the
            // JSON-exception toast.
            int ret = parseData(result);
            if (ret == -1) {
                handler.obtainMessage(FavoritesActivityHandler.HANDLER_MESSAGE_DELETE_FAIL).sendToTarget();
            } else if (ret == 0)
                handler.obtainMessage(FavoritesActivityHandler.HANDLER_MESSAGE_JSON_EXCEPTION).sendToTarget();
            else {
                // arg1 carries the page index and obj the trimmed guid list that the success case
                // splits again.
                handler.obtainMessage(FavoritesActivityHandler.HANDLER_MESSAGE_DELETE_FAVORITE_SUCCESS, pageIndex, 0, guidlist).sendToTarget();
            }
        }

        /**
         * Returns 1 only when "ret" is 1, -1 for any other integer such as {"ret":0}, and 0 when
         * the body is not JSON or has no integer "ret", since getInt throws JSONException then.
         */
        private int parseData(String result) {
            try {

                JSONObject obj = new JSONObject(result);
                int ret = obj.getInt("ret");

                if (ret != 1) {
                    return -1;
                } else {
                    return 1;
                }

            } catch (JSONException e) {
                return 0;
            }
        }

        // 获取请求URL
        private String getUrI() {
            sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String serverIp = SharedPrefsHelper.getPlatformIp(getApplicationContext());

            // With no stored platform address the URL is empty and the request goes out with that
            // empty string.
            return serverIp.isEmpty() ? "" :
                    "http://" + serverIp + "/lrvp/api/public/user/user/changeCollection";
        }
    }

    /**
     * Posts the refresh instead of running it inline, so it can be called from any thread and the
     * label work always runs on the handler's thread.
     */
    public void UpdateCurrentDeleteCount() {
        handler.obtainMessage(FavoritesActivityHandler.HANDLER_MESSAGE_UPDATE_DELETE_COUNT).sendToTarget();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        // 设置界面按钮和相关操作
        imgBtnBack = (ImageView) findViewById(R.id.navi_back);
        txtBtnSelectAll = (TextView) findViewById(R.id.txtBtnSelectAll);
        txtBtnDelete = (TextView) findViewById(R.id.txtBtnDelete);
        rg_video = (RadioGroup) findViewById(R.id.rg_video);
        edit = (CheckBox) findViewById(R.id.edit);
        linearLayoutSelectToolBar = (LinearLayout) findViewById(R.id.linearLayoutSelectToolBar);

        // 设置 RadioBox 状态改变监听器
        rg_video.setOnCheckedChangeListener(myOncheckedChangeListener);

        rb_video = (RadioButton) findViewById(R.id.rb_video);
        rb_microclass = (RadioButton) findViewById(R.id.rb_microclass);
        rb_course = (RadioButton) findViewById(R.id.rb_course);
        rg_divider = (RadioGroup) findViewById(R.id.rgDivider);
        rb_video_divider = (RadioButton) findViewById(R.id.rb_video_divider);
        rb_microclass_divider = (RadioButton) findViewById(R.id.rb_microclass_divider);
        rb_course_divider = (RadioButton) findViewById(R.id.rb_course_divider);

        // 返回按钮操作
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 视频
        fragments.add(new FavoriteVideoFragment());
        // 课程
        fragments.add(new FavoriteCourseFragment());
        // 微课
        fragments.add(new FavoriteWeiKeFragment());

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(myOnPageChangeListener);
        // With only three pages, a limit of 3 keeps every page retained when off screen instead of
        // destroyed, which onPageSelected relies on when it resets all three.
        viewPager.setOffscreenPageLimit(3);

        txtBtnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentViewPageIndex = viewPager.getCurrentItem();

                FavoriteBaseFragment fragment = (FavoriteBaseFragment) fragments.get(currentViewPageIndex);
                if (fragment == null)
                    return;

                // 选择所有或取消选择所有
                boolean selectValue;
                // Works as a toggle: with 5 rows and 2 checked, a click checks all 5 and sets the
                // count to 5; a second click finds 5 equal to 5, unchecks all and sets it to 0.
                if (fragment.getDataList().size() == favoriteSelectCount) {
                    selectValue = false;

                    // 取消时设置选择数目为零
                    favoriteSelectCount = 0;
                } else {
                    selectValue = true;
                    // 选择时更新为选中数目值
                    favoriteSelectCount = fragment.getDataList().size();
                }
                for (int i = 0; i < fragment.getDataList().size(); i++) {
                    if (selectValue)
                        fragment.getDataList().get(i).put("checked", 1);
                    else
                        fragment.getDataList().get(i).put("checked", 0);
                }
                // The refresh message redraws the list and the two labels from the new flags and
                // count.
                UpdateCurrentDeleteCount();
            }
        });

        txtBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentViewPageIndex = viewPager.getCurrentItem();

                // With a count of 0 the click does nothing and no request is sent.
                if (favoriteSelectCount > 0) {
                    String cancelFavoriteList = "";

                    FavoriteBaseFragment fragment = (FavoriteBaseFragment) fragments.get(currentViewPageIndex);
                    Iterator<Map<String, Object>> ie = fragment.getDataList().iterator();

                    while (ie.hasNext()) {
                        Map<String, Object> map = ie.next();
                        // Rows a and b checked give "a,b,", each guid followed by a comma that the
                        // thread later trims.
                        if (Integer.parseInt(map.get("checked").toString()) == 1) {
                            cancelFavoriteList += map.get("guid").toString();
                            cancelFavoriteList += ",";
                        }
                    }

                    // The request goes out only when at least one row on this page is actually
                    // checked, whatever the count says.
                    if (!cancelFavoriteList.equals("")) {
                        String type;
                        if (currentViewPageIndex == FAVORITE_VIDEO_FRAGMENT_ITEM_INDEX)
                            type = "V";
                        else if (currentViewPageIndex == FAVORITE_WEIKE_FRAGMENT_ITEM_INDEX)
                            type = "K";
                        else
                            type = "C";


                        // The thread captures the current page itself, so swiping right after the
                        // click does not change which list the result is applied to.
                        new CancelFavoriteThread(type, cancelFavoriteList).start();
                    }
                }
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentViewPageIndex = viewPager.getCurrentItem();

                // By the time onClick runs, the CheckBox has already toggled, so this is the new
                // state.
                boolean isEdit = edit.isChecked();
                FavoriteBaseFragment fragment = (FavoriteBaseFragment) fragments.get(currentViewPageIndex);

                // On an empty page the CheckBox still toggles, but the toolbar, its text and the
                // edit state stay as they were.
                if (fragment.getDataList().size() > 0) {

                    FavoriteAdapter adapter = fragment.GetAdapter();

                    if (isEdit) {
                        adapter.setIsEditState(true);
                        fragment.setIsEditState(true);

                        // 显示删除工具箱
                        linearLayoutSelectToolBar.setVisibility(View.VISIBLE);
                        // 更新编辑按钮为“取消”
                        edit.setText(R.string.cancel);
                    } else {
                        adapter.setIsEditState(false);
                        fragment.setIsEditState(false);

                        // 隐藏删除工具箱
                        linearLayoutSelectToolBar.setVisibility(View.GONE);
                        // 更新编辑按钮为“编辑”
                        edit.setText(R.string.edit);
                    }
                    // Redraws the rows so they switch between their normal and editable form.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private RadioGroup.OnCheckedChangeListener myOncheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Tab to page: video goes to 0, microclass to 2 (the weike page) and course to 1,
            // matching the index constants rather than the visual tab order.
            switch (checkedId) {
                case R.id.rb_video:
                    // A real page change calls onPageSelected, whose setBottomCheck re-checks this
                    // same button; re-checking an already checked button fires no new change, so
                    // this does not loop.
                    viewPager.setCurrentItem(0);
                    rb_video.setTextColor(getResources().getColor(R.color.color_green));
                    rb_microclass.setTextColor(getResources().getColor(R.color.color_grey));
                    rb_course.setTextColor(getResources().getColor(R.color.color_grey));

                    // The divider group mirrors the selected tab so only the active tab's
                    // indicator is checked.
                    rb_video_divider.setChecked(true);
                    rb_microclass_divider.setChecked(false);
                    rb_course_divider.setChecked(false);

                    break;
                case R.id.rb_microclass:
                    viewPager.setCurrentItem(2);
                    rb_video.setTextColor(getResources().getColor(R.color.color_grey));
                    rb_microclass.setTextColor(getResources().getColor(R.color.color_green));
                    rb_course.setTextColor(getResources().getColor(R.color.color_grey));

                    rb_video_divider.setChecked(false);
                    rb_microclass_divider.setChecked(true);
                    rb_course_divider.setChecked(false);
                    break;
                case R.id.rb_course:
                    viewPager.setCurrentItem(1);
                    rb_video.setTextColor(getResources().getColor(R.color.color_grey));
                    rb_microclass.setTextColor(getResources().getColor(R.color.color_grey));
                    rb_course.setTextColor(getResources().getColor(R.color.color_green));

                    rb_video_divider.setChecked(false);
                    rb_microclass_divider.setChecked(false);
                    rb_course_divider.setChecked(true);
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            //position ==0   视频
            //position ==1   课程
            //position ==2   微课
            setBottomCheck(position);

            // Set before the refresh message at the end is handled, so that message redraws the
            // labels for the new page.
            currentFragmentIndex = position;

            FavoriteVideoFragment fragmentVideo = (FavoriteVideoFragment) fragments.get(FAVORITE_VIDEO_FRAGMENT_ITEM_INDEX);
            FavoriteCourseFragment fragmentCourse = (FavoriteCourseFragment) fragments.get(FAVORITE_COURSE_FRAGMENT_ITEM_INDEX);
            FavoriteWeiKeFragment fragmentWeike = (FavoriteWeiKeFragment) fragments.get(FAVORITE_WEIKE_FRAGMENT_ITEM_INDEX);

            // Every page leaves edit mode, not only the one being left, so no page is ever in edit
            // mode without the toolbar.
            fragmentVideo.setIsEditState(false);
            fragmentVideo.GetAdapter().setIsEditState(false);

            fragmentCourse.setIsEditState(false);
            fragmentCourse.GetAdapter().setIsEditState(false);

            fragmentWeike.setIsEditState(false);
            fragmentWeike.GetAdapter().setIsEditState(false);

            // 重置所有前一页面的选中状态
            for (int i = 0; i < fragmentVideo.getDataList().size(); i++) {
                fragmentVideo.getDataList().get(i).put("checked", 0);
            }

            for (int i = 0; i < fragmentWeike.getDataList().size(); i++) {
                fragmentWeike.getDataList().get(i).put("checked", 0);
            }

            for (int i = 0; i < fragmentCourse.getDataList().size(); i++) {
                fragmentCourse.getDataList().get(i).put("checked", 0);
            }

            fragmentVideo.GetAdapter().notifyDataSetChanged();
            fragmentCourse.GetAdapter().notifyDataSetChanged();
            fragmentWeike.GetAdapter().notifyDataSetChanged();

            // 更新当前选中的删除的数目为零
            favoriteSelectCount = 0;

            edit.setText(R.string.edit);
            // setChecked does not fire the CheckBox's click listener, so this only resets its
            // state and leaves the fragments untouched.
            edit.setChecked(false);
            linearLayoutSelectToolBar.setVisibility(View.GONE);
            UpdateCurrentDeleteCount();
        }

        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * The reverse of the tab listener: page 1 checks the course tab and page 2 the microclass tab;
     * any other position changes nothing.
     */
    private void setBottomCheck(int position) {
        switch (position) {
            case 0:
                rb_video.setChecked(true);
                break;
            case 1:
                rb_course.setChecked(true);
                break;
            case 2:
                rb_microclass.setChecked(true);
                break;

        }
    }
}
