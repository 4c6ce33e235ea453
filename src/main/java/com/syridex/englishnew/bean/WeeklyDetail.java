/*
 * Plain field holder for one weekly report. It has user and avatar ids, the date range and
 * creation time as strings, and integer totals for each activity, such as video, audio and
 * translate times and quiz and book counts.
 */
package com.syridex.englishnew.bean;

import com.syridex.mark.UnMix;

public class WeeklyDetail implements UnMix {
    public int user_id;
    public int avatar_id;
    public String date_begin;
    public String date_end;
    public String ctime;
    public String name;
    public String id;

    //动画
    public int cartoon_video_time;
    //读书
    public int reading_learn_books;
    //开口说
    public int dubbing_dubbing_time;
    public int dubbing_video_time;
    public int diandu_audio_time;
    //翻译
    public int translate_time;
    //课堂
    public int quiz_count;
    //唱歌
    public int song_video_time;
}
