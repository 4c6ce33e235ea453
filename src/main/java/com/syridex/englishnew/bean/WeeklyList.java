/*
 * Holds a list of messages together with an offset and a has_more flag. Each message carries a
 * Param whose only field is week_begin.
 */
package com.syridex.englishnew.bean;

import com.syridex.mark.UnMix;

import java.util.List;

public class WeeklyList implements UnMix {

    public List<Message> messages;
    public int offset;
    public boolean has_more;

    public static class Message implements UnMix {
        public int type;
        public int id;
        public String title;
        public boolean read;
        public String ctime;
        public Param params;

        public static class Param implements UnMix {
            public String week_begin;
        }
    }
}
