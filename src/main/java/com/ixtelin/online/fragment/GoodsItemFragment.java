/*
 * Fills one item view in one of two modes, chosen by the constructor through isSubject: a subject
 * header with name, formatted description and product count, or a goods card with image, title,
 * summary and price. createView inflates a single layout that holds both parts, runs both binders,
 * and then hides the part the mode does not use. Each binder looks up its own views but fills them
 * only in its own mode and only when its data object is present. Tapping the goods card opens a
 * detail screen chosen by the goods' is_guide flag.
 */
package com.ixtelin.online.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.e.a.b.DisplayImageOptions;
import com.e.a.b.ImageLoader;
import com.ixtelin.online.GoodsDetail;
import com.ixtelin.online.R;
import com.ixtelin.online.ShopGoodsDetail;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.data.Subscribe;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.util.TextUtil;

public class GoodsItemFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * With the no-argument constructor this stays false and goods stays null, so the goods card is
     * shown but left unfilled.
     */
    private boolean isSubject = false;

    public GoodsItemFragment() {
    }

    private GuideGoods goods;
    private Subscribe subscribe;
    private RelativeLayout firstPageLayout;
    private TextView subjectTitle;
    private TextView subjectContent;
    private TextView goodsCount;
    private RelativeLayout itemLayout;
    private ImageView image;
    private TextView titleText;
    private TextView desText;
    private TextView priceText;


    /**
     * Only the goods constructor builds these rounded options, and they are read only when a goods
     * item is bound.
     */
    private DisplayImageOptions imageOptions;

    public GoodsItemFragment(GuideGoods goods) {
        isSubject = false;
        this.goods = goods;

        imageOptions = ImageOptionsFactory.createRoundedOptions(R.drawable.l_gray_round_normal_corner, 8);
    }

    public GoodsItemFragment(Subscribe subscribe) {
        isSubject = true;
        this.subscribe = subscribe;
    }

    @Override
    protected String getTagName() {
        return null;
    }

    @Override
    protected void initArguments(Bundle arguments) {

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.view_project_goods_item, null);

        // Both binders run in every mode because they set firstPageLayout and itemLayout; the
        // visibility switch below needs both fields set.
        bindSubjectItem(view);
        bindGoodsItem(view);

        if (isSubject) {
            firstPageLayout.setVisibility(View.VISIBLE);
            itemLayout.setVisibility(View.GONE);
        } else {
            firstPageLayout.setVisibility(View.GONE);
            itemLayout.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private void bindGoodsItem(View view) {
        itemLayout = (RelativeLayout) view.findViewById(R.id.layout_item);
        image = (ImageView) view.findViewById(R.id.image);
        titleText = (TextView) view.findViewById(R.id.text_title);
        desText = (TextView) view.findViewById(R.id.text_des);
        priceText = (TextView) view.findViewById(R.id.text_price);

        // Content and the click listener are attached only in goods mode with data present, so
        // subject items and empty cards do not react to taps.
        if (!isSubject && goods != null) {
            String s = activity.getImageUrl(goods.getPic_path());
            ImageLoader.getInstance().displayImage(
                    s,
                    image, imageOptions);
            image.setTag(s);
            titleText.setText(goods.getName());
            desText.setText(goods.getSummary());
            // Prefixes the discount price with the yen sign; a price of 9.9 shows as ¥9.9.
            priceText.setText("\u00A5" + goods.getDiscount_price());

            itemLayout.setOnClickListener(this);
        }
    }


    private void bindSubjectItem(View view) {

        firstPageLayout = (RelativeLayout) view.findViewById(R.id.first_page_layout);
        subjectTitle = (TextView) view.findViewById(R.id.subject_title);
        subjectContent = (TextView) view.findViewById(R.id.subject_content);
        goodsCount = (TextView) view.findViewById(R.id.tv_item_count);

        if (isSubject && subscribe != null) {
            subjectTitle.setText(subscribe.getName());
            subjectContent.setText(TextUtil.formatText(subscribe.getDes()));
            // String.format fills the subject_goods_count resource pattern with the subscription's
            // product count.
            goodsCount.setText(String.format(appContext.getResources().getString(R.string.subject_goods_count), subscribe.getProducts()));
        }
    }


    @Override
    public void onClick(View v) {
        // Only the goods card registers this listener, so layout_item is the single case.
        switch (v.getId()) {
            case R.id.layout_item:
                if (goods != null) {
                    int is_guide = goods.getIs_guide();
                    Intent intent = new Intent();
                    // is_guide equal to 1 opens GoodsDetail; any other value, including 0, opens
                    // ShopGoodsDetail, and both receive the goods id under the "id" extra.
                    if (is_guide == 1) {
                        intent.setClass(activity, GoodsDetail.class);
                    } else {
                        intent.setClass(activity, ShopGoodsDetail.class);
                    }
                    intent.putExtra("id", goods.getId());
                    activity.startActivity(intent);
                }

                break;

        }
    }
}
