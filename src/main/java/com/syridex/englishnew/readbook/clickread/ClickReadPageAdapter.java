/*
 * Supplies one zoomable page view per book page to a ViewPager and keeps a PageHolder for each
 * page currently instantiated. Holders are added when a page is created and removed when it is
 * destroyed. As a result, the public methods that look up a page by index act only on live pages
 * and silently skip the rest.
 */
package com.syridex.englishnew.readbook.clickread;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.syridex.corenew.base.MainApplication;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.readbook.bean.BookData;

import java.util.ArrayList;
import java.util.List;

public class ClickReadPageAdapter extends PagerAdapter {

    /**
     * Links a page index to its inflated root and its book view. The root is what instantiateItem
     * returns, so destroyItem finds the holder by comparing against it.
     */
    private static final class PageHolder {
        public int pageIndex;
        public ViewGroup container;
        public ClickReadBookView bookView;


        public PageHolder(int pageIndex, ViewGroup container, ClickReadBookView bookView) {
            this.pageIndex = pageIndex;
            this.container = container;
            this.bookView = bookView;
        }
    }

    private List<BookData.BookPage> pages;
    private List<PageHolder> holders;

    public ClickReadPageAdapter(List<BookData.BookPage> pages) {
        this.pages = pages;
        holders = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated root view itself as the page key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        for (PageHolder holder : holders) {
            if (holder.container == object) {
                // 清理引用
                holder.bookView.clearRects();
                holders.remove(holder);
                container.removeView(holder.container);
                break;
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BookData.BookPage page = pages.get(position);
        ViewGroup view = (ViewGroup) LayoutInflater.from(MainApplication.context).inflate(R.layout.list_clickbook_page, container, false);
        ClickReadBookView zoomView = (ClickReadBookView) view.findViewById(R.id.zoomableView);
        // Long press is turned off, and the page is shown from its local image path. position
        // serves as the page index both for the view and for the holder.
        zoomView.setIsLongpressEnabled(false);
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(page.page_local_path)
                .build();
        zoomView.setController(controller);
        zoomView.setPageData(position, page.track_info);
        container.addView(view);
        holders.add(new PageHolder(position, view, zoomView));
        return view;
    }


    public void reloadPageImage(int index) {
        // Only a page that is currently instantiated gets a fresh controller; any other page
        // builds one from the path when it is next created.
        if (holders != null) {
            for (PageHolder holder : holders) {
                if (holder.pageIndex == index) {
                    BookData.BookPage page = pages.get(index);
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(page.page_local_path)
                            .build();
                    holder.bookView.setController(controller);
                    break;
                }
            }
        }
    }

    public void clearOtherSelections(int exclude) {
        if (holders != null) {
            for (PageHolder holder : holders) {
                // Resets every live page except exclude, stopping any highlight move without its
                // end event.
                if (holder.pageIndex != exclude) {
                    holder.bookView.resetSelection();
                }
            }
        }
    }

    public void clearPageHighlight(int pageIndex) {
        if (holders != null) {
            for (PageHolder holder : holders) {
                if (holder.pageIndex == pageIndex) {
                    holder.bookView.clearHighlight();
                    break;
                }
            }
        }
    }

    public void selectTrackOnPage(int pageIndex, final int index) {
        if (holders != null) {
            for (PageHolder holder : holders) {
                if (holder.pageIndex == pageIndex) {
                    // Type 2 makes the view post a Point rather than an IntPair when the highlight
                    // lands.
                    holder.bookView.selectTrack(index, 2);
                    break;
                }
            }
        }
    }
}
