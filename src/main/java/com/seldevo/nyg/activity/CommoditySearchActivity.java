/*
 * Searches shop records by name and shows the results as a paged list, with a row of hot words
 * shown before the first search. initView registers for events, hides the list and sets up the
 * empty view. initData wires the listeners and asks for hot words. Requests go out through
 * requester, and their results come back as ResponseSuccess, ResponseFailure and ResponseComplete
 * events on the main thread, each handled by its RequestAction. doSearch, loadMore and the failure
 * handler all read and change currentPageNum and the inherited isMaxPage.
 */
package com.seldevo.nyg.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseListActivity;
import com.seldevo.nyg.adapter.base.BaseViewHolder;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.hot.bean.vo.HotWordVo;
import com.seldevo.nyg.bean.shop.bean.vo.ShopInfoVo;
import com.seldevo.nyg.http.StatusCode;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.utils.DensityUtil;
import com.seldevo.nyg.utils.SignUtils;
import com.seldevo.nyg.view.flowlayout.FlowLayout;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class CommoditySearchActivity extends BaseListActivity implements View.OnClickListener, TextWatcher {

    /**
     * Page index for the search request. doSearch resets it to 1, loadMore raises it, and a failed
     * later page rolls it back by one. The success handler reads 1 as the sign to drop old
     * results.
     */
    private int currentPageNum = 1;

    private LinearLayout llTitleBack;
    private EditText etSearchInputBox;
    private Button btnSearchConfirm;
    private FlowLayout flSearchHotWords;

    private void assignViews() {
        llTitleBack = (LinearLayout) findViewById(R.id.ll_title_back);
        etSearchInputBox = (EditText) findViewById(R.id.et_search_input_box);
        btnSearchConfirm = (Button) findViewById(R.id.btn_search_confirm);
        flSearchHotWords = (FlowLayout) findViewById(R.id.fl_search_hot_words);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_commodity_search);
    }

    @Override
    protected void initView() {
        super.initView();
        // Without this registration the onEventMainThread overloads receive no responses. It is
        // paired with the unregister in onDestroy.
        eventBus.register(this);
        assignViews();
        setEnableSwipeRefresh(false);
        // The list stays hidden until the first search result arrives, so the hot words have the
        // screen.
        recyclerView.setVisibility(View.GONE);
        addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).size(DensityUtil.dip2px(this, 1)).build());
        bindEmptyView(recyclerView);
        emptyLoadSuccess();
    }

    @Override
    protected void initData() {
        etSearchInputBox.addTextChangedListener(this);
        llTitleBack.setOnClickListener(this);
        btnSearchConfirm.setOnClickListener(this);
        // The result arrives later as a GET_SEARCH_HOT_WORDS event handled in onEventMainThread.
        getSearchHotWords();
    }


    /**
     * 获取搜索热词
     */
    private void getSearchHotWords() {
        Map<String, Object> params = SignUtils.getParameters();
        requester.sendDefaultRequest("http://203.0.113.10/Basics_ShopSite/shop/site/hot/selectHotWordList.action" + SignUtils.createEncryptionParam(params), HotWordVo.class, RequestAction.GET_SEARCH_HOT_WORDS);
    }

    /**
     * 初始化搜索热词
     */
    private void initSearchHotWords(List<HotWordVo> hotWords) {
        // A null or empty list leaves the flow layout untouched.
        if (hotWords == null || hotWords.size() < 1) return;
        for (HotWordVo hotWord : hotWords) {
            // Each word gets its own inflated TextView. The final reference lets the click
            // listener read that word back.
            final TextView tv_hot_word = (TextView) inflater.inflate(R.layout.layout_search_hot_word, null);
            tv_hot_word.setText(hotWord.getHotName());
            tv_hot_word.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting the text fires afterTextChanged, which enables the confirm button,
                    // and then the word is searched as if typed.
                    etSearchInputBox.setText(tv_hot_word.getText());
                    doSearch();
                }
            });
            flSearchHotWords.addView(tv_hot_word);
        }
    }

    /**
     * 执行搜索
     */
    private void doSearch() {
        // isMaxPage is cleared so loadMore can fetch again after an earlier search ran out of
        // pages.
        emptyLoading();
        currentPageNum = 1;
        isMaxPage = false;
        getSearchCommodityList();
    }

    /**
     * 获取搜索商品列表
     */
    private void getSearchCommodityList() {
        // The keyword is read at request time, so every loadMore page uses whatever is in the box
        // at that moment.
        String keyword = etSearchInputBox.getText().toString();
        Map<String, Object> params = SignUtils.getParameters();
        params.put("shopInfo.shopName", keyword);
        params.put("pageNum", currentPageNum);
        // The parameter string is built from the unencoded keyword, and the encoded form is
        // patched in afterwards. With keyword "a b", the pair "shopInfo.shopName=a b&" becomes
        // "shopInfo.shopName=a+b&". If that exact pair followed by "&" is not found, the string is
        // sent unchanged.
        String encryptionParam = SignUtils.createEncryptionParam(params);
        // 关键字需 URL 编码后再拼接,只替换关键字参数本身
        encryptionParam = encryptionParam.replace("shopInfo.shopName=" + keyword + "&", "shopInfo.shopName=" + URLEncoder.encode(keyword) + "&");
        requester.sendDefaultRequest("http://203.0.113.10/Basics_ShopSite/shop/site/shop/shopinfo/selectShopInfoList.action" + encryptionParam, ShopInfoVo.class, RequestAction.GET_SEARCH_COMMODITY_LIST);
    }

    @Override
    protected void onItemClick(RecyclerView parent, View itemView, int position) {
        super.onItemClick(parent, itemView, position);
        // The position indexes the inherited data list, which the success handler fills with
        // ShopInfoVo records.
        ShopInfoVo shopInfo = (ShopInfoVo) data.get(position);
        Bundle bundle = new Bundle();
        // The detail screen receives the shop id under the key "shopInfo.shopId".
        bundle.putInt("shopInfo.shopId", shopInfo.getShopId());
        startActivity(CommodityDetailActivity.class, bundle);
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        super.loadMore(itemsCount, maxLastVisiblePosition);
        // Once a NOT_MORE_DATA failure has set isMaxPage, no request is sent. Otherwise the page
        // advances before the request: with page 1 shown, page 2 is requested.
        if (isMaxPage) {
            disableLoadMore("没有更多商品了");
        } else {
            currentPageNum++;
            getSearchCommodityList();
        }
    }

    @Override
    protected BaseViewHolder getViewHolder(View view, int viewType) {
        return new ListFontViewHolder(view);
    }

    @Override
    protected int getItemLayoutResId(int viewType) {
        return R.layout.layout_commodity_item_list_mode;
    }

    @Override
    protected void initItemData(BaseViewHolder holder, int position) {
        ShopInfoVo commodity = (ShopInfoVo) data.get(position);
        ListFontViewHolder listFontViewHolder = (ListFontViewHolder) holder;
        imageLoader.displayImage(commodity.getShopIcon(), listFontViewHolder.ivCommodityIcon, MallApplication.options);
        listFontViewHolder.tvCommodityName.setText(commodity.getShopName());
        listFontViewHolder.ratingCommodityScore.setRating(commodity.getShopZhPj());
        // A price of 12 is shown as "￥12", and a comment count of 5 is shown as "(5)".
        listFontViewHolder.tvCommodityPrice.setText("￥" + commodity.getShowPrice());
        listFontViewHolder.tv_commodity_comment_num.setText("(" + commodity.getShopPjNum() + ")");
    }

    @SuppressWarnings("unchecked")
    public void onEventMainThread(ResponseSuccess success) {
        switch (success.getRequestAction()) {
            case GET_SEARCH_HOT_WORDS:                  // 搜索热词
                List<HotWordVo> hotWords = (List<HotWordVo>) success.getResultContent();
                initSearchHotWords(hotWords);
                break;
            case GET_SEARCH_COMMODITY_LIST:              // 搜索结果列表
                // Only page 1 replaces the list; later pages are appended. The hot words are
                // hidden once any result page arrives.
                if (currentPageNum == 1) clearAllData();
                flSearchHotWords.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                List<ShopInfoVo> shopInfos = (List<ShopInfoVo>) success.getResultContent();
                // The adapter is not notified here; the ResponseComplete handler calls
                // notifyDataChange.
                data.addAll(shopInfos);
                break;
        }
    }

    public void onEventMainThread(ResponseFailure failure) {
        switch (failure.getRequestAction()) {
            case GET_SEARCH_HOT_WORDS:
                showShortToast(failure.getMessage());
                break;
            case GET_SEARCH_COMMODITY_LIST:
                // NOT_MORE_DATA marks the end of paging, not an error, so it freezes load-more.
                // Any other failure shows a toast and steps the page back so the next loadMore
                // retries it. For example, if page 3 fails the counter drops to 2, and the next
                // scroll asks for 3 again.
                if (failure.getStatusCode() == StatusCode.NOT_MORE_DATA) {
                    isMaxPage = true;
                    disableLoadMore("没有更多商品了");
                } else {
                    isMaxPage = false;
                    showShortToast(failure.getMessage());
                    if (currentPageNum > 1) currentPageNum--;
                }
                break;
        }
    }

    /**
     * Only search-list completions refresh the empty view and the adapter; hot-word completions
     * fall through.
     */
    public void onEventMainThread(ResponseComplete complete) {
        switch (complete.getRequestAction()) {
            case GET_SEARCH_COMMODITY_LIST:
                emptyLoadSuccess();
                notifyDataChange();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_back:
                finish();
                break;
            case R.id.btn_search_confirm:
                doSearch();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button is enabled only while the box holds at least one character, so an empty box
        // cannot be confirmed by button.
        btnSearchConfirm.setEnabled(etSearchInputBox.length() > 0);
    }

    /**
     * Row holder for the result list. initItemView fills its fields, and initItemData reads them.
     */
    class ListFontViewHolder extends BaseViewHolder {

        ImageView ivCommodityIcon;
        TextView tvCommodityName;
        TextView tvCommodityPrice;
        RatingBar ratingCommodityScore;
        TextView tv_commodity_comment_num;

        public ListFontViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initItemView(View view) {
            ivCommodityIcon = (ImageView) view.findViewById(R.id.iv_commodity_icon);
            tvCommodityName = (TextView) view.findViewById(R.id.tv_commodity_name);
            tvCommodityPrice = (TextView) view.findViewById(R.id.tv_commodity_price);
            ratingCommodityScore = (RatingBar) view.findViewById(R.id.rating_commodity_score);
            tv_commodity_comment_num = (TextView) view.findViewById(R.id.tv_commodity_comment_num);
        }
    }

}
