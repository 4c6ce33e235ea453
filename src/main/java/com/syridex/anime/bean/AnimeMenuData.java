package com.syridex.anime.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.syridex.mark.UnMix;

import java.util.List;

/**
 * One page of the cartoon list. p is the cursor to send for the next page (a page with the p
 * already shown replaces it); an AnimeMenuData without cartoons marks the end.
 */
public class AnimeMenuData implements UnMix {

    private int p;
    private boolean has_more;
    private List<CartoonBean> cartoons;

    public int getP() {
        return p;
    }

    public boolean isHas_more() {
        return has_more;
    }

    public List<CartoonBean> getCartoons() {
        return cartoons;
    }

    public boolean isEmpty() {
        return cartoons == null || cartoons.isEmpty();
    }

    /** A cartoon series: its id, name, cover and number of episodes. */
    public static class CartoonBean implements UnMix, Parcelable {
        private int id;
        private String name;
        private String pic;
        private int video_count;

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

        public CartoonBean() {
        }

        protected CartoonBean(Parcel in) {
            id = in.readInt();
            name = in.readString();
            pic = in.readString();
            video_count = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(pic);
            dest.writeInt(video_count);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CartoonBean> CREATOR = new Creator<CartoonBean>() {
            @Override
            public CartoonBean createFromParcel(Parcel in) {
                return new CartoonBean(in);
            }

            @Override
            public CartoonBean[] newArray(int size) {
                return new CartoonBean[size];
            }
        };
    }
}
