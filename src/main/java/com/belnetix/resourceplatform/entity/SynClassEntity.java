/*
 * Describes one synchronized class as parsed data: its name, speaker, main classroom, the
 * interactive classrooms and a play address. Getters hand back the stored values, the list
 * included, without copying.
 */
package com.belnetix.resourceplatform.entity;

import java.util.List;

public class SynClassEntity {

    /**
     * 同步课堂名称
     */
    private String name;
    /**
     * 主讲人
     */
    private String speaker;
    /**
     * 主讲教室
     */
    private String mainClass;
    /**
     * 互动教室
     */
    private List<String> interactiveClass;
    /**
     * 播放地址
     */
    private String playUrl;

    public String getName() {
        return name;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getMainClass() {
        return mainClass;
    }

    public List<String> getInteractiveClass() {
        return interactiveClass;
    }

    public String getPlayUrl() {
        return playUrl;
    }
}
