/*
 * Shows one decrypted book page: its picture goes into an image view, and the texts of all its
 * sections go into one text view. The constructor inflates the layout into this frame, and setPage
 * needs that done first because it finds both views by id.
 */
package com.syridex.picbook.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syridex.core.util.ImageLoader;
import com.syridex.picbook.bean.DecodeBook;
import com.syridex.picbooknew.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a picture book: its picture with its sentences under it.
 */
public class PageView extends FrameLayout {

    public PageView(Context context) {
        super(context);
        inflate(context, R.layout.pb_page_view, this);
    }

    public void setPage(DecodeBook.Page page) {
        ImageLoader.display(page.page_img, (ImageView) findViewById(R.id.iv_page));
        List<String> lines = new ArrayList<>();
        // Texts keep their section order, one per line, e.g. sections "Hi" and "Bye" show as two
        // lines.
        for (DecodeBook.Section section : page.sections) {
            lines.add(section.section_text);
        }
        ((TextView) findViewById(R.id.tv_page_text)).setText(TextUtils.join("\n", lines));
    }
}
