/*
 * Holds one video's numeric id, a type code and three string fields, and lets Android carry it
 * across a Parcel. writeToParcel and the protected Parcel constructor must handle the same fields
 * in the same order, and CREATOR is how the platform rebuilds instances through that constructor.
 */
package com.syridex.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AliyunVideo extends HimiVideo implements Parcelable {

    private int id;

    private int videoType;
    private String video_id;
    private String play_auth;
    private String play;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getPlay_auth() {
        return play_auth;
    }

    public void setPlay_auth(String play_auth) {
        this.play_auth = play_auth;
    }

    public String getPlay() {
        return play;
    }

    public void setPlay(String play) {
        this.play = play;
    }

    public AliyunVideo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format. The Parcel constructor reads id, videoType, video_id,
        // play_auth and play in exactly this sequence, so a new field must go into both methods at
        // the same position.
        dest.writeInt(this.id);
        dest.writeInt(this.videoType);
        dest.writeString(this.video_id);
        dest.writeString(this.play_auth);
        dest.writeString(this.play);
    }

    protected AliyunVideo(Parcel in) {
        this.id = in.readInt();
        this.videoType = in.readInt();
        this.video_id = in.readString();
        this.play_auth = in.readString();
        this.play = in.readString();
    }

    /**
     * Parcelable requires a public static field with exactly this name, which the platform looks
     * up to rebuild single objects and arrays.
     */
    public static final Creator<AliyunVideo> CREATOR = new Creator<AliyunVideo>() {
        @Override
        public AliyunVideo createFromParcel(Parcel source) {
            return new AliyunVideo(source);
        }

        @Override
        public AliyunVideo[] newArray(int size) {
            return new AliyunVideo[size];
        }
    };
}
