/*
 * Pages a song's videos from the API into the public videos list that the detail screen's adapter
 * reads. Each loadDetail call either builds a GET request for the next page, or returns null after
 * posting an empty SongDetail once the last response said there are no more pages. A successful
 * response replaces detail, appends its videos to the accumulated list and posts the response on
 * the EventBus, where the screen's subscriber redraws.
 */
package com.syridex.songs.data;

import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.syridex.corenew.base.MainApplication;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.rx.EventBus;
import com.syridex.rx.ResponseCallback;
import com.syridex.songs.bean.SongDetail;
import com.syridex.songs.bean.SongMenuData;

import java.util.ArrayList;
import java.util.List;

public class SongDetailLoader {

    private LifecycleProvider context;

    public SongMenuData.SongsBean song;

    /**
     * Latest response: its p value becomes the page of the next request and its has_more flag
     * stops further requests.
     */
    public SongDetail detail;

    public List<SongDetail.VideoBean> videos;

    public SongDetailLoader(LifecycleProvider context, SongMenuData.SongsBean song) {
        this.context = context;
        this.song = song;
        videos = new ArrayList<SongDetail.VideoBean>();
    }

    public HttpRequestBuilder loadDetail(boolean loading) {
        if (null != detail && !detail.isHas_more()) {
            EventBus.getInstance().post(new SongDetail());
            return null;
        }
        // The first call sends p=0; later calls send the p the previous response carried, so a
        // response with p=2 makes the next pull-up request p=2.
        int page = null == detail ? 0 : detail.getP();
        return HttpRequestBuilder.create(context, HttpRequestBuilder.TYPE_GET, ApiConfig.API_URL)
                .setUseCache(false)
                .setType(new TypeToken<SongDetail>() {
                }.getType())
                .setParams(
                        "action", "song_detail",
                        "id", String.valueOf(song.getId()),
                        "p", String.valueOf(page)
                )
                .subscribe(new ResponseCallback<SongDetail>() {
                    @Override
                    public void onSuccess(SongDetail result) {
                        handleDetail(result);
                    }

                    public void handleDetail(SongDetail detail) {
                        super.onSuccess(detail);
                        SongDetailLoader.this.detail = detail;
                        // When every link of the config chain is present and the flag is set, a
                        // TT_VIPKID VideoBean is appended ahead of each page's videos, so each
                        // loaded page adds one such item.
                        if (null != MainApplication.config && null != MainApplication.config.admain && MainApplication.config.admain.add_item_video) {
                            videos.add(videos.size(), new SongDetail.VideoBean(SongDetail.VideoBean.TT_VIPKID));
                        }
                        videos.addAll(detail.getVideo());
                        EventBus.getInstance().post(detail);
                    }
                }.setShowLoading(loading));
    }
}
