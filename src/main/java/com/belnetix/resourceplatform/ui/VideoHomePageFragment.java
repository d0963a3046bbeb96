/*
 * Builds a video home screen from a picture carousel and three sections of four tiles each, for
 * videos, albums and weike items. Message 10 on the handler calls sendHttpPost, which starts one
 * worker thread per section. Each worker sends a form POST, parses the JSON into rows of maps, and
 * answers with message 15, 32 or 33, or with a status message numbered 1 to 4. The handler then
 * replaces dataList, dataListAlbum or dataListWeike and fills that section's tiles. Clicks read
 * those lists by position to open a player, or ask the parent VideoFragment to switch section. The
 * workers and the main thread share currentPage, page_count, useFilter and filterParam.
 */
package com.belnetix.resourceplatform.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.application.ResourcePlatformApplication;
import com.belnetix.resourceplatform.center.adapter.FavoriteAdapter;
import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.video.CourseFragment;
import com.belnetix.resourceplatform.video.VodFragment;
import com.belnetix.resourceplatform.video.WeikeFragment;
import com.belnetix.resourceplatform.video.course.CourseApi;
import com.belnetix.resourceplatform.video.course.CoursePlayerActivity;
import com.belnetix.resourceplatform.video.search.SearchActivity;
import com.belnetix.resourceplatform.video.vod.VodApi;
import com.belnetix.resourceplatform.video.vod.VodPlayerActivity;
import com.belnetix.resourceplatform.video.weike.WeikeApi;
import com.belnetix.resourceplatform.video.weike.WeikePlayActivity;
import com.belnetix.utils.AsyncImageLoader;
import com.belnetix.utils.HttpRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoHomePageFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "VideoFragment";
    /**
     * The child fragment now shown in R.id.layout_video_list. addToFragment and switchFragment set
     * it, and switchFragment compares it by identity, so asking for the fragment already shown
     * does nothing.
     */
    private Fragment mFragment;
    /**
     * Holds the child fragments in the order VodFragment, WeikeFragment, CourseFragment.
     * addToFragment reads indexes 0 to 2, so initFragmentList must have filled the list before it
     * runs.
     */
    private List<Fragment> fragmentList = new ArrayList<>();    // 管理Fragment
    /**
     * Index in fragmentList of mFragment. It is read only to pick the slide direction in
     * switchFragment.
     */
    private int currentFragmentIndex = 0;
    private ImageView ivSearch;
    /**
     * Shared loader taken in onCreateView. The handler asks it for every tile picture.
     */
    private AsyncImageLoader asyncImageLoader;
    private List<String> mTitleList = new ArrayList<>();//标题的集合
    /**
     * Drawable resource ids for the carousel. BannerSet appends three ids and hands the list to
     * the banner, whose loader passes each id to Glide.
     */
    private List<Integer> mImgList = new ArrayList<>(); // 切换的图片
    /**
     * Group of section buttons. Its listener, and the three "more" boxes in onClick, ask the
     * parent to switch section and then uncheck one child by index.
     */
    private RadioGroup rg_video;

    /**
     * Four pictures per section, numbered 1 to 4. The handler fills picture n from row n - 1 of
     * its section's list, and onClick maps picture n back to position n - 1, so the numbering has
     * to match in both places.
     */
    private ImageView imgViewVideoPicture1;
    private ImageView imgViewVideoPicture2;
    private ImageView imgViewVideoPicture3;
    private ImageView imgViewVideoPicture4;
    private ImageView imgViewAlbumPicture1;
    private ImageView imgViewAlbumPicture2;
    private ImageView imgViewAlbumPicture3;
    private ImageView imgViewAlbumPicture4;
    private ImageView imgViewWeikePicture1;
    private ImageView imgViewWeikePicture2;
    private ImageView imgViewWeikePicture3;
    private ImageView imgViewWeikePicture4;
    private TextView txtVideoTitle1;
    private TextView txtVideoTitle2;
    private TextView txtVideoTitle3;
    private TextView txtVideoTitle4;
    /**
     * These labels receive the preformatted "pv" text built in parseData, not a bare number.
     */
    private TextView txtVideoPlayCount1;
    private TextView txtVideoPlayCount2;
    private TextView txtVideoPlayCount3;
    private TextView txtVideoPlayCount4;
    private TextView txtAlbumTitle1;
    private TextView txtAlbumTitle2;
    private TextView txtAlbumTitle3;
    private TextView txtAlbumTitle4;
    /**
     * Bound to the txtAlbumResCount ids. Case 32 writes each album's "resnum" label into them.
     */
    private TextView txtAlbumPlayCount1;
    private TextView txtAlbumPlayCount2;
    private TextView txtAlbumPlayCount3;
    private TextView txtAlbumPlayCount4;
    private TextView txtWeikeTitle1;
    private TextView txtWeikeTitle2;
    private TextView txtWeikeTitle3;
    private TextView txtWeikeTitle4;
    private TextView txtWeikePlayCount1;
    private TextView txtWeikePlayCount2;
    private TextView txtWeikePlayCount3;
    private TextView txtWeikePlayCount4;
    private ViewPager viewPager;    // 切换viewPager
    private Banner banner;
    private CheckBox cbx_more_video;
    private CheckBox cbx_more_weike;
    private CheckBox cbx_more_album;
    private CheckBox cbx_video_qr;
    /**
     * Rebuilt on every tap of the search icon, so it carries nothing from one search to the next.
     */
    private Intent intent;

    /**
     * Zero-based index of the last page loaded. Each worker sends currentPage + 1 as page_id and,
     * on success, writes that page_id back through updatePageId. Example: 0 sends page 1 and then
     * becomes 1, so the next message 10 asks for page 2.
     */
    private int currentPage = 0;

    protected PullToRefreshGridView pullRefreshGridViewVideo;
    protected PullToRefreshGridView pullRefreshGridViewAlbum;
    protected PullToRefreshGridView pullRefreshGridViewWeike;

    /**
     * Built in onActivityCreated over dataList. notifyDataSetChanged calls through it, so it must
     * exist before any video reply is handled.
     */
    protected FavoriteAdapter adapter;

    /**
     * Page total from the page.pagesCount field of the latest successful reply, whichever worker
     * parsed it. It stays 0 until some reply succeeds, and parseData uses it to tell an exhausted
     * list from a plain server error.
     */
    private int page_count;
    /**
     * When useFilter is true, workers post filterParam as the whole body to the getListByCate
     * endpoints. When it is false, they build the paging body themselves and use getList.
     */
    private String filterParam;
    private boolean useFilter;

    /**
     * Rows behind the video tiles and the grid adapter, each with image, name, speaker, pv, guid
     * and checked keys. Only the handler writes these three lists, on its own thread, so a click
     * always sees a whole reply rather than a half-filled list.
     */
    protected List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    /**
     * Album rows, with the same keys as dataList plus resnum.
     */
    protected List<Map<String, Object>> dataListAlbum = new ArrayList<Map<String, Object>>();
    /**
     * Weike rows, with the same keys as the album rows. The weike tiles read pv, not resnum.
     */
    protected List<Map<String, Object>> dataListWeike = new ArrayList<Map<String, Object>>();

    private String keyWord;

    /**
     * Takes no arguments. The workers read the search keyword from the host activity's intent
     * rather than from a Bundle.
     */
    public static VideoHomePageFragment newInstance() {
        return new VideoHomePageFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        // Every lookup below has to finish before onActivityCreated, which uses
        // pullRefreshGridViewVideo and posts the first load.
        View view = inflater.inflate(R.layout.fragment_video_homepage, container, false);
        asyncImageLoader = AsyncImageLoader.getInstance();
        rg_video = (RadioGroup) view.findViewById(R.id.rg_video);
        // mListener is a field initialised during construction, so it is already non-null when
        // this runs.
        rg_video.setOnCheckedChangeListener(mListener);
        ivSearch = (ImageView) view.findViewById(R.id.ivSearch);
        ivSearch.setOnClickListener(this);

        GridView gridView = (GridView) view.findViewById(R.id.gridview);//init grid view
        pullRefreshGridViewVideo = (PullToRefreshGridView) view.findViewById(R.id.pullRefreshGridViewVideo);

        /**
         *在播放界面上设置滑动到视频列表页面点击跳转到视频的选择事件
         */
        cbx_more_video = (CheckBox) view.findViewById(R.id.cbx_more_video);
        cbx_more_video.setOnClickListener(this);

        /**
         *在播放界面上设置滑动到专辑列表页面点击跳转到专辑的选择事件
         * */
        cbx_more_album = (CheckBox) view.findViewById(R.id.cbx_more_album);
        cbx_more_album.setOnClickListener(this);
        /**
         *在播放界面上设置滑动到微课列表页面点击跳转到微课的选择事件
         *
         */
        cbx_more_weike = (CheckBox) view.findViewById(R.id.cbx_more_weike);
        cbx_more_weike.setOnClickListener(this);

        //二维码识别跳转的逻辑
        cbx_video_qr = (CheckBox) view.findViewById(R.id.cbx_video_qr);
        // All four check boxes route through onClick, which tells them apart by view id.
        cbx_video_qr.setOnClickListener(this);

        //视频
        imgViewVideoPicture1 = (ImageView) view.findViewById(R.id.imgViewVideoPicture1);
        imgViewVideoPicture2 = (ImageView) view.findViewById(R.id.imgViewVideoPicture2);
        imgViewVideoPicture3 = (ImageView) view.findViewById(R.id.imgViewVideoPicture3);
        imgViewVideoPicture4 = (ImageView) view.findViewById(R.id.imgViewVideoPicture4);
        // Each picture is clickable. onClick sends picture n to StartPlayVideo(n - 1), which shows
        // a toast if that row has not loaded yet.
        imgViewVideoPicture1.setOnClickListener(this);
        imgViewVideoPicture2.setOnClickListener(this);
        imgViewVideoPicture3.setOnClickListener(this);
        imgViewVideoPicture4.setOnClickListener(this);

        txtVideoTitle1 = (TextView) view.findViewById(R.id.txtVideoTitle1);
        txtVideoTitle2 = (TextView) view.findViewById(R.id.txtVideoTitle2);
        txtVideoTitle3 = (TextView) view.findViewById(R.id.txtVideoTitle3);
        txtVideoTitle4 = (TextView) view.findViewById(R.id.txtVideoTitle4);
        txtVideoPlayCount1 = (TextView) view.findViewById(R.id.txtVideoPlayCount1);
        txtVideoPlayCount2 = (TextView) view.findViewById(R.id.txtVideoPlayCount2);
        txtVideoPlayCount3 = (TextView) view.findViewById(R.id.txtVideoPlayCount3);
        txtVideoPlayCount4 = (TextView) view.findViewById(R.id.txtVideoPlayCount4);

        //专辑
        imgViewAlbumPicture1 = (ImageView) view.findViewById(R.id.imgViewAlbumPicture1);
        imgViewAlbumPicture2 = (ImageView) view.findViewById(R.id.imgViewAlbumPicture2);
        imgViewAlbumPicture3 = (ImageView) view.findViewById(R.id.imgViewAlbumPicture3);
        imgViewAlbumPicture4 = (ImageView) view.findViewById(R.id.imgViewAlbumPicture4);
        // Album pictures map to StartPlayAlbum the same way, picture n to position n - 1.
        imgViewAlbumPicture1.setOnClickListener(this);
        imgViewAlbumPicture2.setOnClickListener(this);
        imgViewAlbumPicture3.setOnClickListener(this);
        imgViewAlbumPicture4.setOnClickListener(this);

        txtAlbumTitle1 = (TextView) view.findViewById(R.id.txtAlbumTitle1);
        txtAlbumTitle2 = (TextView) view.findViewById(R.id.txtAlbumTitle2);
        txtAlbumTitle3 = (TextView) view.findViewById(R.id.txtAlbumTitle3);
        txtAlbumTitle4 = (TextView) view.findViewById(R.id.txtAlbumTitle4);
        txtAlbumPlayCount1 = (TextView) view.findViewById(R.id.txtAlbumResCount1);
        txtAlbumPlayCount2 = (TextView) view.findViewById(R.id.txtAlbumResCount2);
        txtAlbumPlayCount3 = (TextView) view.findViewById(R.id.txtAlbumResCount3);
        txtAlbumPlayCount4 = (TextView) view.findViewById(R.id.txtAlbumResCount4);

        //微课
        imgViewWeikePicture1 = (ImageView) view.findViewById(R.id.imgViewWeikePicture1);
        imgViewWeikePicture2 = (ImageView) view.findViewById(R.id.imgViewWeikePicture2);
        imgViewWeikePicture3 = (ImageView) view.findViewById(R.id.imgViewWeikePicture3);
        imgViewWeikePicture4 = (ImageView) view.findViewById(R.id.imgViewWeikePicture4);
        // Weike pictures map to StartPlayWeike, picture n to position n - 1.
        imgViewWeikePicture1.setOnClickListener(this);
        imgViewWeikePicture2.setOnClickListener(this);
        imgViewWeikePicture3.setOnClickListener(this);
        imgViewWeikePicture4.setOnClickListener(this);

        txtWeikeTitle1 = (TextView) view.findViewById(R.id.txtWeikeTitle1);
        txtWeikeTitle2 = (TextView) view.findViewById(R.id.txtWeikeTitle2);
        txtWeikeTitle3 = (TextView) view.findViewById(R.id.txtWeikeTitle3);
        txtWeikeTitle4 = (TextView) view.findViewById(R.id.txtWeikeTitle4);
        txtWeikePlayCount1 = (TextView) view.findViewById(R.id.txtWeikePlayCount1);
        txtWeikePlayCount2 = (TextView) view.findViewById(R.id.txtWeikePlayCount2);
        txtWeikePlayCount3 = (TextView) view.findViewById(R.id.txtWeikePlayCount3);
        txtWeikePlayCount4 = (TextView) view.findViewById(R.id.txtWeikePlayCount4);

        //轮播图
        banner = (Banner) view.findViewById(R.id.home_play_banner);
        // banner has to be assigned before this call. BannerSet also starts the carousel, so
        // auto-play begins as soon as the view is built.
        BannerSet();
        return view;
    }


    /**
     * Fills the carousel with three bundled images and one title each, sets a loader backed by
     * Glide, and starts auto-play. Order matters: images, animation, titles and timing are set
     * before start(). A tap shows a toast naming the zero-based position.
     */
    private void BannerSet() {
        //////////////////轮播图
        mImgList.add(R.mipmap.main_bg_1);
        mImgList.add(R.mipmap.main_bg_2);
        mImgList.add(R.mipmap.main_bg_3);

        //放轮播图的标题
        mTitleList.clear();
        // One title per image, numbered from 0. Three images give titles for pictures 0, 1 and 2.
        for (int i = 0; i < mImgList.size(); i++) {
            mTitleList.add("第" + i + "张图片");
        }

        banner.setBannerStyle(0); //设置指示器样式

        //设置图片加载器
        banner = banner.setImageLoader(new com.youth.banner.loader.ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // FIT_XY stretches every picture to the banner's bounds and ignores its aspect
                // ratio.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                Glide.with(context).load(path).into(imageView);
            }
        });
        //设置图片源
        banner.setImages(mImgList);

        //设置轮播视图动画
        banner.setBannerAnimation(Transformer.DepthPage);
        //设置轮播标题
        banner.setBannerTitles(mTitleList);


        //设置自动轮播，默认为true
        banner.isAutoPlay(true);//参数为boolean是否自动轮播
        //设置轮播时间
        banner.setDelayTime(3000);
        //启动轮播
        banner.start();
        //设置点击事件
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Toast.makeText(getActivity(), "第" + position + "张轮播图点击了！", Toast.LENGTH_LONG).show();
            }
        });
    }

    public class MyLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
        }

    }


    /**
     * Because it could be attached to any group, the listener first checks that the group is
     * rg_video. Each button casts the parent fragment to VideoFragment, so this fragment must be
     * nested in one or the cast throws. After the switch it unchecks a child chosen by position,
     * which follows the layout's child order rather than the id that was checked.
     */
    private RadioGroup.OnCheckedChangeListener mListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group.equals(rg_video)) {
                switch (checkedId) {
                    case R.id.rb_video:
                        // 切换视频主页界面
                        ((VideoFragment) getParentFragment()).switchVodFragment();
                        //复位其他按钮
                        ((RadioButton) group.getChildAt(0)).setChecked(false);
                        break;
                    case R.id.rb_microclass:
                        //切换微课界面
                        ((VideoFragment) getParentFragment()).switchWeikeFragment();
                        //复位其他按钮
                        ((RadioButton) group.getChildAt(2)).setChecked(false);
                        break;
                    case R.id.rb_album:
                        //切换专辑界面
                        ((VideoFragment) getParentFragment()).switchCourseFragment();
                        //复位其他的按钮
                        ((RadioButton) group.getChildAt(1)).setChecked(false);
                        break;
                }
            }
        }

    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A transparent selector removes the pressed highlight from grid items.
        pullRefreshGridViewVideo.getRefreshableView().setSelector(android.R.color.transparent);
        // DISABLED turns off both pull gestures, so the refresh listener below runs only if the
        // mode is changed later.
        pullRefreshGridViewVideo.setMode(PullToRefreshBase.Mode.DISABLED);
        // The adapter holds dataList itself. The handler clears and refills that same list object,
        // so the adapter keeps seeing the current rows.
        adapter = new FavoriteAdapter(getActivity(), dataList, pullRefreshGridViewVideo);

        pullRefreshGridViewVideo.setAdapter(adapter);

        pullRefreshGridViewVideo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                // 下拉
                handler.obtainMessage(11).sendToTarget();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                // Posts 10, which loads the page after currentPage for all three sections.
                handler.obtainMessage(10).sendToTarget();
            }

        });

        pullRefreshGridViewVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id)
            {
                // The grid position indexes dataList directly, the same list the video tiles use.
                StartPlayVideo(position);
            }
        });
        // 首次加载数据
        handler.obtainMessage(10).sendToTarget();
    }

    /**
     * Opens the video player for row pos of dataList. A pos at or past the end, as happens before
     * the first reply, shows a toast. A row without a guid key, or with an empty guid, does
     * nothing. Example: with two rows loaded, tapping the third picture gives pos 2, which is not
     * below 2, so the toast appears.
     */
    protected void StartPlayVideo(int pos) {
        if(pos < dataList.size()) {
            Map<String, Object> map = dataList.get(pos);
            if(map != null && map.containsKey("guid")) {
                String guid = map.get("guid").toString();
                if(guid != null && !guid.isEmpty()) {
                    VodPlayerActivity.start(getActivity(), guid);
                }
            }
        } else {
            Toast.makeText(getActivity(), R.string.there_is_no_video_in_this_location,
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Runs the same checks over dataListAlbum and opens the course player. Album rows take their
     * guid from the course id.
     */
    protected void StartPlayAlbum(int pos) {
        if(pos < dataListAlbum.size()) {
            Map<String, Object> map = dataListAlbum.get(pos);
            if(map != null && map.containsKey("guid")) {
                String guid = map.get("guid").toString();
                if(guid != null && !guid.isEmpty()) {
                    CoursePlayerActivity.start(getActivity(), guid);
                }
            }
        } else {
            Toast.makeText(getActivity(), R.string.there_is_no_video_in_this_location,
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Runs the same checks over dataListWeike and opens the weike player with the id stored as
     * guid.
     */
    protected void StartPlayWeike(int pos) {
        if(pos < dataListWeike.size()) {
            Map<String, Object> map = dataListWeike.get(pos);
            if(map != null && map.containsKey("guid")) {
                String guid = map.get("guid").toString();
                if(guid != null && !guid.isEmpty()) {
                    WeikePlayActivity.start(getActivity(), guid);
                }
            }
        } else {
            Toast.makeText(getActivity(), R.string.there_is_no_video_in_this_location,
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Appends rather than replaces, so every call adds three new fragments. The order fixes the
     * indexes that addToFragment and switchFragment rely on.
     */
    private void initFragmentList() {
        fragmentList.add(new VodFragment());
        fragmentList.add(new WeikeFragment());
        fragmentList.add(new CourseFragment());
    }

    /**
     * Adds all three children to the same container in one transaction, hides them, and shows
     * index 0, so later switches only toggle visibility. fragmentList must hold at least three
     * entries. commitAllowingStateLoss does not throw after state is saved, but the change can
     * then be lost when the activity is restored.
     */
    private void addToFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.layout_video_list, fragmentList.get(0));
        transaction.add(R.id.layout_video_list, fragmentList.get(1));
        transaction.add(R.id.layout_video_list, fragmentList.get(2));

        // 隐藏其他的Fragment
        transaction.hide(fragmentList.get(0));
        transaction.hide(fragmentList.get(1));
        transaction.hide(fragmentList.get(2));

        // 先显示
        transaction.show(fragmentList.get(0));

        // 提交事务
        transaction.commitAllowingStateLoss();

        // 记录当前正在显示的Fragment
        mFragment = fragmentList.get(0);
        currentFragmentIndex = 0;
    }
    /**
     * Shows to in place of mFragment and adds it on first use. The index comparison chooses the
     * animation: going from 0 to 2 slides the new view in from the right, and going from 2 to 0
     * uses the platform's left-in, right-out pair. mFragment and currentFragmentIndex are updated
     * after the commit, so the next call compares against this one.
     */
    private void switchFragment(Fragment to, int toFragmentIndex) {
        // 如果当前显示的Fragment不是指定的Fragment
        if (mFragment != to) {
            // 获取事务
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            // 根据当前显示的Fragment索引和要切换到的Fragment索引，添加Fragment的切换动画
            if (currentFragmentIndex < toFragmentIndex) {   // 向右滑动
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            } else { // 向左滑动
                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            // 如果指定的Fragment还未添加到事务中
            if (!to.isAdded()) {
                // 添加到Activity的UI控件集合中
                if (mFragment == null) {    // 当前没有显示Fragment
                    transaction.add(R.id.layout_video_list, to).commitAllowingStateLoss();
                } else {    // 当前存在显示的Fragment
                    transaction.hide(mFragment).add(R.id.layout_video_list, to).commitAllowingStateLoss();
                }
            } else {    // 无需添加
                // An already added fragment is only shown and the current one hidden, so both keep
                // their views and state.
                transaction.hide(mFragment).show(to).commitAllowingStateLoss();
            }

            // 记录当前正在显示的Fragment
            mFragment = to;
            currentFragmentIndex = toFragmentIndex;
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id: the scan box, the search icon, the three "more" boxes and the
        // twelve pictures. Any other id falls to default and is ignored.
        switch (view.getId()) {
            case R.id.cbx_video_qr:
                ScanCodeActivity.start(getActivity().getApplicationContext());
                break;
            case R.id.ivSearch://搜索的跳转
                Toast.makeText(getActivity(), "开始搜索", Toast.LENGTH_LONG).show();
                intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.cbx_more_video:
                // 切换视频主页界面
                ((VideoFragment) getParentFragment()).switchVodFragment();
                //复位其他按钮
                ((RadioButton) rg_video.getChildAt(0)).setChecked(false);
                break;
            // Picture n of each section opens row n - 1 of that section's list.
            case R.id.imgViewVideoPicture1:
                StartPlayVideo(0);
                break;
            case R.id.imgViewVideoPicture2:
                StartPlayVideo(1);
                break;
            case R.id.imgViewVideoPicture3:
                StartPlayVideo(2);
                break;
            case R.id.imgViewVideoPicture4:
                StartPlayVideo(3);
                break;
            case R.id.cbx_more_album:
                //切换专辑界面
                ((VideoFragment) getParentFragment()).switchCourseFragment();
                //复位其他的按钮
                ((RadioButton) rg_video.getChildAt(1)).setChecked(false);
                break;
            case R.id.imgViewAlbumPicture1:
                StartPlayAlbum(0);
                break;
            case R.id.imgViewAlbumPicture2:
                StartPlayAlbum(1);
                break;
            case R.id.imgViewAlbumPicture3:
                StartPlayAlbum(2);
                break;
            case R.id.imgViewAlbumPicture4:
                StartPlayAlbum(3);
                break;
            case R.id.cbx_more_weike:
                //切换微课界面
                ((VideoFragment) getParentFragment()).switchWeikeFragment();
                //复位其他按钮
                ((RadioButton) rg_video.getChildAt(2)).setChecked(false);
                break;
            case R.id.imgViewWeikePicture1:
                StartPlayWeike(0);
                break;
            case R.id.imgViewWeikePicture2:
                StartPlayWeike(1);
                break;
            case R.id.imgViewWeikePicture3:
                StartPlayWeike(2);
                break;
            case R.id.imgViewWeikePicture4:
                StartPlayWeike(3);
                break;
            default:
                break;
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. Worker threads post here, and every list and view change happens
     * inside handleMessage on that thread.
     */
    protected Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies can arrive after the fragment is detached, when getActivity() returns null
            // and the views no longer belong to a screen, so those messages are dropped.
            if (!isAdded()) {
                return;
            }

            switch (msg.what){
                case 10: // 加载数据
                    // A rows_per_page of 0 makes sendHttpPost load all three sections at four rows
                    // each.
                    sendHttpPost(currentPage, 0);
                    break;
                case 11:
                    break;
                // Posted when parseData returns 0, meaning the reply could not be read as the
                // expected JSON.
                case 1: // JSON解析错误
                    Toast.makeText(getActivity().getApplicationContext(),
                            R.string.error_json,
                            Toast.LENGTH_SHORT).show();
                    break;
                // Posted when ret is not 1 and the page is not past a known page_count.
                case 2: // 响应错误
                    Toast.makeText(getActivity().getApplicationContext(),
                            R.string.error_response,
                            Toast.LENGTH_SHORT).show();
                    break;
                // Posted when sendPost returns an empty string.
                case 3: // 请求失败
                    Toast.makeText(getActivity().getApplicationContext(),
                            R.string.error_network,
                            Toast.LENGTH_SHORT).show();
                    break;
                // Posted when data is null, or when a failed request asked for a page past a
                // nonzero page_count.
                case 4: // 已全部加载
                    Toast.makeText(getActivity().getApplicationContext(),
                            R.string.list_all,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 15: // 视频数据已更新
                {
                    // msg.obj is the worker's own rows list. Copying it into dataList keeps the
                    // adapter's list object the same.
                    dataList.clear();
                    dataList.addAll((List<Map<String, Object>>) msg.obj);
                    LogHelper.i(TAG, "load page:" + currentPage);
                    // The worker calls updatePageId before posting 15, so after a first-page load
                    // currentPage is already 1 here.
                    if (useFilter || currentPage == 1) {
                        notifyDataSetChanged();
                        // 首页时更新视图
                    }
                    notifyDataSetChanged();

                    // Only rows 0 to 3 are written, one per tile, and further rows reach only the
                    // grid. With fewer than four rows, the tiles left over keep whatever they
                    // showed before.
                    for(int i = 0; i < dataList.size(); ++i) {
                        Map<String, Object> map = dataList.get(i);
                        if(i == 0) {
                            // Only GONE is undone. A tile that was set INVISIBLE stays hidden.
                            if (imgViewVideoPicture1.getVisibility() == View.GONE) {
                                imgViewVideoPicture1.setVisibility(View.VISIBLE);
                            }
                            txtVideoTitle1.setText((String)map.get("name"));
                            // pv holds the label formatted in parseData.
                            txtVideoPlayCount1.setText((String)map.get("pv"));
                            if(map.get("image")!=null){
                                String imgUrl = (String)map.get("image");
                                // The tag is the image URL followed by a fixed suffix and the row
                                // index, which is 0 for this tile.
                                String urlTemp = imgUrl +"vod4"+i;
                                imgViewVideoPicture1.setTag(urlTemp);
                                // A non-null return is treated as a picture ready now, and null
                                // falls back to the placeholder. The callback sets whatever
                                // drawable it receives on this same tile.
                                Drawable cacheImage = asyncImageLoader.loadDrawable(getActivity(), imgUrl, new AsyncImageLoader.ImageCallback() {
                                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                                        imgViewVideoPicture1.setImageDrawable(imageDrawable);

                                    }
                                });

                                // The placeholder replaces the previous reply's picture at once.
                                // The cached drawable below overrides it when there is one.
                                imgViewVideoPicture1.setImageResource(R.mipmap.main_video_bg);
                                if (cacheImage == null) {
                                    imgViewVideoPicture1.setImageResource(R.mipmap.main_video_bg);
                                } else {
                                    imgViewVideoPicture1.setImageDrawable(cacheImage);
                                }
                            }else{
                                // Rows whose image value is null get the placeholder.
                                imgViewVideoPicture1.setImageResource(R.mipmap.main_video_bg);
                            }
                        } else if(i == 1) {
                            if (imgViewVideoPicture2.getVisibility() == View.GONE) {
                                imgViewVideoPicture2.setVisibility(View.VISIBLE);
                            }
                            // Same steps as tile 1, applied to row 1 and the second set of views.
                            txtVideoTitle2.setText((String)map.get("name"));
                            txtVideoPlayCount2.setText((String)map.get("pv"));
                            if(map.get("image")!=null){
                                String imgUrl2 = (String)map.get("image");
                                String urlTemp2 = imgUrl2 +"vod4"+i;
                                imgViewVideoPicture2.setTag(urlTemp2);
                                Drawable cacheImage = asyncImageLoader.loadDrawable(getActivity(), imgUrl2, new AsyncImageLoader.ImageCallback() {
                                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                                        imgViewVideoPicture2.setImageDrawable(imageDrawable);

                                    }
                                });

                                imgViewVideoPicture2.setImageResource(R.mipmap.main_video_bg);
                                if (cacheImage == null) {
                                    imgViewVideoPicture2.setImageResource(R.mipmap.main_video_bg);
                                } else {
                                    imgViewVideoPicture2.setImageDrawable(cacheImage);
                                }
                            }else{
                                imgViewVideoPicture2.setImageResource(R.mipmap.main_video_bg);
                            }
                        } else if(i == 2) {
                            if (imgViewVideoPicture3.getVisibility() == View.GONE) {
                                imgViewVideoPicture3.setVisibility(View.VISIBLE);
                            }
                            // Same steps, applied to row 2.
                            txtVideoTitle3.setText((String)map.get("name"));
                            txtVideoPlayCount3.setText((String)map.get("pv"));
                            if(map.get("image")!=null){
                                String imgUrl3 = (String)map.get("image");
                                String urlTemp3 = imgUrl3 +"vod4"+i;
                                imgViewVideoPicture3.setTag(urlTemp3);
                                Drawable cacheImage = asyncImageLoader.loadDrawable(getActivity(), imgUrl3, new AsyncImageLoader.ImageCallback() {
                                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                                        imgViewVideoPicture3.setImageDrawable(imageDrawable);


                                    }
                                });

                                imgViewVideoPicture3.setImageResource(R.mipmap.main_video_bg);
                                if (cacheImage == null) {
                                    imgViewVideoPicture3.setImageResource(R.mipmap.main_video_bg);
                                } else {
                                    imgViewVideoPicture3.setImageDrawable(cacheImage);
                                }

                            }else{
                                imgViewVideoPicture3.setImageResource(R.mipmap.main_video_bg);
                            }
                        } else if (i == 3) {
                            if (imgViewVideoPicture4.getVisibility() == View.GONE) {
                                imgViewVideoPicture4.setVisibility(View.VISIBLE);
                            }
                            // Same steps, applied to row 3, the last row that has a tile.
                            txtVideoTitle4.setText((String)map.get("name"));
                            txtVideoPlayCount4.setText((String)map.get("pv"));
                            if(map.get("image")!=null){
                                String imgUrl4 = (String)map.get("image");
                                String urlTemp4 = imgUrl4 +"vod4"+i;
                                imgViewVideoPicture4.setTag(urlTemp4);
                                Drawable cacheImage = asyncImageLoader.loadDrawable(getActivity(), imgUrl4, new AsyncImageLoader.ImageCallback() {
                                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                                        imgViewVideoPicture4.setImageDrawable(imageDrawable);

                                    }
                                });

                                imgViewVideoPicture4.setImageResource(R.mipmap.main_video_bg);
                                if (cacheImage == null) {
                                    imgViewVideoPicture4.setImageResource(R.mipmap.main_video_bg);
                                } else {
                                    imgViewVideoPicture4.setImageDrawable(cacheImage);
                                }

                            }else{
                                imgViewVideoPicture4.setImageResource(R.mipmap.main_video_bg);
                            }
                        }
                    }
                    break;
                }
                // Every worker that received a non-empty reply posts 12 one second after it
                // finishes. This case takes no action.
                case 12:
                    break;
                case 32: { // 专辑数据已更新
                    // Album replies fill dataListAlbum and the album tiles. The second label shows
                    // the resnum text, not pv.
                    dataListAlbum.clear();
                    dataListAlbum.addAll((List<Map<String, Object>>) msg.obj);
                    for(int i = 0; i < dataListAlbum.size(); ++i) {
                        Map<String, Object> map = dataListAlbum.get(i);
                        if(i == 0) {
                            if (imgViewAlbumPicture1.getVisibility() == View.GONE) {
                                imgViewAlbumPicture1.setVisibility(View.VISIBLE);
                            }
                            txtAlbumTitle1.setText((String)map.get("name"));
                            txtAlbumPlayCount1.setText((String)map.get("resnum"));
                            if(map.get("image")!=null){
                                String imgUrl = (String)map.get("image");
                                // The loaded picture goes to the tile through the callback, or
                                // straight away when a drawable comes back now.
                                Drawable cacheImage = asyncImageLoader.loadDrawable(getActivity(), imgUrl, new AsyncImageLoader.ImageCallback() {
                                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                                        imgViewAlbumPicture1.setImageDrawable(imageDrawable);

                                    }
                                });

                                imgViewAlbumPicture1.setImageResource(R.mipmap.main_video_bg);
                                if (cacheImage == null) {
                                    imgViewAlbumPicture1.setImageResource(R.mipmap.main_video_bg);
                                } else {
                                    imgViewAlbumPicture1.setImageDrawable(cacheImage);
                                }

                            }else{
                                imgViewAlbumPicture1.setImageResource(R.mipmap.main_video_bg);
                            }
                        } else if(i == 1) {
                            if (imgViewAlbumPicture2.getVisibility() == View.GONE) {
                                imgViewAlbumPicture2.setVisibility(View.VISIBLE);
                            }
                            // Same steps as album tile 1, applied to row 1.
                            txtAlbumTitle2.setText((String)map.get("name"));
                            txtAlbumPlayCount2.setText((String)map.get("resnum"));
                            if(map.get("image")!=null){
                                String imgUrl2 = (String)map.get("image");
                                String urlTemp2 = imgUrl2 +"vod4"+i;
                                imgViewAlbumPicture2.setTag(urlTemp2);
                                Drawable cacheImage = asyncImageLoader.loadDrawable(getActivity(), imgUrl2, new AsyncImageLoader.ImageCallback() {
                                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                                        imgViewAlbumPicture2.setImageDrawable(imageDrawable);

                                    }
                                });

                                imgViewAlbumPicture2.setImageResource(R.mipmap.main_video_bg);
                                if (cacheImage == null) {
                                    imgViewAlbumPicture2.setImageResource(R.mipmap.main_video_bg);
                                } else {
                                    imgViewAlbumPicture2.setImageDrawable(cacheImage);
                                }

                            }else{
                                imgViewAlbumPicture2.setImageResource(R.mipmap.main_video_bg);
                            }
                        } else if(i == 2) {
                            if (imgViewAlbumPicture3.getVisibility() == View.GONE) {
                                imgViewAlbumPicture3.setVisibility(View.VISIBLE);
                            }
                            txtAlbumTitle3.setText((String)map.get("name"));
                            txtAlbumPlayCount3.setText((String)map.get("resnum"));
                            if(map.get("image")!=null){
                                String imgUrl3 = (String)map.get("image");
                                String urlTemp3 = imgUrl3 +"vod4"+i;
                                imgViewAlbumPicture3.setTag(urlTemp3);
                                Drawable cacheImage = asyncImageLoader.loadDrawable(getActivity(), imgUrl3, new AsyncImageLoader.ImageCallback() {
                                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                                        imgViewAlbumPicture3.setImageDrawable(imageDrawable);

                                    }
                                });

                                imgViewAlbumPicture3.setImageResource(R.mipmap.main_video_bg);
                                if (cacheImage == null) {
                                    imgViewAlbumPicture3.setImageResource(R.mipmap.main_video_bg);
                                } else {
                                    imgViewAlbumPicture3.setImageDrawable(cacheImage);
                                }

                            }else{
                                imgViewAlbumPicture3.setImageResource(R.mipmap.main_video_bg);
                            }
                        } else if(i == 3) {
                            if (imgViewAlbumPicture4.getVisibility() == View.GONE) {
                                imgViewAlbumPicture4.setVisibility(View.VISIBLE);
                            }
                            txtAlbumTitle4.setText((String)map.get("name"));
                            txtAlbumPlayCount4.setText((String)map.get("resnum"));
                            if(map.get("image")!=null){
                                String imgUrl4 = (String)map.get("image");
                                String urlTemp4 = imgUrl4 +"vod4"+i;
                                imgViewAlbumPicture4.setTag(urlTemp4);
                                Drawable cacheImage = asyncImageLoader.loadDrawable(getActivity(), imgUrl4, new AsyncImageLoader.ImageCallback() {
                                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                                        imgViewAlbumPicture4.setImageDrawable(imageDrawable);

                                    }
                                });

                                imgViewAlbumPicture4.setImageResource(R.mipmap.main_video_bg);
                                if (cacheImage == null) {
                                    imgViewAlbumPicture4.setImageResource(R.mipmap.main_video_bg);
                                } else {
                                    imgViewAlbumPicture4.setImageDrawable(cacheImage);
                                }

                            }else{
                                imgViewAlbumPicture4.setImageResource(R.mipmap.main_video_bg);
                            }
                        }
                    }
                    break;
                }
                case 33: { // 微课数据已更新
                    // Weike replies fill dataListWeike and the weike tiles, with pv in the second
                    // label.
                    dataListWeike.clear();
                    dataListWeike.addAll((List<Map<String, Object>>) msg.obj);
                    for(int i = 0; i < dataListWeike.size(); ++i) {
                        Map<String, Object> map = dataListWeike.get(i);
                        if(i == 0) {
                            if (imgViewWeikePicture1.getVisibility() == View.GONE) {
                                imgViewWeikePicture1.setVisibility(View.VISIBLE);
                            }
                            txtWeikeTitle1.setText((String)map.get("name"));
                            txtWeikePlayCount1.setText((String)map.get("pv"));
                            if(map.get("image")!=null){
                                String imgUrl5 = (String)map.get("image");
                                Drawable cacheImage = asyncImageLoader.loadDrawable(getActivity(), imgUrl5, new AsyncImageLoader.ImageCallback() {
                                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                                        imgViewWeikePicture1.setImageDrawable(imageDrawable);
                                    }
                                });

                                imgViewWeikePicture1.setImageResource(R.mipmap.main_video_bg);
                                if (cacheImage == null) {
                                    imgViewWeikePicture1.setImageResource(R.mipmap.main_video_bg);
                                } else {
                                    imgViewWeikePicture1.setImageDrawable(cacheImage);
                                }

                            }else{
                                imgViewWeikePicture1.setImageResource(R.mipmap.main_video_bg);
                            }
                        } else if(i == 1) {
                            if (imgViewWeikePicture2.getVisibility() == View.GONE) {
                                imgViewWeikePicture2.setVisibility(View.VISIBLE);
                            }
                            // Same steps as weike tile 1, applied to row 1.
                            txtWeikeTitle2.setText((String)map.get("name"));
                            txtWeikePlayCount2.setText((String)map.get("pv"));
                            if(map.get("image")!=null) {
                                String imgUrl6 = (String)map.get("image");
                                Log.i("VideoHome",imgUrl6);
                                Drawable cacheImage = asyncImageLoader.loadDrawable(getActivity(), imgUrl6, new AsyncImageLoader.ImageCallback() {
                                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                                        imgViewWeikePicture2.setImageDrawable(imageDrawable);
                                    }
                                });

                                imgViewWeikePicture2.setImageResource(R.mipmap.main_video_bg);
                                if (cacheImage == null) {
                                    imgViewWeikePicture2.setImageResource(R.mipmap.main_video_bg);
                                } else {
                                    imgViewWeikePicture2.setImageDrawable(cacheImage);
                                }
                            }else{
                                imgViewWeikePicture2.setImageResource(R.mipmap.main_video_bg);
                            }
                        } else if(i == 2) {
                            if (imgViewWeikePicture3.getVisibility() == View.GONE) {
                                imgViewWeikePicture3.setVisibility(View.VISIBLE);
                            }
                            txtWeikeTitle3.setText((String)map.get("name"));
                            txtWeikePlayCount3.setText((String)map.get("pv"));
                            if(map.get("image")!=null){
                                String imgUrl7 = (String)map.get("image");
                                String urlTemp7 = imgUrl7 +"vod4"+i;
                                imgViewWeikePicture3.setTag(urlTemp7);
                                Drawable cacheImage = asyncImageLoader.loadDrawable(getActivity(), imgUrl7, new AsyncImageLoader.ImageCallback() {
                                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                                        imgViewWeikePicture3.setImageDrawable(imageDrawable);
                                    }
                                });

                                imgViewWeikePicture3.setImageResource(R.mipmap.main_video_bg);
                                if (cacheImage == null) {
                                    imgViewWeikePicture3.setImageResource(R.mipmap.main_video_bg);
                                } else {
                                    imgViewWeikePicture3.setImageDrawable(cacheImage);
                                }
                            }else{
                                imgViewWeikePicture3.setImageResource(R.mipmap.main_video_bg);
                            }
                        }else if(i == 3) {
                            if (imgViewWeikePicture4.getVisibility() == View.GONE) {
                                imgViewWeikePicture4.setVisibility(View.VISIBLE);
                            }
                            txtWeikeTitle4.setText((String)map.get("name"));
                            txtWeikePlayCount4.setText((String)map.get("pv"));
                            if(map.get("image")!=null){
                                String imgUrl8 = (String)map.get("image");
                                Drawable cacheImage = asyncImageLoader.loadDrawable(getActivity(), imgUrl8, new AsyncImageLoader.ImageCallback() {
                                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                                        imgViewWeikePicture4.setImageDrawable(imageDrawable);

                                    }
                                });

                                imgViewWeikePicture4.setImageResource(R.mipmap.main_video_bg);
                                if (cacheImage == null) {
                                    imgViewWeikePicture4.setImageResource(R.mipmap.main_video_bg);
                                } else {
                                    imgViewWeikePicture4.setImageDrawable(cacheImage);
                                }
                            }else{
                                imgViewWeikePicture4.setImageResource(R.mipmap.main_video_bg);
                            }
                        }
                    }

                    break;
                }
            }
        }
    };

    /**
     * Starts again from the first page: resetting currentPage to 0 makes each worker send page_id
     * 1. It calls sendHttpPost directly rather than posting 10, but the results still come back
     * through the handler.
     */
    public void reloadData() {
        currentPage = 0;
        sendHttpPost(currentPage, 0);
    }

    /**
     * A rows_per_page of 0 or less loads all three sections at four rows each, one row per tile. A
     * positive value loads only videos at that page size. page_id is the zero-based page already
     * loaded, and each thread adds 1 to it. Example: sendHttpPost(0, 10) starts one video thread
     * asking for page 1 with 10 rows.
     */
    public void sendHttpPost(int page_id, int rows_per_page) {
        if(rows_per_page <= 0) {
            HttpPostThreadVideo threadVideo = new HttpPostThreadVideo(page_id, 4);
            threadVideo.start();
            HttpPostThreadAlbum threadAlbum = new HttpPostThreadAlbum(page_id, 4);
            threadAlbum.start();
            HttpPostThreadWeike threadWeike = new HttpPostThreadWeike(page_id, 4);
            threadWeike.start();
        } else {
            HttpPostThreadVideo thread = new HttpPostThreadVideo(page_id, rows_per_page);
            thread.start();
        }
    }

    /**
     * Makes one request for the video section. run() builds the body, posts it, parses the reply
     * into rows, and reports to the fragment's handler with one message plus the delayed 12.
     */
    public class HttpPostThreadVideo extends Thread{
        /** Taken when the thread is made, so the request still has it after the screen is left. */
        private final Activity activity = getActivity();
        /** The rows parsed here; the handler puts them in dataList. */
        private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        /**
         * The page number sent to the server, one more than the index passed in.
         */
        private int page_id;
        /**
         * The default of 10 applies only through the one-argument constructor.
         */
        private int rows_per_page = 10;

        public HttpPostThreadVideo(int page_id, int rows_per_page) {
            // Example: index 0 from a first load becomes page_id 1.
            this.page_id = page_id + 1;
            this.rows_per_page = rows_per_page;
        }

        public HttpPostThreadVideo(int page_id ) {
            this.page_id = page_id + 1;
        }

        @Override
        public void run() {
            super.run();
            String param = "";
            // An unfiltered request carries paging plus fixed status and order fields. For
            // currentPage 0 and 4 rows the body is
            // page_id=1&rows_per_page=4&status=Y&order_date=1.
            if(!useFilter) {
                param = "page_id=" + page_id + "&rows_per_page=" + rows_per_page;
                param += "&status=Y";
                param += "&order_date=1";

                // A keyword extra on the host activity's intent narrows the list. Uri.encode
                // percent-escapes it so spaces or & cannot split the form body.
                String strKeyWord = activity.getIntent().getStringExtra("keyword");
                if (strKeyWord != null && !strKeyWord.isEmpty()) {
                    param += "&keyword="+Uri.encode(strKeyWord);
                }
            } else {
                // The filter body replaces everything, paging included. page_id is then not sent,
                // though parseData still compares it with page_count.
                param = filterParam;
            }

            // getUrI returns an empty string when no platform address has been saved.
            String url = getUrI(useFilter);
            LogHelper.d(TAG, "url:" + url);
            Log.i("lijie", "url:" + url);
            LogHelper.d(TAG, "param:" + param);
            //发送POST请求
            String result = HttpRequest.sendPost(
                    activity.getApplicationContext(),
                    url,
                    param);
            // This parse exists only for logging. toString(6) indents by six spaces, a failure is
            // printed and ignored, and parseData parses the reply again.
            try {
                JSONObject resultJson = new JSONObject((String)result);
                LogHelper.v(TAG, "response: " + resultJson.toString(6));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // An empty reply is reported as a network failure and returns early, so no message 12
            // follows it.
            if(result.isEmpty()) {
                handler.obtainMessage(3).sendToTarget();
                return;
            } else {
                // parseData fills rows before it returns 1, so rows is complete by the time it is
                // posted.
                int ret = parseData(result);
                if (ret == -2) {
                    handler.obtainMessage(4).sendToTarget();
                } else if(ret == -1){
                    handler.obtainMessage(2).sendToTarget();
                } else if(ret == 0) {
                    handler.obtainMessage(1).sendToTarget();
                } else {
                    // currentPage moves to this page only on success, so a failed page is
                    // requested again next time.
                    updatePageId(page_id);

                    // rows travels as msg.obj, and the handler copies it into dataList. This
                    // thread does not touch rows after posting.
                    handler.obtainMessage(15, rows).sendToTarget();
                }
            }

            handler.sendEmptyMessageDelayed(12, 1000);
        }

        /**
         * The return value picks the message run() posts: 1 means the list was rebuilt (15), -2
         * means no more data (4), -1 means the server code was not 1 (2), and 0 means the JSON
         * could not be read (1). It also writes page_count and fills rows.
         */
        private synchronized int parseData(String result) {
            Log.i("lijie",result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getInt throws when ret is missing, and the catch turns that into a return of 0.
                int code = jsonObject.getInt("ret");
                if(code==1){
                    // org.json's getString returns the text "null" for a JSON null. A null data
                    // field is therefore caught here and reported as the end of the list.
                    if( !jsonObject.getString("data").equals("null")) {//有数据的时候 解析它
                        JSONObject obj = jsonObject.getJSONObject("data").getJSONObject("page");
                        // Written on this worker thread while the other section threads may write
                        // it too. The last reply parsed sets the value.
                        page_count = obj.getInt("pagesCount");

                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("content");
                        // A response without the "content" array leaves the previous items in
                        // place. Items that fail to parse are skipped, so the list can be shorter
                        // than the array.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String content = jsonArray.get(i).toString();
                            // Null means VodApi could not map the item or reported its mov part
                            // null. Such items are skipped.
                            VideoAdapterContent info = getVideoAdapterContent(content);
                            if(info != null) {
                                if(info.thumb != null) {
                                    String ip = SharedPrefsHelper.getPlatformIp(ResourcePlatformApplication.getApplication());
                                    info.thumb = "http://" + ip + "/" + info.thumb;
                                }

                                // The label is built here so the handler shows it unchanged: the
                                // info_pv string, then the count, then the play_count string.
                                String pv = activity.getString(R.string.info_pv) + info.pv
                                + activity.getString(R.string.play_count);

                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("image", info.thumb);
                                map.put("name", info.name);
                                map.put("speaker", info.speaker);
                                map.put("pv", pv);
                                map.put("guid", info.guid);
                                map.put("checked", 0);
                                rows.add(map);
                            }
                        }
                        return 1;

                    }else
                    {
                        return -2;
                    }


                }else{
                    // A failed request past a known page total means the list ran out. Example:
                    // page_count 3 from an earlier reply and page_id 4 gives -2. While page_count
                    // is still 0, any failure gives -1.
                    if(page_id > page_count && page_count != 0) {
                        return -2;
                    } else {
                        return -1;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached only after a JSONException, including a missing data, page, pagesCount or
            // content field.
            return 0;
        }

    }

    /**
     * Follows the same flow as HttpPostThreadVideo against the micro/knowledge list endpoints. It
     * parses items with getWeikeAdapterContent and delivers them as message 33.
     */
    public class HttpPostThreadWeike extends Thread{
        /** Taken when the thread is made, so the request still has it after the screen is left. */
        private final Activity activity = getActivity();
        /** The rows parsed here; the handler puts them in dataListWeike. */
        private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        private int page_id;
        private int rows_per_page = 10;

        public HttpPostThreadWeike(int page_id, int rows_per_page) {
            this.page_id = page_id + 1;
            this.rows_per_page = rows_per_page;
        }

        public HttpPostThreadWeike(int page_id ) {
            this.page_id = page_id + 1;
        }

        @Override
        public void run() {
            super.run();

            String param = "";
            if(!useFilter) {
                param = "page_id=" + page_id + "&rows_per_page=" + rows_per_page;
                param += "&status=Y";
                param += "&order_date=1";

                // Applies the same keyword rule as the video thread, read from the activity taken
                // at construction.
                String strKeyWord = activity.getIntent().getStringExtra("keyword");
                if (strKeyWord != null && !strKeyWord.isEmpty()) {
                    param += "&keyword="+Uri.encode(strKeyWord);
                }
            } else {
                param = filterParam;
            }

            // getUrIWeike chooses between the weike list endpoints by useFilter.
            String url = getUrIWeike(useFilter);
            LogHelper.d(TAG, "url:" + url);
            Log.i("lijie", "url:" + url);
            LogHelper.d(TAG, "param:" + param);
            //发送POST请求
            String result = HttpRequest.sendPost(
                    activity.getApplicationContext(),
                    url,
                    param);

            try {
                JSONObject resultJson = new JSONObject((String)result);
                LogHelper.v(TAG, "response: " + resultJson.toString(6));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            if(result.isEmpty()) {
                handler.obtainMessage(3).sendToTarget();
                return;
            } else {
                int ret = parseData(result);
                if (ret == -2) {
                    handler.obtainMessage(4).sendToTarget();
                } else if(ret == -1){
                    handler.obtainMessage(2).sendToTarget();
                } else if(ret == 0) {
                    handler.obtainMessage(1).sendToTarget();
                } else {
                    updatePageId(page_id);

                    // 33 is the handler's weike case, which fills dataListWeike and its tiles.
                    handler.obtainMessage(33, rows).sendToTarget();
                }
            }

            handler.sendEmptyMessageDelayed(12, 1000);
        }

        /**
         * Uses the same return codes and page_count rules as the video parser. Each row also gets
         * a resnum label built from info.resNum.
         */
        private synchronized int parseData(String result) {
            Log.i("lijie",result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("ret");
                if(code==1){
                    if( !jsonObject.getString("data").equals("null")) {//有数据的时候 解析它
                        JSONObject obj = jsonObject.getJSONObject("data").getJSONObject("page");
                        page_count = obj.getInt("pagesCount");

                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("content");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String content = jsonArray.get(i).toString();
                            VideoAdapterContent info = getWeikeAdapterContent(content);
                            if(info != null) {
                                if(info.thumb != null) {
                                    // Reads the address with the activity as context, where the
                                    // video parser uses the application.
                                    String ip = SharedPrefsHelper.getPlatformIp(activity);
                                    info.thumb = "http://" + ip + "/" + info.thumb;
                                }

                                String pv = activity.getString(R.string.info_pv) + info.pv
                                + activity.getString(R.string.play_count);

                                String resnum = activity.getString(R.string.info_res_num) + info.resNum
                                + activity.getString(R.string.res_num);

                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("image", info.thumb);
                                map.put("name", info.name);
                                map.put("speaker", info.speaker);
                                map.put("pv", pv);
                                map.put("guid", info.guid);
                                map.put("checked", 0);
                                map.put("resnum", resnum);

                                rows.add(map);
                            }
                        }

                        return 1;

                    }else
                    {
                        return -2;
                    }


                }else{
                    if(page_id > page_count && page_count != 0) {
                        return -2;
                    } else {
                        return -1;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return 0;
        }
    }

    /**
     * Follows the same flow against the course list endpoints. It parses items with
     * getAlbumAdapterContent and delivers them as message 32.
     */
    public class HttpPostThreadAlbum extends Thread{
        /** Taken when the thread is made, so the request still has it after the screen is left. */
        private final Activity activity = getActivity();
        /** The rows parsed here; the handler puts them in dataListAlbum. */
        private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        private int page_id;
        private int rows_per_page = 10;

        public HttpPostThreadAlbum(int page_id, int rows_per_page) {
            this.page_id = page_id + 1;
            this.rows_per_page = rows_per_page;
        }

        public HttpPostThreadAlbum(int page_id ) {
            this.page_id = page_id + 1;
        }

        @Override
        public void run() {
            super.run();
            String param = "";
            if(!useFilter) {
                param = "page_id=" + page_id + "&rows_per_page=" + rows_per_page;
                param += "&status=Y";
                param += "&order_date=1";

                String strKeyWord = activity.getIntent().getStringExtra("keyword");
                if (strKeyWord != null && !strKeyWord.isEmpty()) {
                    param += "&keyword="+Uri.encode(strKeyWord);
                }
            } else {
                param = filterParam;
            }

            String url = getUrIAlbum(useFilter);
            LogHelper.d(TAG, "url:" + url);
            Log.i("lijie", "url:" + url);
            LogHelper.d(TAG, "param:" + param);
            //发送POST请求
            String result = HttpRequest.sendPost(
                    activity.getApplicationContext(),
                    url,
                    param);

            try {
                JSONObject resultJson = new JSONObject((String)result);
                LogHelper.v(TAG, "response: " + resultJson.toString(6));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            if(result.isEmpty()) {
                handler.obtainMessage(3).sendToTarget();
                return;
            } else {
                int ret = parseData(result);
                if (ret == -2) {
                    handler.obtainMessage(4).sendToTarget();
                } else if(ret == -1){
                    handler.obtainMessage(2).sendToTarget();
                } else if(ret == 0) {
                    handler.obtainMessage(1).sendToTarget();
                } else {
                    updatePageId(page_id);
                    // 32 is the handler's album case, which fills dataListAlbum and its tiles.
                    handler.obtainMessage(32, rows).sendToTarget();
                }
            }

            handler.sendEmptyMessageDelayed(12, 1000);
        }

        /**
         * Uses the same return codes. Rows carry both pv and resnum, and the album tiles show
         * resnum.
         */
        private synchronized int parseData(String result) {
            Log.i("lijie",result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("ret");
                if(code==1){
                    if( !jsonObject.getString("data").equals("null")) {//有数据的时候 解析它
                        JSONObject obj = jsonObject.getJSONObject("data").getJSONObject("page");
                        page_count = obj.getInt("pagesCount");

                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("content");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String content = jsonArray.get(i).toString();
                            VideoAdapterContent info = getAlbumAdapterContent(content);
                            if(info != null) {
                                if(info.thumb != null) {
                                    String ip = SharedPrefsHelper.getPlatformIp(activity);
                                    info.thumb = "http://" + ip + "/" + info.thumb;
                                }

                                String pv = activity.getString(R.string.info_pv) + info.pv
                                + activity.getString(R.string.play_count);

                                // resNum here is the course's knowledge count, set in
                                // createAlbumAdapterContent.
                                String resnum = activity.getString(R.string.info_res_num) + info.resNum
                                        + activity.getString(R.string.res_num);

                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("image", info.thumb);
                                map.put("name", info.name);
                                map.put("speaker", info.speaker);
                                map.put("pv", pv);
                                map.put("guid", info.guid);
                                map.put("checked", 0);
                                map.put("resnum", resnum);
                                rows.add(map);
                            }
                        }

                        return 1;

                    }else
                    {
                        return -2;
                    }


                }else{
                    if(page_id > page_count && page_count != 0) {
                        return -2;
                    } else {
                        return -1;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return 0;
        }
    }

    /**
     * Protected delegate to the static factory, so a subclass may replace how one section's items
     * become rows without touching the threads.
     */
    protected VideoAdapterContent getVideoAdapterContent(String content) {
        return createVideoAdapterContent(content);
    }

    protected VideoAdapterContent getAlbumAdapterContent(String content) {
        return createAlbumAdapterContent(content);
    }

    protected VideoAdapterContent getWeikeAdapterContent(String content) {
        return createWeikeAdapterContent(content);
    }

    /**
     * Plain holder used by all three sections. Each factory fills only some of the fields.
     * parseData reads guid, name, speaker, pv and thumb, and the album and weike parsers also read
     * resNum.
     */
    public static class VideoAdapterContent {
        public String guid;
        public String name;
        public String speaker;
        public String pv;
        public String thumb;
        public String createUser;
        public boolean needPass;
        public String passwd;
        public String resNum;
    }

    /**
     * Returns null when VodApi cannot map the JSON or reports its mov part null. Otherwise it
     * copies the fields, including the password flag and creator, which parseData does not put
     * into rows.
     */
    public static VideoAdapterContent createVideoAdapterContent(String content) {
        VodApi vodApi = new VodApi(content);
        if(vodApi.toJavaBean()) {
            if(!vodApi.isMovNull()) {
                VideoAdapterContent videoAdapterContent = new VideoAdapterContent();
                videoAdapterContent.name = vodApi.getName();
                videoAdapterContent.guid = vodApi.getGuid();
                videoAdapterContent.speaker = vodApi.getSpeaker();
                videoAdapterContent.thumb = vodApi.getThumb();
                videoAdapterContent.pv = vodApi.getPv();
                videoAdapterContent.needPass = vodApi.needPasswd();
                videoAdapterContent.passwd = vodApi.getPasswd();
                videoAdapterContent.createUser = vodApi.getCreateUser();
                return videoAdapterContent;
            }
        }

        return null;

    }

    /**
     * Maps a course item: its id becomes guid, its found name the speaker, its photo the thumb,
     * and its knowledge count resNum. It returns null only when CourseApi cannot map the JSON.
     */
    public static VideoAdapterContent createAlbumAdapterContent(String content) {
        CourseApi courseApi = new CourseApi(content);
        if (courseApi.toJavaBean()) {
            VideoAdapterContent videoAdapterContent = new VideoAdapterContent();
            videoAdapterContent.name = courseApi.getName();
            videoAdapterContent.guid = courseApi.getId();
            videoAdapterContent.speaker = courseApi.getFound_name();
            videoAdapterContent.thumb = courseApi.getPhoto();
            videoAdapterContent.pv = courseApi.getPv();
            videoAdapterContent.resNum = courseApi.getKnowledge_count();
            return videoAdapterContent;
        }

        return null;
    }

    /**
     * Maps a weike item with its id as guid. resNum, needPass, passwd and createUser keep their
     * defaults.
     */
    public static VideoAdapterContent createWeikeAdapterContent(String content) {
        WeikeApi weikeApi = new WeikeApi(content);
        if (weikeApi.toJavaBean()) {
            VideoAdapterContent videoAdapterContent = new VideoAdapterContent();
            videoAdapterContent.name = weikeApi.getName();
            videoAdapterContent.guid = weikeApi.getId();
            videoAdapterContent.speaker = weikeApi.getSpeaker();
            videoAdapterContent.thumb = weikeApi.getThumb();
            videoAdapterContent.pv = weikeApi.getPv();
            return videoAdapterContent;
        }

        return null;
    }

    /**
     * Synchronized on the fragment because all three workers call it. The last one to succeed sets
     * currentPage.
     */
    private synchronized void updatePageId(int page_id) {
        currentPage = page_id;
    }

    /**
     * An empty platform address yields an empty URL. Otherwise useFilter chooses between the
     * getListByCate and getList video endpoints.
     */
    protected String getUrI(boolean useFilter) {
        String serverIp = SharedPrefsHelper.getPlatformIp(ResourcePlatformApplication.getApplication());
        if(serverIp.isEmpty()) {
            return "";
        } else {
            if(useFilter) {
                return "http://" + serverIp + "/lrvp/api/public/video/video/getListByCate";
            } else {
                return "http://" + serverIp + "/lrvp/api/public/video/video/getList";
            }
        }
    }

    /**
     * The same address rule, for the course endpoints used by the album thread.
     */
    protected String getUrIAlbum(boolean useFilter) {
        String serverIp = SharedPrefsHelper.getPlatformIp(ResourcePlatformApplication.getApplication());
        if(serverIp.isEmpty()) {
            return "";
        } else {
            if(useFilter) {
                return "http://" + serverIp + "/lrvp/api/public/course/course/getListByCate";
            } else {
                return "http://" + serverIp + "/lrvp/api/public/course/course/getList";
            }
        }
    }

    /**
     * The same address rule, for the micro/knowledge endpoints used by the weike thread.
     */
    protected String getUrIWeike(boolean useFilter) {
        String serverIp = SharedPrefsHelper.getPlatformIp(ResourcePlatformApplication.getApplication());
        if(serverIp.isEmpty()) {
            return "";
        } else {
            if(useFilter) {
                return "http://" + serverIp + "/lrvp/api/public/micro/knowledge/getListByCate";
            } else {
                return "http://" + serverIp + "/lrvp/api/public/micro/knowledge/getList";
            }
        }
    }

    /**
     * adapter is created in onActivityCreated, so this works only after that callback has run.
     */
    protected void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

}
