package com.syridex.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.syridex.mark.UnMix;

import java.util.List;

/**
 * A book as the server sends it, with the sentences of its pages to read aloud.
 */
public class RawBook implements UnMix {

    /** The book's text (DecodeBook JSON), encrypted with the nonce: see BookDecryptor. */
    public String book_encoded;
    public String nonce;
    public String background_img;
    public List<QuizData> quiz_data;

    /**
     * One page's sentences and the audio they are cut from.
     */
    public static class QuizData implements UnMix, Parcelable {
        public int page_num;
        public String audio_url;
        public String file_md5;
        public List<PageQuiz> page_quiz;

        public QuizData() {
        }

        public static class PageQuiz implements UnMix {
            public int id;
            public String en;
            public String cn;
            public int score;
            public Audio audio;

            /** The sentence's slice of the page audio, in ms. */
            public static class Audio implements UnMix {
                public int begin;
                public int end;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(new Gson().toJson(this));
        }

        public static final Creator<QuizData> CREATOR = new Creator<QuizData>() {
            @Override
            public QuizData createFromParcel(Parcel source) {
                return new Gson().fromJson(source.readString(), QuizData.class);
            }

            @Override
            public QuizData[] newArray(int size) {
                return new QuizData[size];
            }
        };
    }
}
