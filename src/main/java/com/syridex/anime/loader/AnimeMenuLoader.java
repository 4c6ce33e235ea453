/*
 * Pages through the cartoon list, keeping entries in the cartoons list the menu adapter reads and
 * posting each applied page on the event bus. For the first page it applies data parsed from a
 * bundled asset at once, then requests page 0 from the API without a dialog. applyMenuData
 * replaces the list when new data has the same page number as the last. Once has_more is false,
 * load posts an empty AnimeMenuData instead.
 */
package com.syridex.anime.loader;

import com.google.gson.reflect.TypeToken;
import com.syridex.anime.bean.AnimeMenuData;
import com.syridex.rx.EventBus;
import com.syridex.rx.ResponseCallback;
import com.syridex.core.util.AssetJsonUtils;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class AnimeMenuLoader {

    private com.trello.rxlifecycle2.LifecycleProvider context;

    public AnimeMenuData menuData;
    public List<AnimeMenuData.CartoonBean> cartoons;

    public AnimeMenuLoader(com.trello.rxlifecycle2.LifecycleProvider context) {
        this.context = context;

        cartoons = new ArrayList<>();
    }

    public HttpRequestBuilder load(boolean loading) {
        HttpRequestBuilder requestBuilder = null;
        if (menuData == null || menuData.isHas_more()) {
            // The page number sent is the p of the last data applied, whether it came from the
            // asset or the server, or 0 before any.
            int p = menuData == null ? 0 : menuData.getP();

            //首页先显示本地数据
            if (p == 0) {
                // The asset copy is applied at once so the list has content before the network
                // answers.
                AnimeMenuData data = AssetJsonUtils.parseJson("interface/data_cartoons_list.txt", AnimeMenuData.class);
                applyMenuData(data);
                // The dialog is turned off because local data is already on screen.
                loading = false;
            }

            requestBuilder = HttpRequestBuilder.create(context, HttpRequestBuilder.TYPE_GET, ApiConfig.API_URL)
                    .setUseCache(false)
                    .setType(new TypeToken<AnimeMenuData>() {
                    }.getType())
                    .setParams("action", "cartoon_list", "p", String.valueOf(p))
                    .subscribe(new ResponseCallback() {

                        @Override
                        public void onSuccess(Object o) {
                            handleResult((AnimeMenuData) o);
                        }

                        public void handleResult(AnimeMenuData result) {
                            super.onSuccess(result);
                            applyMenuData(result);
                        }
                    }.setShowLoading(loading));
        } else EventBus.getDefault().post(new AnimeMenuData());
        return requestBuilder;
    }

    private void applyMenuData(AnimeMenuData data) {
        // Null data, such as a failed asset parse, is skipped: menuData and the list stay as they
        // were and nothing is posted.
        if (data == null) return;

        //同一页数据则替换
        if (menuData != null && menuData.getP() == data.getP()) {
            cartoons.clear();
        }
        menuData = data;
        cartoons.addAll(data.getCartoons());
        // Posted after the list changes, so the subscriber's delayed redraw sees the new entries.
        EventBus.getDefault().post(data);
    }
}
