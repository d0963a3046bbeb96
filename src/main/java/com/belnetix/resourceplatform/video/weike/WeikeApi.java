/*
 * Wraps one JSON text: toJavaBean parses it once into a Content bean, and the getters read that
 * bean. Call toJavaBean first. Until it succeeds, or after it fails, every getter returns null.
 * getPlayInfo turns the bean's movie entries into PlayInfo items with RTMP stream URLs, using the
 * platform IP saved in shared preferences.
 */
package com.belnetix.resourceplatform.video.weike;

import android.text.TextUtils;

import com.belnetix.resourceplatform.application.ResourcePlatformApplication;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.video.utils.info.PlayInfo;
import com.belnetix.resourceplatform.video.vod.bean.SeekTimeInfo;
import com.belnetix.resourceplatform.video.vod.bean.VideoFile;
import com.belnetix.resourceplatform.video.weike.bean.Content;
import com.belnetix.resourceplatform.video.weike.bean.Mov;
import com.belnetix.resourceplatform.video.weike.bean.Video;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WeikeApi {
    private Gson gson = new Gson();
    /**
     * Parsed result, shared by all getters. It stays null until toJavaBean succeeds and is set
     * back to null when a parse fails.
     */
    private Content weikeContent;
    /**
     * Raw JSON text given at construction. Only toJavaBean reads it, so calling that method again
     * simply re-parses the same text.
     */
    private String obj;

    private static final String TAG = "WeikeApi";

    public WeikeApi(String obj) {
        this.obj = obj;
    }

    /**
     * Returns true once the text has been mapped. On any exception it prints the stack trace,
     * clears the parsed content and returns false, so the getters never serve data from an earlier
     * parse.
     */
    public boolean toJavaBean() {
        try {
            // Validate that the content is a JSON object before mapping it
            new JSONObject(obj);
            weikeContent = gson.fromJson(obj, Content.class);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            weikeContent = null;
            return false;
        }
    }

    public SeekTimeInfo getSeekTimeInfo() {
        if (weikeContent == null)
            return null;
        return weikeContent.getSeektime();
    }

    public List<VideoFile> getVideoFile() {
        if (weikeContent == null || weikeContent.getVideo_file() == null) {
            return null;
        }
        return weikeContent.getVideo_file();
    }

    public String getId() {
        if (weikeContent == null)
            return null;
        return weikeContent.getGuid();
    }

    public String getIs_Score() {
        if (weikeContent == null)
            return null;
        return weikeContent.getIs_Score();
    }

    public String getThumb() {
        if (weikeContent == null)
            return null;
        return weikeContent.getThumb();
    }

    public String getName() {
        if (weikeContent == null)
            return null;
        return weikeContent.getName();
    }

    public String getDescription() {
        if (weikeContent == null)
            return null;
        return weikeContent.getDescription();
    }

    public String getPv() {
        if (weikeContent == null)
            return null;
        return weikeContent.getPv();
    }

    public String getScore() {
        if (weikeContent == null)
            return null;
        return weikeContent.getScore();
    }

    public String getIs_collected() {
        if (weikeContent == null)
            return null;
        return weikeContent.getIs_collected();
    }

    public String getAdd_time() {
        if (weikeContent == null)
            return null;
        return weikeContent.getAdd_time();
    }

    public String getSpeaker() {
        if (weikeContent == null)
            return null;
        return weikeContent.getSpeaker();
    }

    public List<Object> getCateInfo() {
        if (weikeContent == null)
            return null;
        return weikeContent.getCatelist();
    }

    /**
     * Returns null when the content, its playinfo or its mov list is absent. Otherwise it returns
     * a list, possibly empty, built in mov order, with at most one PlayInfo per mov.
     */
    public List<PlayInfo> getPlayInfo() {
        if (weikeContent == null || weikeContent.getPlayinfo() == null || weikeContent.getPlayinfo().getMov() == null) {
            return null;
        }

        List<PlayInfo> list = new ArrayList<PlayInfo>();
        int num = weikeContent.getPlayinfo().getMov().size();
        for (int i = 0; i < num; i++) {
            PlayInfo info = new PlayInfo();
            List<Mov> movs = weikeContent.getPlayinfo().getMov();
            // A mov with no first Video adds nothing to the list, so results can be fewer than the
            // number of movs.
            if (movs.size() <= i || movs.get(i) == null || movs.get(i).getVideo() == null || movs.get(i).getVideo().size() <= 0 || movs.get(i).getVideo().get(0) == null) {
                continue;
            }

            Mov mov = movs.get(i);
            // The IP is read again on each pass. If it is empty, neither URL is set for this
            // entry.
            String input_ip = SharedPrefsHelper.getPlatformIp(ResourcePlatformApplication.getAppContext(), false);

            // Only the first Video of each mov supplies the stream names.
            String name = ((Video) mov.getVideo().get(0)).getName();
            String low_name = ((Video) mov.getVideo().get(0)).getLow_name();
            String appName = mov.getApp();

            if (!TextUtils.isEmpty(input_ip) && !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(name)) {
                info.url = "rtmp://" + input_ip + "/" + appName + "/mp4:" + name;
            }

            if (!TextUtils.isEmpty(input_ip) && !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(low_name)) {
                info.low_url = "rtmp://" + input_ip + "/" + appName + "/mp4:" + low_name;
            }

            // Every entry gets the same start and end time, taken from the top-level content.
            info.stime = weikeContent.getStart_time();
            info.etime = weikeContent.getEnd_time();

            // Keep entries that have a main stream URL or no low-quality stream URL
            if (info.url != null || info.low_url == null) {
                list.add(info);
            }
        }
        return list;
    }
}
