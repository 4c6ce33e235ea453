package com.syridex.songs.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.syridex.mark.UnMix;

import java.util.List;

/**
 * One page of the song list. p is the cursor to send for the next page (a page with the p already
 * shown replaces it); a SongMenuData without songs marks the end.
 */
public class SongMenuData implements UnMix {

    private int p;
    private boolean has_more;
    private List<SongsBean> songs;

    public int getP() {
        return p;
    }

    public boolean isHas_more() {
        return has_more;
    }

    public List<SongsBean> getSongs() {
        return songs;
    }

    public boolean isEmpty() {
        return songs == null || songs.isEmpty();
    }

    /** A song group: its id, name, cover, number of videos, and the page of its one video. */
    public static class SongsBean implements UnMix, Parcelable {
        private int id;
        private String name;
        private String pic;
        private int video_count;
        private String play_url;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }

        public int getVideo_count() {
            return video_count;
        }

        public String getPlay_url() {
            return play_url;
        }

        public SongsBean() {
        }

        protected SongsBean(Parcel in) {
            id = in.readInt();
            name = in.readString();
            pic = in.readString();
            video_count = in.readInt();
            play_url = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(pic);
            dest.writeInt(video_count);
            dest.writeString(play_url);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<SongsBean> CREATOR = new Creator<SongsBean>() {
            @Override
            public SongsBean createFromParcel(Parcel in) {
                return new SongsBean(in);
            }

            @Override
            public SongsBean[] newArray(int size) {
                return new SongsBean[size];
            }
        };
    }
}
