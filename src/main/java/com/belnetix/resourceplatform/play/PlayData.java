/*
 * Serializable playback description that the host gives to the player and the fragment saves
 * across recreation: a title, a list of chapter entries, and the current state, position and
 * chapter. The fragment checks currentState to ignore seeks while idle, and uses currentChapter as
 * the index into infoList to find a chapter's start time.
 */
package com.belnetix.resourceplatform.play;

import java.io.Serializable;
import java.util.List;

public class PlayData implements Serializable {
    /**
     * Values of currentState that the fragment compares with the player's reported state.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAY = 1;
    public static final int STATE_PAUSE = 2;

    public String name;
    public List<Info> infoList;
    public int currentState;
    public long currentPos;
    public int currentChapter;

    public long deltaTime;

    /**
     * deltaTime is not part of this text.
     */
    @Override
    public String toString() {
        return "PlayData{" +
                "name='" + name + '\'' +
                ", infoList=" + infoList +
                ", currentState=" + currentState +
                ", currentPos=" + currentPos +
                ", currentChapter=" + currentChapter +
                '}';
    }

    public static class Info implements Serializable {
        public String highUrl;
        public String lowUrl;
        /**
         * The fragment multiplies this by 1000 and adds it to the seek bar offset to build the
         * seek target.
         */
        public long stime;
        public long etime;
        public List<Index> indexNameList;
        public long evaluationStime;
        public long evaluationEtime;

        @Override
        public String toString() {
            return "Info{" +
                    "highUrl='" + highUrl + '\'' +
                    ", lowUrl='" + lowUrl + '\'' +
                    ", stime=" + stime +
                    ", etime=" + etime +
                    ", indexNameList=" + indexNameList +
                    ", evaluationStime=" + evaluationStime +
                    ", evaluationEtime=" + evaluationEtime +
                    '}';
        }
    }

    public static class Index implements Serializable {
        public String title;
        public String pos;

        @Override
        public String toString() {
            return "Index{" +
                    "title='" + title + '\'' +
                    ", pos='" + pos + '\'' +
                    '}';
        }
    }
}
