/*
 * Shows the VIP purchase screen. loadPrebuyDetail fetches the product list and VIP status from
 * PREBUY_VIP_URL into prebuyDetail, and showProducts builds one tappable row per product. Tapping
 * a row posts a buy request to BUY_VIP_URL and passes the returned orderinfo to
 * WeChatPayHelper.sendPayRequest. The payment outcome comes back as a ValueHolder on EventBus,
 * handled in initData, which reloads the detail so the screen shows the new status. showVipStatus
 * reads productViews, nameView and avatarView, so initViews must assign the two views first, and
 * the row icons only apply once showProducts has filled productViews.
 */
package com.syridex.englishnew.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.syridex.core.analytics.Analytics;
import com.syridex.core.bean.WeChatOrder;
import com.syridex.core.util.WeChatPayHelper;
import com.syridex.corenew.base.BaseActivity;
import com.syridex.corenew.base.LoginCallback;
import com.syridex.corenew.dialog.TipsDialog;
import com.syridex.corenew.holder.ValueHolder;
import com.syridex.corenew.websocket.VipManager;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.HimiApp;
import com.syridex.event.user.UserInfoChangedEvent;
import com.syridex.mark.UnMix;
import com.syridex.rx.EventBus2;
import com.syridex.rx.EventBus;
import com.syridex.rx.ResponseCallback;
import com.syridex.util.DisplayUtils;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;

public class VipBuyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Container whose first and last children stay fixed; product rows are inserted between them
     * and removed from between them.
     */
    private LinearLayout productLayout;
    /**
     * Last result from PREBUY_VIP_URL; null until the first successful load, and replaced on every
     * reload.
     */
    private PrebuyDetail prebuyDetail;
    /**
     * Rows built by showProducts, in the same order as prebuyDetail.products; null before the
     * first load, which is why showVipStatus checks it.
     */
    private TextView[] productViews;
    private TextView nameView;
    private View avatarView;


    @Override
    protected void initEvents() {
        super.initEvents();
        // Because the status bar is transparent, the layout draws under it, and initViews pushes
        // the back and help buttons down by the status bar height.
        StatusBarUtil.setTransparent(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_buy;
    }

    @Override
    protected void initViews() {
        productLayout = findView(R.id.layout_products);
        findView(R.id.btn_back).setOnClickListener(this);
        findView(R.id.btn_wenhao).setOnClickListener(this);

        ImageView backView = findView(R.id.btn_back);
        backView.setOnClickListener(this);
        // The cast requires the button's parent to be a RelativeLayout; any other parent type
        // throws ClassCastException here.
        RelativeLayout.LayoutParams backLp = (RelativeLayout.LayoutParams) backView.getLayoutParams();
        backLp.topMargin = DisplayUtils.getStatusBarHeight();
        backView.setLayoutParams(backLp);

        ImageView wenhaoView = findView(R.id.btn_wenhao);
        wenhaoView.setOnClickListener(this);
        RelativeLayout.LayoutParams wenhaoLp = (RelativeLayout.LayoutParams) wenhaoView.getLayoutParams();
        wenhaoLp.topMargin = DisplayUtils.getStatusBarHeight();
        wenhaoView.setLayoutParams(wenhaoLp);

        nameView = findView(R.id.name);
        avatarView = findView(R.id.avator_guan);

        // The first paint uses VipManager's local state, with no product rows yet; showProducts
        // repaints with the server's vip_type and date after each load.
        showVipStatus(VipManager.canUseVipFeatures(), VipManager.getVipExpiredDate());
    }

    /**
     * Switches the header text, backgrounds, name badge and row icon between the VIP and non-VIP
     * looks. Rows get the icon only if they already exist, so showProducts calls this again
     * after building them.
     */
    private void showVipStatus(boolean vip, String vip_expired_date) {
        if (vip) {
            ((TextView) findView(R.id.info)).setText(vip_expired_date + " 到期");
            avatarView.setVisibility(View.VISIBLE);
            findView(R.id.vip_bg_no).setVisibility(View.GONE);
            findView(R.id.vip_bg_yes).setVisibility(View.VISIBLE);

            // One Drawable instance is shared by every row. Bounds are set by hand because
            // setCompoundDrawables draws with the bounds as given, and unset bounds would draw
            // nothing.
            Drawable drawable = getResources().getDrawable(R.drawable.vip_buy_xu_button);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            if (productViews != null) {
                for (TextView productView : productViews) {
                    productView.setCompoundDrawables(null, null, drawable, null);
                }
            }

            Drawable drawable2 = getResources().getDrawable(R.drawable.vip_badge_yes_42);
            drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
            nameView.setCompoundDrawables(null, null, drawable2, null);
        } else {
            ((TextView) findView(R.id.info)).setText("你还不是vip会员");
            // INVISIBLE rather than GONE, so the avatar keeps its space and the header layout does
            // not shift between the two states.
            avatarView.setVisibility(View.INVISIBLE);
            findView(R.id.vip_bg_no).setVisibility(View.VISIBLE);
            findView(R.id.vip_bg_yes).setVisibility(View.GONE);


            Drawable drawable = getResources().getDrawable(R.drawable.vip_buy_button);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            if (productViews != null) {
                for (TextView productView : productViews) {
                    productView.setCompoundDrawables(null, null, drawable, null);
                }
            }

            Drawable drawable2 = getResources().getDrawable(R.drawable.vip_badge_no_42);
            drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
            nameView.setCompoundDrawables(null, null, drawable2, null);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Events are observed on the main thread because the handler shows a dialog and, through
        // the reload, rebuilds views.
        subscriptions.add(EventBus
                .getDefault()
                .toObservable(ValueHolder.class)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ValueHolder>() {
                    @Override
                    public void accept(ValueHolder holder) throws Exception {
                        String msg = "";
                        // 0 is success and -1 is failure. Any other value, for example 1, falls to
                        // the default branch and counts as a cancel.
                        switch (holder.value) {
                            case 0:// 付款成功
                                Analytics.onEvent(VipBuyActivity.this, "vip_click_buy_ok");
                                msg = "恭喜支付成功！";
                                // On success the detail is also reloaded by the shared step below,
                                // so two detail requests go out in a row.
                                VipBuyActivity.this.loadPrebuyDetail();
                                // Logs in again through HimiApp.instance2 with an empty callback,
                                // so nothing here waits for the login to finish.
                                HimiApp
                                        .instance2
                                        .login(new LoginCallback() {
                                            @Override
                                            public void onComplete() {
                                            }
                                        });
                                break;
                            case -1:// 付款失败
                                Analytics.onEvent(VipBuyActivity.this, "vip_click_buy_fail");
                                msg = "支付异常，请重试";
                                break;
                            default:
                                Analytics.onEvent(VipBuyActivity.this, "vip_click_buy_cancel");
                                msg = "支付取消。";
                                break;
                        }
                        // Every outcome reloads the product detail, posts UserInfoChangedEvent and shows
                        // msg in a tips dialog.
                        VipBuyActivity.this.loadPrebuyDetail();
                        EventBus2.post(new UserInfoChangedEvent());
                        new TipsDialog(VipBuyActivity.this, msg).show();
                    }
                }));
        loadPrebuyDetail();
    }

    /**
     * 获取详情
     */
    private void loadPrebuyDetail() {
        // Fetches the product list and VIP status. The loading indicator is hidden on success, on
        // error and on finish.
        showLoading();
        addRequest(HttpRequestBuilder.createNoContext(HttpRequestBuilder.TYPE_GET, ApiConfig.PREBUY_VIP_URL)
                .setAsync(false)
                .setType(new com.google.gson.reflect.TypeToken<PrebuyDetail>() {
                }.getType())
                .subscribe(new ResponseCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        onResult((PrebuyDetail) object);
                    }

                    // Not an override; it is reached only from onSuccess through a cast, so a
                    // response of another type throws ClassCastException there.
                    public void onResult(PrebuyDetail result) {
                        prebuyDetail = result;
                        // showProducts touches views, so it is posted with runOnUiThread instead
                        // of running on the callback's thread.
                        VipBuyActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProducts();
                                hideLoading();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoading();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }
                }));
    }

    private void showProducts() {
        // A null result leaves the existing rows and status unchanged.
        if (prebuyDetail != null) {
            // 移除之前的商品
            while (productLayout.getChildCount() > 2) {
                productLayout.removeViewAt(1);
            }

            productViews = new TextView[prebuyDetail.products.size()];
            for (int i = 0; i < prebuyDetail.products.size(); i++) {
                final Product product = prebuyDetail.products.get(i);
                TextView productView = new TextView(VipBuyActivity.this);
                // Each row is 58dp tall with a 2dp gap above it, converted to pixels for the
                // current density.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(58));
                lp.topMargin = DisplayUtils.dpToPx(2);
                productView.setLayoutParams(lp);
                productView.setBackgroundColor(0xFFFFFFFF);
                productView.setGravity(Gravity.CENTER_VERTICAL);
                productView.setPadding(DisplayUtils.dpToPx(15), 0, DisplayUtils.dpToPx(23), 0);
                // The product name is HTML, and LinkMovementMethod makes any links in it respond
                // to taps.
                productView.setText(Html.fromHtml(product.name));
                productView.setTextColor(0xFF000000);
                productView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                productView.setMovementMethod(LinkMovementMethod.getInstance());
                // The product id is stored as a boxed Integer and read back in the click listener
                // as the product_id sent to the server.
                productView.setTag(product.id);
                productView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        // The analytics params use the captured product, while the request below
                        // uses the id read from the view's tag; both come from the same product.
                        params.put("product_id", String.valueOf(product.id));
                        params.put("product_name", String.valueOf(product.name));
                        Analytics.onEvent(VipBuyActivity.this, "vip_click_buy", params);
                        final int id = (Integer) v.getTag();
                        showLoading();
                        addRequest(HttpRequestBuilder.createNoContext(HttpRequestBuilder.TYPE_POST, ApiConfig.BUY_VIP_URL)
                                .setAsync(false)
                                .setType(new com.google.gson.reflect.TypeToken<WeChatOrder>() {
                                }.getType())
                                .setParams(new String[]{"appid", HimiApp.appId})
                                .setParams(new String[]{"product_id", String.valueOf(id)})
                                .setParams(new String[]{"pay_type", String.valueOf(3)})
                                .subscribe(new ResponseCallback() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        onResult((WeChatOrder) object);
                                    }

                                    public void onResult(WeChatOrder response) {
                                        // Starts the payment; its result arrives later as a
                                        // ValueHolder event handled in initData, not in this
                                        // callback.
                                        WeChatPayHelper.sendPayRequest(response.orderinfo);
                                        hideLoading();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        hideLoading();
                                    }

                                    @Override
                                    public void onFinish() {
                                        super.onFinish();
                                        hideLoading();
                                    }
                                }));
                    }
                });
                productViews[i] = productView;
                // Inserting at i + 1 places the rows after the fixed first child and keeps them in
                // product order.
                productLayout.addView(productViews[i], i + 1);
            }
            // Only vip_type == 1 counts as VIP. Calling this now lets it set the row icons, since
            // productViews is filled at this point.
            showVipStatus(prebuyDetail.vip_type == 1, prebuyDetail.vip_expired_date);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button, like iv_back and btn_vip, only cancels pending requests. initViews
            // registers only btn_back and btn_wenhao on this screen.
            case R.id.btn_back:
                cancelRequests();
                break;
            case R.id.iv_back:
                cancelRequests();
                break;
            case R.id.btn_vip:
                cancelRequests();
                break;
            case R.id.btn_wenhao:
                Analytics.onEvent(this, "vip_click_wenhao");
                startActivity(new Intent(this, VipIntroduceActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * 下单详情
     */
    public final class PrebuyDetail implements UnMix {
        public int avatar_id;
        public List<Product> products;
        public String vip_expired_date;
        public int vip_type;
        public String name;
        public int user_id;
    }

    /**
     * One purchasable package. id becomes the row tag and product_id, and name is rendered as
     * HTML; recommend and tips are not read on this screen.
     */
    public final class Product implements UnMix {
        public int id;
        // 套餐名称（HTML）
        public String name;
        // 是否推荐
        public boolean recommend;
        public String tips;
    }

}
