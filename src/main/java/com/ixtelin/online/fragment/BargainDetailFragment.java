/*
 * Shows a single bargain goods item. Each time the page becomes visible it requests the goods cut
 * list under request code 4153. It then takes the first result and fills the price, count, name,
 * countdown, picture and an HTML detail WebView from it. The bound goods is kept in a field, so
 * later visibility changes send no request once a result has been bound. Loading dialogs are shown
 * and dismissed on the host BargainListActivity, which initArguments captures during onCreate.
 */
package com.ixtelin.online.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e.a.b.c_2;
import com.e.a.b.d_2;
import com.ixtelin.online.BargainListActivity;
import com.ixtelin.online.R;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.util.MobileUtil;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.online.widget.TimerView;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.ResultListBean;

import java.util.List;

/**
 * 砍价界面
 */
public class BargainDetailFragment extends BaseFragment2 implements View.OnClickListener {
    private boolean needsLoad = true;

    private LinearLayout layoutGroup;

    private LinearLayout priceLayout;
    private TextView currentPrice;
    private TextView priceTag;
    private TextView unitLabel;
    private TextView oldPrice;
    private TextView leftCount;
    private TextView countType;
    private TextView goodsName;

    private TextView shareButton;
    private TimerView timeLeft;
    private ImageView picture;
    private TextView emptyTip;
    private WebView detailView;

    /**
     * Package-visible so DetailWebViewClient can read it; also used here for the loading dialog,
     * strings, toasts, image URLs and the share dialog, so every path that uses it must run after
     * initArguments.
     */
    BargainListActivity bargainListActivity;
    /**
     * Built once in createView from ImageOptionsFactory and passed along with the picture view in
     * bindGoods.
     */
    private c_2 imageOptions;

    /**
     * The client reaches back into this fragment for bargainListActivity, so initArguments must have set
     * bargainListActivity before any page finishes loading.
     */
    private WebViewClient webClient = new DetailWebViewClient(this);
    /**
     * Stays null until a reply to request 4153 holds at least one item; once it is set,
     * requestGoods sends nothing more.
     */
    private GuideGoods goods = null;// 当期参与砍价的商品

    private int position = 0;

    public static BargainDetailFragment newInstance() {
        return new BargainDetailFragment();
    }

    /**
     * Returning null makes BaseFragment2 log under its default tag "BaseFragment".
     */
    @Override
    protected String getTagName() {
        return null;
    }

    @Override
    protected void initArguments(Bundle arguments) {

        // The cast assumes the host activity is a BargainListActivity. Any other host throws
        // ClassCastException here, in onCreate.
        bargainListActivity = (BargainListActivity) getActivity();

    }

    /**
     * A load is attempted each time the page turns visible; requestGoods returns at once if goods
     * is already bound.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            requestGoods();
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; BaseFragment2 keeps this view and detaches it from any
        // previous parent when onCreateView runs again.
        View rootView = inflater.inflate(R.layout.fragment_bargain_next, null);
        imageOptions = ImageOptionsFactory.create(R.drawable.none);

        // Must run before showContent is used, because setContentVisibility only acts on the
        // layout_content view found here.
        initLoadingLayout(rootView);
        priceLayout = (LinearLayout) rootView.findViewById(R.id.llay_price);
        currentPrice = (TextView) rootView.findViewById(R.id.tv_trailer_current_price);
        emptyTip = (TextView) rootView.findViewById(R.id.tv_empty_tip_content);
        emptyTip.setOnClickListener(this);
        oldPrice = (TextView) rootView.findViewById(R.id.tv_trailer_old_price);
        oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        leftCount = (TextView) rootView.findViewById(R.id.tv_left_count);
        countType = (TextView) rootView.findViewById(R.id.tv_count_type);
        shareButton = (TextView) rootView.findViewById(R.id.tv_share_btn);
        goodsName = (TextView) rootView.findViewById(R.id.goods_name);
        shareButton.setOnClickListener(this);
        timeLeft = (TimerView) rootView.findViewById(R.id.tv_time_left);
        picture = (ImageView) rootView.findViewById(R.id.iv_bargain_pic);
        detailView = (WebView) rootView.findViewById(R.id.wv_goods_detail);
        WebSettings set = detailView.getSettings();
        set.setBuiltInZoomControls(false);
        // JavaScript is enabled so scripts inside the goods HTML content run.
        set.setJavaScriptEnabled(true);
        // Every link navigation in the detail HTML goes through DetailWebViewClient, which also
        // dismisses the loading dialog.
        detailView.setWebViewClient(webClient);

        return rootView;

    }

    /**
     * Shows the activity's loading dialog before sending; onSuccess dismisses it, or the base
     * failure path does. Code 4153 is what onSuccess matches on; 2 is passed to getGoodsCutList as
     * is.
     */
    private void requestGoods() {
        if (goods == null) {
            bargainListActivity.showLoadingDialog(null);
            // Hides the empty tip while a load is in flight; a tap on it is what retries after an
            // empty reply.
            setEmptyTipVisibility(View.GONE);
            HttpUtilsHelp httpUtilsHelp = new HttpUtilsHelp(bargainListActivity);
            httpUtilsHelp.getGoodsCutList(2, new HttpCallback(4153));
            MobileUtil mobileUtil = new MobileUtil(bargainListActivity);
        }
    }

    /**
     * Fills the views when goods is set; when it is null, shows the stay_tuned text in the empty
     * tip and hides the content.
     */
    private void bindGoods() {
        if (goods != null) {
            showContent(true);
            // The text is the yuan string directly followed by the discount price, with no
            // separator, and the old price below follows the same pattern.
            currentPrice.setText(new StringBuilder(String.valueOf(bargainListActivity
                    .getString(R.string.yuan))).append(
                    goods.getDiscount_price()).toString());

            oldPrice.setText(new StringBuilder(String.valueOf(bargainListActivity
                    .getString(R.string.yuan))).append(goods.getPrice())
                    .toString());

            // 数量
            leftCount.setText(new StringBuilder(String.valueOf(goods
                    .getGoods_num())).toString());

            // 商品名称
            goodsName.setText(goods.getName());
            timeLeft.startTimer(goods.getMs());
            d_2.a().a(
                    bargainListActivity.getImageUrl(goods.getPic_path()), picture,
                    imageOptions);
            // Loads the goods HTML string with base URL about:blank, so the page has no real
            // origin for relative links.
            detailView.loadDataWithBaseURL("about:blank", goods.getContent(),
                    "text/html", "utf-8", null);

        } else {
            emptyTip.setText(bargainListActivity.getString(R.string.stay_tuned));
            showContent(false);

        }

    }

    /**
     * Content and empty tip are always set to opposite visibilities.
     */
    private void showContent(boolean show) {
        if (show) {
            setContentVisibility(View.VISIBLE);
            setEmptyTipVisibility(View.GONE);
        } else {
            setContentVisibility(View.GONE);
            setEmptyTipVisibility(View.VISIBLE);
        }
    }

    /**
     * emptyTip is null until createView runs, and requestGoods can be reached from
     * setUserVisibleHint before then.
     */
    private void setEmptyTipVisibility(int visibility) {
        if (emptyTip != null) {
            emptyTip.setVisibility(visibility);
        }
    }

    /**
     * The base HttpCallback calls this only for replies whose code is "0"; the full body is parsed
     * here again as a list of goods.
     */
    @Override
    protected void onSuccess(int requestCode, Object dataTag, String body) {
        super.onSuccess(requestCode, dataTag, body);
        if (requestCode == 4153) {
            bargainListActivity.dismissLoadingDialog();
            ResultListBean<GuideGoods> bean = JSONUtils.fromJson(
                    body, new GoodsListTypeToken(this));
            if (bean != null) {
                List<GuideGoods> goodss = bean.getResults();
                if (goodss != null && goodss.size() > 0) {
                    // Only the first item is used; any further results are ignored.
                    goods = goodss.get(0);
                    bindGoods();
                    return;
                }

            }
            // Reached when the body fails to parse or the list is null or empty; goods stays null,
            // so tapping the empty tip sends the request again.
            showContent(false);
            ToastUtils.show(bargainListActivity,
                    bargainListActivity.getString(R.string.toast_add_addr_wrong));

        }

    }

    /**
     * Only delegates: the base failure path dismisses the loading dialog and shows the busy toast,
     * and the empty tip keeps the visibility requestGoods gave it.
     */
    @Override
    protected void onRequestError(int requestCode) {
        super.onRequestError(requestCode);
    }

    /**
     * The empty tip retries the load; the share button passes 5 and goods.getId() to the share
     * dialog, so it relies on goods already being bound.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_empty_tip_content:
                requestGoods();
                break;

            case R.id.tv_share_btn:
                bargainListActivity.showShareDialog(5, goods.getId());
                break;

            default:
                break;
        }

    }

}
