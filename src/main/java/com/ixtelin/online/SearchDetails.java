/*
 * Lists goods matching a search keyword in a pull-to-refresh grid, paging by the id of the last
 * loaded item. loadGoods sends the keyword and lastId. onHttpSuccess replaces the list when lastId
 * was 0, appends otherwise, and switches between the grid and an empty-state layout. A new search
 * from the title box clears the list, reloads from the start and adds the keyword to history.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.adapter.NewGoodsAdapter;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.util.ToastUtils;
import com.calrefen.online.cache.history.SearchHistoryCache;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.ResultListBean;

import java.util.List;

/**
 * 
 * @ClassName: SearchDetails
 * @Description:搜索详情界面
 */
public class SearchDetails extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private EditText keywordInput;
    private NewGoodsAdapter goodsAdapter;
    private PullToRefreshGridView goodsGrid;
    private String keyword;
    List<GuideGoods> goods;
    /**
     * Id sent with the latest request, where 0 means the first page. onHttpSuccess reads it to
     * choose between replacing and appending, so it must still hold the value of the request being
     * answered.
     */
    private int lastId;
    private LinearLayout emptyLayout;
    private TextView emptyTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_search_detail);
        onAddImage();
        initRegistry();
        loadGoods(true);
    }

    private void onAddImage() {
        keyword = getIntent().getStringExtra("keyword");
    }

    private void initRegistry() {
        initLoadingLayout();

        keywordInput = (EditText) findViewById(R.id.tv_title);
        goodsGrid = (PullToRefreshGridView) this.findViewById(R.id.pull_refresh_scrollview);
        // goods is still null here. The adapter gets its list later through setGoodsList.
        goodsAdapter = new NewGoodsAdapter(this, goods);
        goodsGrid.setAdapter(goodsAdapter);
        goodsGrid.setOnItemClickListener(this);

        findViewById(R.id.bt_back).setOnClickListener(this);
        findViewById(R.id.bt_search).setOnClickListener(this);

        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
        emptyTip = (TextView) findViewById(R.id.empty_tip_content);
        emptyTip.setText(R.string.empty_search_tip);

        setEmptyVisible(View.GONE);
        keywordInput.setText(keyword);
        setupRefresh();
    }

    private void setupRefresh() {
        goodsGrid.setPullLabel("");
        goodsGrid.setRefreshingLabel("");
        goodsGrid.setReleaseLabel("");
        goodsGrid.setOnRefreshListener(new GridRefreshListener(this));
    }

    /**
     * The empty layout and the grid are never both visible: showing one hides the other.
     */
    private void setEmptyVisible(int visible) {
        emptyLayout.setVisibility(visible);
        if (visible == View.VISIBLE) {
            goodsGrid.setVisibility(View.GONE);
        } else {
            goodsGrid.setVisibility(View.VISIBLE);
        }
    }

    void loadGoods(boolean showDialog) {
        if (showDialog) {
            showNonCancelableDialog(null);
        }
        // Example: with 20 goods loaded and the last one's id 57, the request carries 57. With
        // none loaded it carries 0.
        lastId = 0;
        if (goods != null && goods.size() > 0) {
            lastId = goods.get(goods.size() - 1).getId();
        }
        new HttpUtilsHelp(this).getSearchDetails(keyword, lastId, new ResponseCallback(4146));
    }

    @Override
    protected void onHttpSuccess(int requestCode, Object requestObj, String data) {
        super.onHttpSuccess(requestCode, requestObj, data);
        if (requestCode == 4146) {
            dismissDialog();
            goodsGrid.onRefreshComplete();
            ResultListBean rListBean = JSONUtils.fromJson(data, new GuideGoodsListType2(this));
            if (rListBean != null) {
                List<GuideGoods> tmpGoods = (List<GuideGoods>) rListBean.getResults();
                // lastId 0 replaces the list outright, even with a null result. A later page with
                // items is appended. An empty later page returns early and leaves the grid as it
                // is, with a no-more toast only if goods are already shown.
                if (lastId == 0) {
                    goods = tmpGoods;
                } else if (tmpGoods != null && tmpGoods.size() > 0) {
                    if (goods != null) {
                        goods.addAll(tmpGoods);
                    } else {
                        goods = tmpGoods;
                    }
                } else {
                    if (goods != null && goods.size() > 0) {
                        ToastUtils.show(this, getString(R.string.toast_no_more_similar_goods));
                    }
                    return;
                }
            }
            // Reached after a replace or an append, or when parsing failed. A list with no items
            // shows the empty layout.
            if (goods != null && goods.size() > 0) {
                setEmptyVisible(View.GONE);
                goodsAdapter.setGoodsList(goods);
            } else {
                setEmptyVisible(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> params, View view, int position, long id) {
        Intent it = new Intent(SearchDetails.this, GoodsDetail.class);
        it.putExtra("id", goodsAdapter.getGoods(position).getId());
        startActivity(it);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_back:
            finish();
            break;
        case R.id.bt_search:
            keyword = keywordInput.getText().toString();
            if (isBlank(keyword)) {
                ToastUtils.show(this, getString(R.string.toast_input_search_keys));
            } else {
                // Clearing goods makes loadGoods send lastId 0, so the reply replaces the list
                // instead of appending to it.
                goods = null;
                loadGoods(true);
                // Here the keyword is written to the history cache directly, not through an event.
                SearchHistoryCache.getInstance(this).addHistoryTag(keyword);
            }
            break;
        }
    }
}
