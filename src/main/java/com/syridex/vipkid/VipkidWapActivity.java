/*
 * Shows an intermediate promotion page whose image and button text come from admain in the core
 * app config. onCreate reads the intent's url, routes the back button, button and image to
 * onClick, and fills the views. The back button just finishes. The image or button finishes, logs
 * the vipkid_click_get analytics event and starts VipkidWapFinalActivity with the same url.
 */
package com.syridex.vipkid;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.core.CoreApplication;
import com.syridex.core.CoreResources;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.analytics.Analytics;

public class VipkidWapActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept only to be passed on to the final page.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = this.getIntent().getStringExtra("url");

        setContentView(CoreResources.layout.vipkid_activity_layout);

        findViewById(CoreResources.id.iv_back).setOnClickListener(this);
        findViewById(CoreResources.id.get_vipkid).setOnClickListener(this);
        findViewById(CoreResources.id.vipkid_middle).setOnClickListener(this);

        // Set before any user action, so the starter receives 200 however this screen is left.
        setResult(200);

        ((ImageView) findViewById(CoreResources.id.vipkid_middle)).setImageResource(CoreResources.drawable.vipkid_middle);

        // An empty middle_url keeps the bundled drawable. Otherwise the view is cast to
        // SimpleDraweeView to load the remote image, so the layout's vipkid_middle must be that
        // type.
        if (TextUtils.isEmpty(CoreApplication.config.admain.middle_url)) {
            ((ImageView) findViewById(CoreResources.id.vipkid_middle)).setImageResource(CoreResources.drawable.vipkid_middle);
        } else {
            ((SimpleDraweeView) findViewById(CoreResources.id.vipkid_middle)).setImageURI(CoreApplication.config.admain.middle_url);
        }

        // middle_bt is parsed as HTML for the button text; with none configured the button is set
        // GONE rather than shown empty.
        if (!TextUtils.isEmpty(CoreApplication.config.admain.middle_bt)) {
            ((TextView) findView(CoreResources.id.get_vipkid)).setText(Html.fromHtml(CoreApplication.config.admain.middle_bt));
        } else {
            findView(CoreResources.id.get_vipkid).setVisibility(View.GONE);
        }
    }


    /**
     * Answers false to the base activity's slide-back hook for this screen.
     */
    @Override
    protected boolean isSlideBackEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == CoreResources.id.iv_back) {
            finish();
        } else if (id == CoreResources.id.get_vipkid || id == CoreResources.id.vipkid_middle) {
            // Finishing first takes this page off the back stack, so backing out of the final page
            // does not return here.
            this.finish();
            Intent intent = new Intent(this, VipkidWapFinalActivity.class);
            intent.putExtra("url", url);
            Analytics.onEvent(VipkidWapActivity.this, "vipkid_click_get");
            startActivity(intent);
        }
    }
}
