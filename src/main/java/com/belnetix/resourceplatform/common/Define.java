/*
 * Holds app-wide constants: a platform type value, local storage path names, the server-relative
 * paths of the HTTP API endpoints, and integer role codes. Every field is a compile-time constant,
 * so Java inlines the values into the classes that read them, and changing one means recompiling
 * those callers.
 */
package com.belnetix.resourceplatform.common;

public class Define {

    public static final int PLATFORM_TYPE           =   0;

    /**
     * This name has no leading or trailing slash, while PATH_APP_TMP_RECORD starts with one, so
     * root + record gives "resourceplatform/tmp/record" without a doubled separator.
     */
    public static final String PATH_APP_ROOT                    =   "resourceplatform";
    public static final String PATH_APP_TMP_RECORD              =   "/tmp/record";

    /**
     * Every endpoint path is server-relative, so a scheme and host must go in front before it is
     * requested. URL paths are case-sensitive, and segments such as "Plan/Plan" and
     * "Maintain/Maintain" keep mixed case, so copy them exactly.
     */
    public static final String PATH_LOGIN                       =   "/lrvp/api/public/user/user/login";
    public static final String PATH_COURSE_TIME                 =   "/lrvp/api/public/Plan/Plan/index";
    public static final String PATH_SYNC_CLASSROOM_LIST         =   "/lrvp/api/public/syn/syn/index";
    public static final String PATH_SYNC_CLASSROOM_INFO         =   "/lrvp/api/public/syn/syn/seeSynID";
    public static final String PATH_COURSE_INFO                 =   "/lrvp/api/public/Plan/Plan/seekPlan";
    public static final String PATH_SCHOOL_LIST                 =   "/lrvp/api/public/system/index/getSchools";
    public static final String PATH_NOTIFY_LIST                 =   "/lrvp/api/public/news/news/index";
    public static final String PATH_LIVE_LIST                   =   "/lrvp/api/public/live/live/getList";                           //直播列表；
    public static final String PATH_CLASS_REMINDER_STATE_GET    =   "/lrvp/api/public/Plan/Plan/RemindSchooltime";      //课程提醒状态获取
    public static final String PATH_CLASS_REMINDER_STATE_SET    =   "/lrvp/api/public/Plan/Plan/updataRemind";          //课程提醒状态设置

    /**
     * The fault list and the fault info, submit, complete and confirm paths all sit under the same
     * Maintain/Maintain segment and differ only in the final method name.
     */
    public static final String PATH_FAULT_LIST                  =   "/lrvp/api/public/Maintain/Maintain/index";

    /**
     * The three addSeektime paths differ only in their module segment (video, course,
     * micro/knowledge), and each has its own info path beside it, so choose the pair that matches
     * the content type.
     */
    public static final String PATH_ADD_SEEKTIME                =   "/lrvp/api/public/video/video/addSeektime";
    public static final String PATH_GET_VIDEO_INFO              =   "/lrvp/api/public/video/video/getVideoInfo";
    public static final String PATH_EVALUATION_INFO             =   "/lrvp/api/public/evaluate/evaluate/getevaluateinfo";
    public static final String PATH_ADD_COURSE_SEEKTIME         =   "/lrvp/api/public/course/course/addSeektime";
    public static final String PATH_GET_COURSE_INFO             =   "/lrvp/api/public/course/course/getCourseInfo";
    public static final String PATH_ADD_WEIKE_SEEKTIME          =   "/lrvp/api/public/micro/knowledge/addSeektime";
    public static final String PATH_GET_WEIKE_INFO              =   "/lrvp/api/public/micro/knowledge/getKnowledgeInfo";

    public static final String PATH_FAULT_INFO                  =   "/lrvp/api/public/Maintain/Maintain/seeMaintain";
    public static final String PATH_FAULT_REPAIR_SUBMIT         =   "/lrvp/api/public/Maintain/Maintain/addMaintain";
    public static final String PATH_FAULT_REPAIR_COMPLETE       =   "/lrvp/api/public/Maintain/Maintain/updataMaintain";
    public static final String PATH_FAULT_REPAIR_CONFIRM        =   "/lrvp/api/public/Maintain/Maintain/achieveMaintain";
    /**
     * All evaluation endpoints share the evaluate/evaluate segment, so a change to that server
     * module affects every path in this group.
     */
    public static final String PATH_EVALUATION_LIST             =   "/lrvp/api/public/evaluate/evaluate/getList";
    public static final String PATH_EVALUATION_VERIFYCODE       =   "/lrvp/api/public/evaluate/evaluate/verifyCode";
    public static final String PATH_EVALUATION_PERFECT_USER_INFO    =   "/lrvp/api/public/evaluate/evaluate/perfectUserInfo";
    public static final String PATH_EVALUATION_UPLOAD_AUDIO     =   "/lrvp/api/public/evaluate/evaluate/uploadAudio";
    public static final String PATH_EVALUATION_REPLAY           =   "/lrvp/api/public/evaluate/evaluate/replay";
    public static final String PATH_EVALUATION_GRADE            =   "/lrvp/api/public/evaluate/evaluate/grade";
    public static final String PATH_EVALUATION_GAUGE            =   "/lrvp/api/public/evaluate/evaluate/getGaugeinfo";
    public static final String PATH_EVALUATION_GET_MICRO_POINT_LIST = "/lrvp/api/public/evaluate/evaluate/getMicroPointList";
    public static final String PATH_EVALUATION_GET_MICRO_POINT_INFO = "/lrvp/api/public/evaluate/evaluate/getMicroPointInfo";
    public static final String PATH_EVALUATION_GET_USER_MICRO_POINT_LIST = "/lrvp/api/public/evaluate/evaluate/getUserMicroPointList";
    public static final String PATH_EVALUATION_GET_RECORDLIST   =   "/lrvp/api/public/evaluate/evaluate/getRecordList";
    public static final String PATH_EVALUATION_ADD_PACKET       =   "/lrvp/api/public/evaluate/evaluate/saveMicroteachingInfo";
    public static final String PATH_EVALUATION_DEL_PACKET       =   "/lrvp/api/public/evaluate/evaluate/delMicroteachingInfo";
    public static final String PATH_EVALUATION_GET_REPLAY_GAUGE_INFO    =   "/lrvp/api/public/evaluate/evaluate/replayGaugeinfo";

    /**
     * Common prefix of every endpoint path above, ending in a slash; appending
     * "evaluate/evaluate/grade" to it gives the same string as PATH_EVALUATION_GRADE.
     */
    public static final String API_APP_PATH                     =   "/lrvp/api/public/";

    /**
     * The role codes are 0, 1, 3 and 4, and no constant here has the value 2, so code that maps a
     * role to an array index cannot assume a dense range.
     */
    public static final int ROLE_INSTRUCTOR         =   0;//指导老师
    public static final int ROLE_MANAGER            =   1;//评价管理员
    public static final int ROLE_TEACHER            =   3;//授课老师
    public static final int ROLE_MAINTENANCE        =   4;//维护人员

}
