/*
 * Holds one recently used emoticon's text, last-use time and use count for the persisted recent
 * list. recordUseOfEmoticon stamps the current time and adds one to the count, and getComparator
 * orders records by use count, highest first.
 */
package com.si.sk.ime.server.emoticons;

import android.text.format.Time;

import java.util.Comparator;

class RecentEmoticon {
    private String emoticon;
    private Time lastUsed;
    private int useCount;

    RecentEmoticon() {
        emoticon = "";
        // A new record starts with count 0 and the current time; callers then call
        // recordUseOfEmoticon, which makes the count 1.
        lastUsed = new Time();
        lastUsed.setToNow();
        useCount = 0;
    }

    void setEmoticon(String emoticonVal) {
        emoticon = emoticonVal;
    }

    void setTimeLastUsed(Time timeLastUsed) {
        lastUsed = timeLastUsed;
    }

    void setUseCount(int useCountVal) {
        useCount = useCountVal;
    }

    String getEmoticon() {
        return emoticon;
    }

    Time getTimeLastUsed() {
        return lastUsed;
    }

    int getUseCount() {
        return useCount;
    }

    void recordUseOfEmoticon() {
        lastUsed.setToNow();
        useCount++;
    }

    static Comparator<RecentEmoticon> getComparator() {
        Comparator<RecentEmoticon> cmp = new Comparator<RecentEmoticon>() {
            @Override
            public int compare(RecentEmoticon lhs, RecentEmoticon rhs) {
                // Returns a positive value when rhs has the larger count, so higher counts sort
                // first.
                return rhs.useCount - lhs.useCount;
            }

        };
        return cmp;
    }

}
