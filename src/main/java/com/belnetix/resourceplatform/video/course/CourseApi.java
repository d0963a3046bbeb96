/*
 * Wraps one course-detail JSON string. toJavaBean parses it with Gson into a Content object, and
 * every getter then reads from that object. Until a parse succeeds, or after one fails, the parsed
 * object is null and each getter returns null, so callers must run toJavaBean first and check its
 * result. Most getters return the parsed field unchanged. getPlayInfo instead builds RTMP play
 * URLs from the platform address in shared preferences plus each play entry's app and first video
 * name.
 */
package com.belnetix.resourceplatform.video.course;

import android.text.TextUtils;

import com.belnetix.resourceplatform.application.ResourcePlatformApplication;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.video.course.bean.Content;
import com.belnetix.resourceplatform.video.course.bean.Videoinfo;
import com.belnetix.resourceplatform.video.utils.info.PlayInfo;
import com.belnetix.resourceplatform.video.vod.bean.SeekTimeInfo;
import com.belnetix.resourceplatform.video.vod.bean.VideoFile;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CourseApi {

    /**
     * Raw JSON kept from construction; only toJavaBean reads it.
     */
    private String content;
    /**
     * Null until toJavaBean succeeds; every getter checks it first.
     */
    private Content courseContent;
    private Gson gson = new Gson();

    public CourseApi(String content) {
        this.content = content;
    }

    /**
     * Any exception from Gson, such as malformed JSON or a field type mismatch, is caught, printed
     * and reported as false. Calling this again re-parses the same string and replaces the earlier
     * result.
     */
    public boolean toJavaBean() {
        try {
            courseContent = gson.fromJson(content, Content.class);
        } catch (Exception e) {
            e.printStackTrace();
            this.courseContent = null;
            return false;
        }
        return true;
    }

    /**
     * 获取断点时间对象
     *
     * @return 断点时间对象
     */
    public SeekTimeInfo getSeekTimeInfo() {
        if (courseContent == null) return null;
        return courseContent.getSeektime();
    }

    /**
     * 获取课程id
     *
     * @return 课程id
     */
    public String getId() {
        if (courseContent == null) return null;
        return courseContent.getId();
    }

    /**
     * 获取课程名称
     *
     * @return 课程名称
     */
    public String getName() {
        if (courseContent == null) return null;
        return courseContent.getName();
    }

    /**
     * 获取课程评分状态
     *
     * @return 课程评分状态
     */
    public String getIs_Score() {
        if (courseContent == null) return null;
        return courseContent.getIs_Score();
    }

    /**
     * 获取课程描述
     *
     * @return 课程描述
     */
    public String getDescription() {
        if (courseContent == null) return null;
        return courseContent.getDescription();
    }

    /**
     * 获取课程添加时间
     *
     * @return 课程添加时间
     */
    public String getAdd_time() {
        if (courseContent == null) return null;
        return courseContent.getAdd_time();
    }

    /**
     * 获取课程附件信息列表
     *
     * @return 课程附件信息列表
     */
    public List<VideoFile> getVideoFile() {
        if (courseContent == null || courseContent.getVideo_file() == null) return null;
        return courseContent.getVideo_file();
    }

    /**
     * 获取课程浏览量
     *
     * @return 课程浏览量
     */
    public String getPv() {
        if (courseContent == null) return null;
        return courseContent.getPv();
    }

    /**
     * 获取课程评分
     *
     * @return 课程评分
     */
    public String getScore() {
        if (courseContent == null) return null;
        return courseContent.getScore();
    }

    /**
     * 获取课程类型id
     *
     * @return 课程类型id
     */
    public String getEdu_type_id() {
        if (courseContent == null) return null;
        return courseContent.getEdu_type_id();
    }

    /**
     * 获取课程班级id
     *
     * @return 课程班级id
     */
    public String getEdu_classes_id() {
        if (courseContent == null) return null;
        return courseContent.getEdu_classes_id();
    }

    /**
     * 获取课程中学科id
     *
     * @return 课程中学科id
     */
    public String getSubject_id() {
        if (courseContent == null) return null;
        return courseContent.getSubject_id();
    }

    /**
     * 获取课程中专业id
     *
     * @return 课程中专业id
     */
    public String getMajor_id() {
        if (courseContent == null) return null;
        return courseContent.getMajor_id();
    }

    /**
     * 获取课程收藏状态
     *
     * @return 课程收藏状态
     */
    public String getIs_collected() {
        if (courseContent == null) return null;
        return courseContent.getIs_collected();
    }

    /**
     * 获取课程知识点数量
     *
     * @return 课程知识点数量
     */
    public String getKnowledge_count() {
        if (courseContent == null) return null;
        return courseContent.getKnowledge_count();
    }

    /**
     * 获取课程来源
     *
     * @return 课程来源
     */
    public String getFound_name() {
        if (courseContent == null) return null;
        return courseContent.getFound_name();
    }

    /**
     * 获取课程图片url
     *
     * @return 课程图片url
     */
    public String getPhoto() {
        if (courseContent == null) return null;
        return courseContent.getPhoto();
    }

    /**
     * Elements are whatever Gson produced for untyped JSON values, such as maps for objects. The
     * result may be null when the field was absent.
     */
    public List<Object> getCateInfo() {
        if (courseContent == null) return null;
        return courseContent.getCatelist();
    }

    /**
     * 获取课程的播放地址和信息
     *
     * @return 课程的播放地址对象列表
     */
    public List<PlayInfo> getPlayInfo() {
        // Returns null only when nothing was parsed or there is no play list. Otherwise it returns
        // a list, possibly empty, with one PlayInfo per usable entry in input order, so output
        // indices need not match input indices once entries are dropped.
        if (courseContent == null || courseContent.getPlayinfo() == null) return null;
        List<PlayInfo> playInfoList = new ArrayList<>();
        int num = courseContent.getPlayinfo().size();
        for (int i = 0; i < num; i++) {
            PlayInfo playInfo = new PlayInfo();
            // An entry is usable only if its first Videoinfo is non-null. Only element 0 of the
            // video info list is read, and any later elements are ignored.
            if (courseContent.getPlayinfo().size() > i
                    && courseContent.getPlayinfo().get(i) != null
                    && courseContent.getPlayinfo().get(i).getVideoinfo() != null
                    && courseContent.getPlayinfo().get(i).getVideoinfo().size() > 0
                    && courseContent.getPlayinfo().get(i).getVideoinfo().get(0) != null) {
                Videoinfo videoInfo = courseContent.getPlayinfo().get(i).getVideoinfo().get(0);
                // The platform address is read from shared preferences on each pass, not cached in
                // this object.
                String ip = SharedPrefsHelper.getPlatformIp(ResourcePlatformApplication.getAppContext(), false);
                String app = videoInfo.getApp();
                if (videoInfo.getVideo() != null
                        && videoInfo.getVideo().size() > 0
                        && videoInfo.getVideo().get(0) != null) {
                    String name = videoInfo.getVideo().get(0).getName();
                    playInfo.url = "rtmp://" + ip + "/" + app + "/mp4:" + name;

                    // Start time, end time and knowledge id come from the play entry, while the
                    // display name comes from its first Videoinfo.
                    playInfo.stime = courseContent.getPlayinfo().get(i).getStime();
                    playInfo.etime = courseContent.getPlayinfo().get(i).getEtime();
                    playInfo.knowledge_guid = courseContent.getPlayinfo().get(i).getKnowledge_guid();
                    playInfo.name = videoInfo.getName();

                    // TextUtils.isEmpty is true for both null and empty text, so an entry is kept
                    // only when address, app and file name all have content. A missing platform
                    // address therefore drops every entry.
                    if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(app) && !TextUtils.isEmpty(name)) {
                        playInfoList.add(playInfo);
                    }
                }
            }
        }
        return playInfoList;
    }
}
