/*
 * Converts JSON responses from the platform into the view models that the evaluation, playback and
 * live screens display. Each parser reads one object or array, either through the getString and
 * getInt helpers, which return null for a missing key, or through strict org.json getters, which
 * throw. Stream entries become RTMP URLs built from the stored platform host with its port
 * removed. Many fields are checked against the text "null" as well as Java null, so both count as
 * absent. The parsers keep no state and throw JSONException when a required key is missing.
 */
package com.belnetix.resourceplatform.common;

import android.util.Log;

import com.belnetix.resourceplatform.application.ResourcePlatformApplication;
import com.belnetix.resourceplatform.evaluation.EvaluationDetailFragment;
import com.belnetix.resourceplatform.evaluation.EvaluationGradeFragment;
import com.belnetix.resourceplatform.evaluation.adapter.GaugeListAdapter;
import com.belnetix.resourceplatform.evaluation.adapter.PacketInfoAdapter;
import com.belnetix.resourceplatform.live.LiveFragmentAdapter;
import com.belnetix.resourceplatform.play.PlayData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseHelper {
    /**
     * Keys of the platform's JSON payloads; the parsers below read each field under these names.
     */
    private static final String EVAL_INFO = "eval_info";
    private static final String NAME = "name";
    private static final String TEACHER_NAME = "teacher_name";
    private static final String COURSE_NAME = "course_name";
    private static final String TOPIC_NAME = "topic_name";
    private static final String START_TIME = "start_time";
    private static final String END_TIME = "end_time";
    private static final String USER_COUNT = "user_count";
    private static final String TOTAL_SCORE = "total_score";
    private static final String AVERAGE_SCORE = "average_score";
    private static final String COMMENT = "comment";
    private static final String CONTENT = "content";
    private static final String SCORE = "score";
    private static final String USER_SCORE = "userscore";
    private static final String PLAY_INFO = "playinfo";
    private static final String MOV = "mov";
    private static final String VIDEO = "video";
    private static final String APP = "app";
    private static final String GUID = "guid";
    private static final String ID = "id";
    private static final String PWD = "pwd";
    private static final String CHARACTER_REMARK = "CharacterRemark";
    private static final String TIME = "time";
    private static final String AUDIO_FILE = "audiofilename";
    private static final String PHOTO = "photo";
    private static final String FULL_NAME = "full_name";
    private static final String STREAMS = "streams";
    private static final String STREAM = "Stream1";
    private static final String IP = "ip";
    private static final String SERVER_TIME = "server_time";
    private static final String SEEK_TIME = "seektime";

    /**
     * Returns null instead of throwing when the key is absent, so callers can treat the field as
     * optional; only absence is caught, and a present value is handed to JSONObject.getString as
     * it is.
     */
    public static String getString(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject.has(key)) {
            return jsonObject.getString(key);
        }
        return null;
    }

    /**
     * Returns a boxed Integer so a missing key can be reported as null; a present value that is
     * not numeric still makes getInt throw JSONException.
     */
    public static Integer getInt(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject.has(key)) {
            return jsonObject.getInt(key);
        }
        return null;
    }

    /**
     * Copies the evaluation's descriptive fields into a DetailInfo as strings, counts and scores
     * included, so a missing key leaves its field null rather than failing the parse.
     */
    public static EvaluationDetailFragment.DetailInfo parseEvalInfo(JSONObject evalInfo) throws
            JSONException {
        EvaluationDetailFragment.DetailInfo detailInfo = new EvaluationDetailFragment.DetailInfo();
        detailInfo.title = getString(evalInfo, NAME);
        detailInfo.speaker = getString(evalInfo, TEACHER_NAME);
        detailInfo.course = getString(evalInfo, COURSE_NAME);
        detailInfo.topic = getString(evalInfo, TOPIC_NAME);
        detailInfo.startTime = getString(evalInfo, START_TIME);
        detailInfo.endTime = getString(evalInfo, END_TIME);
        detailInfo.personNum = getString(evalInfo, USER_COUNT);
        detailInfo.totalScore = getString(evalInfo, TOTAL_SCORE);
        detailInfo.averageScore = getString(evalInfo, AVERAGE_SCORE);
        return detailInfo;
    }

    /**
     * Builds the playback description for an evaluation in one of two shapes. When "streams" is
     * present it describes a single live stream and yields one Info. Otherwise each element of the
     * "playinfo" array becomes one recorded Info, and the name comes from the first element.
     */
    public static PlayData parseEvalPlayInfo(JSONObject content) throws JSONException {
        PlayData playData = new PlayData();
        if (content.has(STREAMS)) {
            playData.name = getString(content, NAME);
            // needPort false strips any port, so a stored "host:8080" becomes "host", because the
            // RTMP URL below names only the host.
            String ip = SharedPrefsHelper.getPlatformIp(ResourcePlatformApplication.getAppContext ()
                    , false);
            // Walks streams, then mov, then Stream1 with strict getters, so a missing level throws
            // JSONException instead of yielding an empty PlayData.
            JSONObject stream = content.getJSONObject
                    (STREAMS).getJSONObject(MOV).getJSONObject(STREAM);
            if (!stream.equals(null)) {
                String name = stream.getString(NAME);
                String app = stream.getString(APP);
                String url = "rtmp://%1$s/%2$s/%3$s";
                String evaluationStime = JsonParseHelper.getString(content, START_TIME);
                String evaluationEtime = JsonParseHelper.getString(content, END_TIME);
                PlayData.Info info = new PlayData.Info();
                info.highUrl = String.format(url, ip, app, name);
                // Start and end times are optional, but when present they must be whole numbers as
                // text; otherwise Long.valueOf throws NumberFormatException, which the declared
                // JSONException does not cover.
                if (evaluationStime != null && !evaluationStime.equals("null")) {
                    info.evaluationStime = Long.valueOf(evaluationStime);
                }
                if (evaluationEtime != null && !evaluationEtime.equals("null")) {
                    info.evaluationEtime = Long.valueOf(evaluationEtime);
                }
                playData . infoList = new ArrayList<>();
                playData. infoList.add(info);
            }
        }else {
            // get throws when "playinfo" is missing. A JSON null value (JSONObject.NULL, which
            // equals null) skips the branch and leaves name and infoList as PlayData created them.
            if (!content.get(PLAY_INFO).equals(null)) {
                playData.name = content.getJSONArray(PLAY_INFO).getJSONObject(0).getString(NAME);
                playData.infoList = new ArrayList<>();
                JSONArray stream = content.getJSONArray(PLAY_INFO);
                for (int i = 0; i < stream.length(); i++) {
                    // Only the first entry of each element's "video" array is used, and its name
                    // follows the "mp4:" prefix of the recorded-stream URL.
                    String name = stream.getJSONObject(i).getJSONArray(VIDEO).getJSONObject(0)
                            .getString(NAME);
                    String app = stream.getJSONObject(i).getString(APP);
                    String ip = SharedPrefsHelper.getPlatformIp(ResourcePlatformApplication
                            .getAppContext(), false);
                    String url = "rtmp://%1$s/%2$s/mp4:%3$s";
                    String evaluationStime = JsonParseHelper.getString(content, START_TIME);
                    String evaluationEtime = JsonParseHelper.getString(content, END_TIME);
                    String serverTime = JsonParseHelper.getString(content, SERVER_TIME);
                    PlayData.Info info = new PlayData.Info();
                    info.highUrl = String.format(url, ip, app, name);
                    if (evaluationStime != null && !evaluationStime.equals("null")) {
                        info.evaluationStime = Long.valueOf(evaluationStime);
                    }
                    if (evaluationEtime != null && !evaluationEtime.equals("null")) {
                        info.evaluationEtime = Long.valueOf(evaluationEtime);
                    }
                    // deltaTime is the device clock minus the server clock in seconds: a device at
                    // 1000 and a server_time of 990 give 10. It is recomputed from the same
                    // content on every pass, so it ends with that same value.
                    if (serverTime != null && !serverTime.equals("null")) {
                        playData.deltaTime = System.currentTimeMillis() / 1000 - Long.valueOf
                                (serverTime) ;
                    }
                    playData.infoList.add(info);
                }

            }
        }

        return playData;
    }

    /**
     * Reads the optional overall comment and the per-criterion list. viewContentList is assigned
     * only when "eval_info" exists, so callers must allow it to stay as GradeInfo created it.
     */
    public static EvaluationGradeFragment.GradeInfo parseGradeInfo(JSONObject data) throws
            JSONException {
        EvaluationGradeFragment.GradeInfo gradeInfo = new EvaluationGradeFragment.GradeInfo();
        if (data.has(COMMENT)) {
            gradeInfo.comment = data.getString(COMMENT);
        }
        if (data.has(EVAL_INFO)) {
            List<GaugeListAdapter.ViewContent> viewContentList = new ArrayList<>();
            JSONArray gaugeArray = data.getJSONArray(EVAL_INFO);
            for (int i = 0; i < gaugeArray.length(); i++) {
                GaugeListAdapter.ViewContent viewContent = new GaugeListAdapter.ViewContent();
                JSONObject jsonObject = gaugeArray.getJSONObject(i);
                viewContent.title = JsonParseHelper.getString(jsonObject, NAME);
                viewContent.content = JsonParseHelper.getString(jsonObject, CONTENT);
                viewContent.pointSystem = JsonParseHelper.getString(jsonObject, SCORE);
                viewContent.grade = JsonParseHelper.getString(jsonObject, USER_SCORE);
                // index comes from the array position before filtering, so if the second of three
                // entries has no name the list holds indexes 1 and 3.
                viewContent.index = i + 1;
                // Entries whose name is absent or the text "null" are dropped.
                if (viewContent.title != null && !viewContent.title.equals("null")) {
                    viewContentList.add(viewContent);
                }
            }
            gradeInfo.viewContentList = viewContentList;
        }
        return gradeInfo;
    }

    /**
     * Turns each message in the array into a row, keeping array order. Every row is marked as
     * already sent and gets a fresh random UUID, so parsing the same message twice produces two
     * different UUIDs.
     */
    public static List<PacketInfoAdapter.ViewContent> parsePacketList(JSONArray packetList) throws
            JSONException {
        List<PacketInfoAdapter.ViewContent> viewContentList = new ArrayList<>();
        for (int i = 0; i < packetList.length(); i++) {
            PacketInfoAdapter.ViewContent viewContent = new PacketInfoAdapter.ViewContent();
            JSONObject jsonObject = packetList.getJSONObject(i);
            viewContent.textMsg = JsonParseHelper.getString(jsonObject, CHARACTER_REMARK);
            viewContent.time = JsonParseHelper.getString(jsonObject, TIME);
            viewContent.voiceFile = JsonParseHelper.getString(jsonObject, AUDIO_FILE);
            viewContent.isSendSuccess = true;
            viewContent.uuid = UUID.randomUUID();
            viewContent.id = getString(jsonObject, ID);
            viewContent.full_name = getString(jsonObject, FULL_NAME);
            viewContent.photo = getString(jsonObject, PHOTO);
            // A row counts as a text message only when CharacterRemark holds a real value;
            // otherwise isTextMsg keeps the ViewContent default.
            if (viewContent.textMsg != null && !viewContent.textMsg.equals("null")) {
                viewContent.isTextMsg = true;
            }
            viewContentList.add(viewContent);
        }
        return viewContentList;
    }

    /**
     * Returns null for a null array and an empty list for an empty one.
     */
    public static List<LiveFragmentAdapter.ViewContent> parseLiveInfo (JSONArray content) throws
            JSONException {
        if (content == null) {
            return null;
        }

        List<LiveFragmentAdapter.ViewContent> viewContentList = new ArrayList<>();
        for (int i = 0; i < content.length(); i++) {
            LiveFragmentAdapter.ViewContent viewContent = new LiveFragmentAdapter.ViewContent();
            // The "streams" value is read as text and parsed again, so it may arrive either as
            // JSON text or as a nested object; getString throws if the key is missing.
            String streams = content.getJSONObject(i).getString(STREAMS);
            JSONObject jsonObject = new JSONObject(streams);

            String ip = SharedPrefsHelper.getPlatformIp(ResourcePlatformApplication.getAppContext
                    (), false);
            // An empty "mov" comes as an array instead of an object
            if (!jsonObject.get(MOV).toString().equals("[]")) {
                String app = jsonObject.getJSONObject(MOV).getJSONObject(STREAM).getString(APP);
                String name = jsonObject.getJSONObject(MOV).getJSONObject(STREAM).getString(NAME);
                String url = "rtmp://%1$s/%2$s/%3$s";
                url = String.format(url, ip, app, name);
                // highStream stays unset for entries whose mov is empty.
                viewContent.highStream = url;
            }

            viewContent.name = content.getJSONObject(i).getString(NAME);
            viewContent.guid = content.getJSONObject(i).getString(GUID);
            // id and pwd are cast, so both must be JSON strings; a number or JSON null here raises
            // ClassCastException.
            viewContent.id = (String) content.getJSONObject(i).get(ID);
            viewContent.password = (String) content.getJSONObject(i).get(PWD);
            if (content.getJSONObject(i).getString(PWD).isEmpty()) {
                Log.i("testlive", "empty");
            } else {
                Log.i("testlive", "not empty");
            }
            // Only the exact value "live" opens the entry; any other status, including a different
            // letter case, leaves isOpen false.
            String liveStatus = content.getJSONObject(i).getString("live_status");
            if (liveStatus != null && liveStatus.equals("live")) {
                viewContent.isOpen = true;
            } else {
                viewContent.isOpen = false;
            }
            viewContentList.add(viewContent);
        }
        return viewContentList;
    }
}
