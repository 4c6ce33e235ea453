/*
 * Pages through one cartoon's videos from the API, appending each page to the videos list the
 * detail screen's adapter shows, and announces each page by posting it on the event bus. The last
 * page received is kept in detail. Its has_more flag decides whether load sends another request,
 * and its p value is sent as the page number. When nothing remains, load posts an empty
 * AnimeDetail instead, so listeners can stop waiting.
 */
package com.syridex.anime.loader;

import com.google.gson.reflect.TypeToken;
import com.syridex.anime.bean.AnimeDetail;
import com.syridex.anime.bean.AnimeMenuData;
import com.syridex.rx.EventBus;
import com.syridex.rx.ResponseCallback;
import com.syridex.corenew.base.MainApplication;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class AnimeDetailLoader {

    private com.trello.rxlifecycle2.LifecycleProvider context;

    public AnimeMenuData.CartoonBean cartoon;
    /**
     * The last page received. It is null before the first answer, which makes load ask for page 0.
     */
    public AnimeDetail detail;
    /**
     * Owned here and read by the adapter. Pages are only appended and it is never cleared.
     */
    public List<AnimeDetail.VideoBean> videos;

    public AnimeDetailLoader(com.trello.rxlifecycle2.LifecycleProvider context, AnimeMenuData.CartoonBean cartoon) {
        this.context = context;
        this.cartoon = cartoon;

        videos = new ArrayList<>();
    }

    public HttpRequestBuilder load(boolean loading) {

        // Stays null when no request is made, so callers get null back in that case.
        HttpRequestBuilder requestBuilder = null;

        if (detail == null || detail.isHas_more()) {

            // The p of the previous answer is sent unchanged. If that answer carried p 2, the next
            // request sends "p" = "2".
            int p = detail == null ? 0 : detail.getP();

            requestBuilder = HttpRequestBuilder.create(context, HttpRequestBuilder.TYPE_GET, ApiConfig.API_URL)
                    .setUseCache(false)
                    .setType(new TypeToken<AnimeDetail>() {
                    }.getType())
                    .setParams("action", "cartoon_detail", "id", String.valueOf(cartoon.getId()), "p", String.valueOf(p))
                    .subscribe(new ResponseCallback() {

                        @Override
                        public void onSuccess(Object o) {
                            handleResult((AnimeDetail) o);
                        }

                        public void handleResult(AnimeDetail result) {
                            // super.onSuccess runs before detail and the list change.
                            super.onSuccess(result);
                            detail = result;

                            if (MainApplication.config != null
                                    && MainApplication.config.admain != null
                                    && MainApplication.config.admain.add_item_video) {
                                // When the app config's admain.add_item_video is set, one
                                // TT_VIPKID item is added ahead of each page's videos at the
                                // current end of the list. For example, 10 videos plus a page of 5
                                // gives 16 rows, with the extra item at position 10.
                                videos.add(videos.size(), new AnimeDetail.VideoBean(AnimeDetail.VideoBean.TT_VIPKID));
                            }
                            videos.addAll(result.getVideo());

                            // Posted after the list has grown, so the subscriber's redraw already
                            // sees the new rows.
                            EventBus.getDefault().post(result);
                        }
                    }.setShowLoading(loading));
        } else {
            EventBus.getDefault().post(new AnimeDetail());
        }

        return requestBuilder;
    }

}
