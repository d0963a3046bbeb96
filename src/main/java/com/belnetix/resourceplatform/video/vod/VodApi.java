/*
 * Parses a video-on-demand JSON string with Gson into a Content bean and exposes its fields to the
 * player. toJavaBean must be called first. Until it succeeds, every accessor returns null or false
 * instead of throwing. getChapter is the main assembly step: for each playable movie entry it
 * combines the high and low RTMP addresses from getUrl and getLowUrl, the entry's name and
 * duration, its jump points from getIndexInfo and its download entry from getDownloadMovInfo, all
 * matched by position.
 */
package com.belnetix.resourceplatform.video.vod;

import android.text.TextUtils;

import com.belnetix.resourceplatform.application.ResourcePlatformApplication;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.video.utils.info.ChapterInfo;
import com.belnetix.resourceplatform.video.vod.bean.Content;
import com.belnetix.resourceplatform.video.vod.bean.Data;
import com.belnetix.resourceplatform.video.vod.bean.DownloadMovInfo;
import com.belnetix.resourceplatform.video.vod.bean.Indexinfo;
import com.belnetix.resourceplatform.video.vod.bean.Mov;
import com.belnetix.resourceplatform.video.vod.bean.SeekTimeInfo;
import com.belnetix.resourceplatform.video.vod.bean.Video;
import com.belnetix.resourceplatform.video.vod.bean.VideoFile;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class VodApi {
    /**
     * Holds the parsed result; null before parsing or after a failed parse, which every accessor
     * checks.
     */
    private Content vodContent;
    private Gson gson  = new Gson();
    private String content;
    public VodApi(String content){
        this.content = content;
    }

    /*
     * 功能:拖动条快进的列表
     */
    public  SeekTimeInfo   getSeekTimeInfo(){
        if(vodContent == null){
            return null;
        }
        return vodContent.getSeektime();
    }

    /*
     * 功能:开始解析
     */
    public boolean toJavaBean() {
        // Any exception from Gson leaves vodContent null and returns false, so callers can branch
        // on the result.
        try {
            vodContent = gson.fromJson(content, Content.class);
        } catch (Exception e) {
            e.printStackTrace();
            vodContent = null;
            return false;
        }
        return true;
    }

    /*
     * 功能:是否加分
     */
    public boolean isAddScore() {
        // Only the exact string "1" counts as scored; a missing or any other value gives false.
        if (vodContent != null&&vodContent.getIs_Score()!=null) {
            if(vodContent.getIs_Score().equals("1")) {
               return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    /*
     * 功能:设置是否加分
     */
    public void setIsAddScore(boolean flag){
        // Writes "1" or "0" back into the parsed bean only; nothing happens before a successful
        // parse.
        if(vodContent==null){
            return;
        }
        String res = "0";
        if(flag){
            res = "1";
        }
        vodContent.setIs_Score(res);
    }

    /*
     * 功能:收藏
     */
    public boolean isAddFavorite(){
        // Same rule as isAddScore, applied to is_collected: only "1" means collected.
        if (vodContent != null&&vodContent.getIs_collected()!=null) {
            if(vodContent.getIs_collected().equals("1")) {
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    public boolean isMovNull(){
        // True when there is no parsed content, no playinfo or no movie list, the same conditions
        // under which getChapter returns null.
        if(vodContent == null||vodContent.getPlayinfo()==null||vodContent.getPlayinfo().getMov()==null){
            return true;
        }
        return false;
    }

    /**
     * Mirrors setIsAddScore for the collected flag, storing "1" or "0".
     */
    public void setIsAddFavorite(boolean flag){
        if(vodContent==null){
            return;
        }
        String res = "0";
        if(flag){
            res = "1";
        }
        vodContent.setIs_collected(res);
    }

    /*
     * 功能:视频文件
     */
    public List<VideoFile> getVideoFile() {
        if(vodContent != null&&vodContent.getVideo_file()!=null) {
            return vodContent.getVideo_file();
        }
        return null;
    }

    /**
     * Also returns null when chapter_count is missing or not an integer. Otherwise the chapter
     * count is the smaller of chapter_count and the number of movie entries.
     */
    public List<ChapterInfo> getChapter() {
        if(vodContent == null || vodContent.getPlayinfo() == null || vodContent.getPlayinfo().getMov() == null) {
            return null;
        }
        
        List<ChapterInfo> chapterInfoList = new ArrayList<>();
        String chapter_count = vodContent.getChapter_count();
        if(chapter_count == null ) {
            return null;
        }
        int i_chapter_count;
        try {
            i_chapter_count = Integer.valueOf(chapter_count);
        } catch (NumberFormatException e) {
            return null;
        }
        int mov_size = vodContent.getPlayinfo().getMov().size();
        // Example: chapter_count "5" with 3 movie entries yields 3 chapters; "2" with 3 entries
        // yields 2.
        mov_size = (i_chapter_count < mov_size ) ? i_chapter_count : mov_size;
        for (int i = 0; i < mov_size; i++) {
            ChapterInfo chapterInfo = new ChapterInfo();
            chapterInfo.url = getUrl(i);
            chapterInfo.low_url = getLowUrl(i);

            if(vodContent.getPlayinfo().getMov().size() > i &&  vodContent.getPlayinfo().getMov().get(i) != null) {
                chapterInfo.name = vodContent.getPlayinfo().getMov().get(i).getName();
            }
            if(vodContent.getPlayinfo().getMov().size() > i
                        &&  vodContent.getPlayinfo().getMov().get(i) != null
                        &&  vodContent.getPlayinfo().getMov().get(i).getVideo() != null
                        &&  vodContent.getPlayinfo().getMov().get(i).getVideo().size() > 0
                        &&  vodContent.getPlayinfo().getMov().get(i).getVideo().get(0) != null) {

                // Duration is taken from the first video of the movie entry only; if that is
                // absent the field stays unset.
                chapterInfo.duration = vodContent.getPlayinfo().getMov().get(i).getVideo().get(0).getTime();
            }
            chapterInfo.indexInfoList = getIndexInfo(i);

            // Download entries are matched to chapters by position, so a shorter download list
            // leaves later chapters without one.
            if(getDownloadMovInfo() != null && getDownloadMovInfo().size() > i) {
                chapterInfo.downloadMovInfo = getDownloadMovInfo().get(i);
            }

            chapterInfoList.add(chapterInfo);
        }

        return chapterInfoList;
    }

    // 跳转的点信息
    private List<ChapterInfo.IndexInfo> getIndexInfo(int chapterIndex) {
        // Index info is matched to the chapter by list position; a missing position gives null
        // rather than an empty list.
        if(vodContent == null
                || vodContent.getIndexinfo() == null
                || vodContent.getIndexinfo().size() <= chapterIndex) {

            return null;
        }

        List<Data> dataList = vodContent.getIndexinfo().get(chapterIndex).getData();
        if (dataList == null) {
            return null;
        }

        List<ChapterInfo.IndexInfo> indexInfoList = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            // Null data entries are skipped, so the returned list can be shorter than the source
            // and positions can shift.
            if(dataList.size() > i && dataList.get(i) != null) {
                ChapterInfo.IndexInfo indexInfo = new ChapterInfo.IndexInfo();
                Data data = dataList.get(i);
                indexInfo.title = data.getTitle();
                indexInfo.seek_time = data.getSeek_time();
                indexInfoList.add(indexInfo);
            }
        }

        return indexInfoList;
    }

    // 获取视频播放地址
    private String getUrl(int index) {
        if(vodContent == null || vodContent.getPlayinfo() == null || vodContent.getPlayinfo().getMov() == null
                || vodContent.getPlayinfo().getMov().size() <= index) {

            return null;
        }

        // 获取流媒体ip和app参数,视频文件名在高清与流畅的地址中不一样,因此需要分开获取
        String rtmpIp =  SharedPrefsHelper.getPlatformIp(ResourcePlatformApplication.getAppContext(), false);
        String app = vodContent.getPlayinfo().getMov().get(index).getApp();
        String movUrl = null;
        if (vodContent.getPlayinfo().getMov().get(index).getVideo() != null
                    && vodContent.getPlayinfo().getMov().get(index).getVideo().size() > 0
                    && vodContent.getPlayinfo().getMov().get(index).getVideo().get(0) != null) {

            movUrl = vodContent.getPlayinfo().getMov().get(index).getVideo().get(0).getName();
        }

        // Any empty piece yields null rather than a partial address.
        if (TextUtils.isEmpty(rtmpIp)
                || TextUtils.isEmpty(app)
                || TextUtils.isEmpty(movUrl)) {

            return null;
        }


        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("rtmp://");
        stringBuilder.append(rtmpIp);
        stringBuilder.append("/");
        stringBuilder.append(app);
        stringBuilder.append("/mp4:");
        stringBuilder.append(movUrl);
        return stringBuilder.toString();
    }

    // 获取视频播放地址(低清)
    private String getLowUrl(int index) {
        if (vodContent == null
                || vodContent.getPlayinfo() == null
                || vodContent.getPlayinfo().getMov() == null
                || vodContent.getPlayinfo().getMov().size() <= index) {

            return null;
        }

        // The low-quality address uses the IP stored on the movie entry itself.
        String rtmpIp = vodContent.getPlayinfo().getMov().get(index).getIp();
        String app = vodContent.getPlayinfo().getMov().get(index).getApp();
        String movUrl = "";
        if (vodContent.getPlayinfo().getMov().get(index).getVideo() != null
                && vodContent.getPlayinfo().getMov().get(index).getVideo().size() > 0
                && vodContent.getPlayinfo().getMov().get(index).getVideo().get(0) != null) {

            movUrl = vodContent.getPlayinfo().getMov().get(index).getVideo().get(0).getLow_name();
        }

        if (TextUtils.isEmpty(rtmpIp)
                || TextUtils.isEmpty(app)
                || TextUtils.isEmpty(movUrl)) {

            return null;
        }


        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("rtmp://");
        stringBuilder.append(rtmpIp);
        stringBuilder.append("/");
        stringBuilder.append(app);
        stringBuilder.append("/mp4:");
        stringBuilder.append(movUrl);
        return stringBuilder.toString();
    }

    /**
     * Builds a new list on each call, copying size, name and url from each non-null download movie
     * and skipping null ones. It returns null when download info or its movie list is absent.
     */
    public List<ChapterInfo.DownloadMovInfo> getDownloadMovInfo() {
        if (vodContent == null || vodContent.getDownload_info() == null) {
            return null;
        }

        List<DownloadMovInfo> movList = vodContent.getDownload_info().getMov();
        if (movList == null) {
            return null;
        }

        List<ChapterInfo.DownloadMovInfo> downloadMovInfoList = new ArrayList<>();
        for (int i = 0; i < movList.size(); i++) {
            if(movList.size() > i && movList.get(i) != null) {
                ChapterInfo.DownloadMovInfo downloadMovInfo = new ChapterInfo.DownloadMovInfo();
                DownloadMovInfo info = movList.get(i);
                downloadMovInfo.fsize = info.getFsize();
                downloadMovInfo.name = info.getName();
                downloadMovInfo.url = info.getUrl();
                downloadMovInfoList.add(downloadMovInfo);
            }
        }

        return downloadMovInfoList;
    }


    /*
     * 功能:视频缩略图
     */
    public String getThumb() {
        // The plain getters from here on return the raw string fields of the parsed bean, or null
        // before a successful parse.
        if(vodContent == null){
            return null;
        }
        return vodContent.getThumb();
    }



    /*
     * 功能:视频guid
     */
    public String getGuid() {
        if(vodContent == null){
            return null;
        }
        return vodContent.getGuid();
    }

    /*
     * 功能:视频模式
     */
    public String getRecordMode() {
        if(vodContent == null){
            return null;
        }
        return vodContent.getRecord_mode();
    }

    /*
     * 功能:讲师姓名
     */
    public String getSpeaker() {
        if(vodContent == null){
            return null;
        }
        return vodContent.getSpeaker();
    }

    /*
     * 功能:上传日期
     */
    public String getAdd_date() {
        if(vodContent == null){
            return null;
        }
        return vodContent.getAdd_date();
    }

    /*
     * 功能:视频名
     */
    public String getName() {
        if(vodContent == null){
            return null;
        }
        return vodContent.getName();
    }

    /*
     * 功能:时长
     */
    public String getDuration() {
        if(vodContent == null){
            return null;
        }
        return vodContent.getDuration();
    }

    /*
     * 功能:视频分数值
     */
    public String getScore() {
        if(vodContent == null){
            return null;
        }
        return vodContent.getScore();
    }

    /*
     * 功能:简介
     */
    public String getDescription() {
        if(vodContent == null){
            return null;
        }
        return vodContent.getDescription();
    }

    /*
     * 功能:集数
     */
    public String getChapterCount() {
        if(vodContent == null){
            return null;
        }
        return vodContent.getChapter_count();
    }

    /*
     * 功能:点击数
     */
    public String getPv() {
        if(vodContent == null){
            return null;
        }
        return vodContent.getPv();
    }


    /*
     * 功能:频道列表
     */
    public List<Object> getCateInfo() {
        // Returns the bean's catelist as untyped objects; callers must know the element type.
        if(vodContent == null){
            return null;
        }
        return vodContent.getCatelist();
    }

    public String  getPasswd(){
        if(vodContent == null){
            return null;
        }
        // Returns the stored password string; needPasswd decides whether it applies.
        return vodContent.getLpassword();
    }

    public boolean  needPasswd(){
        // A password is required only when authority is exactly "1"; no parsed content or a
        // missing authority means none is needed.
        if(vodContent == null){
            return false;
        }
        if(vodContent.getAuthority() != null && !vodContent.getAuthority().equals(null)) {
            return vodContent.getAuthority().equals("1")?true:false;
        }else {
            return false;
        }

    }
    public  String getCreateUser(){
        if(vodContent == null){
            return null;
        }
        // Returns the bean's user field, or null before parsing.
        return vodContent.getUser();

    }
}
