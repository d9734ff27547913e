/*
 * Shows a paged, sortable list of shop entries of one type, fetched over HTTP and drawn either one
 * entry per row or as a two-column grid. Requests go out through getCommodityList with the current
 * type id, sort key and page number. Replies arrive as event-bus events whose handlers clear, fill
 * or page the shared data list and then notify the adapter. Sort tabs, retry and pull-to-refresh
 * all restart at page 1 through requestData, while loadMore moves to the next page. The display
 * mode is saved in shared preferences and decides the item layout, view holder, row count and
 * divider, so switching it reattaches the adapter.
 */
package com.seldevo.nyg.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseListActivity;
import com.seldevo.nyg.adapter.base.BaseViewHolder;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.shop.bean.vo.ShopInfoVo;
import com.seldevo.nyg.http.StatusCode;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.utils.DensityUtil;
import com.seldevo.nyg.utils.SignUtils;
import com.marshalchen.ultimaterecyclerview.ObservableScrollState;
import com.marshalchen.ultimaterecyclerview.ObservableScrollViewCallbacks;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;

import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the sort tabs, search bar and back button, and as the
 * checked-change listener of the display-mode checkbox.
 */
public class CommodityListActivity extends BaseListActivity implements View.OnClickListener, CheckBox.OnCheckedChangeListener {

    /**
     * Display-mode values stored under "commodity_display_font"; getViewHolder and
     * getItemLayoutResId treat any other value as list mode.
     */
    public static final int DISPLAY_FONT_LIST = 0;
    public static final int DISPLAY_FONT_FIELD = 1;

    /**
     * Sort keys sent as "shopInfo.index"; the price tab switches between the ascending and
     * descending keys.
     */
    public static final String SORT_COMMODITY_PUB = "pub";
    public static final String SORT_COMMODITY_SALE = "sale";
    public static final String SORT_COMMODITY_PRICE_ASC = "priceAsc";
    public static final String SORT_COMMODITY_PRICE_DESC = "priceDesc";
    public static final String SORT_COMMODITY_HPLV = "hpLv";

    private LinearLayout ll_commodity_list_top;

    private LinearLayout tab_title;

    private LinearLayout ll_search_title;
    private LinearLayout llTitleBack;
    private CheckBox cbCommoditySwitchFont;

    private TextView tvCommodityListTabNewest;
    private TextView tvCommodityListTabSalesVolume;
    private LinearLayout llCommodityListTabPrice;
    private ImageView ivCommodityPriceMark;
    private TextView tvCommodityListTabComment;


    /**
     * Read from the launch extras under "shopInfo.typeId" with default 0, and sent with every list
     * request.
     */
    private int shopTypeId;

    /**
     * Grid divider height in pixels, converted from 3 dp in initView; the list divider below is
     * passed to size as a raw 2 pixels.
     */
    private int dividerHeightFieldMode;
    private int dividerHeightListMode = 2;
    private HorizontalDividerItemDecoration fieldModeDivider;
    private HorizontalDividerItemDecoration listModeDivider;
    /**
     * Current display mode; getViewHolder, getItemLayoutResId, getCount and initItemData all
     * branch on it, so it must only change together with an adapter reattach, as in
     * onCheckedChanged.
     */
    private int commodity_display_font;

    /**
     * One-based page number: set to 1 by requestData, raised by loadMore, and lowered again when a
     * later page fails.
     */
    private int currentPageNum = 1;
    private String currentSort = SORT_COMMODITY_PUB;

    /**
     * Position and view of the most recently bound row, read by onCheckedChanged to estimate where
     * to scroll after a mode switch.
     */
    private int currentPosition;

    private View itemView;

    /**
     * Finds the header views, wires their click listeners and sizes the header from the window
     * height. For a 2000 px window the list's top margin is 300 px, the search bar 160 px and the
     * tab bar 140 px, so the two bars fill exactly the 15% reserved above the list.
     */
    private void assignViews() {

        llTitleBack = (LinearLayout) findViewById(R.id.ll_title_back);
        cbCommoditySwitchFont = (CheckBox) findViewById(R.id.cb_commodity_switch_font);

        tvCommodityListTabNewest = (TextView) findViewById(R.id.tv_commodity_list_tab_newest);
        tvCommodityListTabSalesVolume = (TextView) findViewById(R.id.tv_commodity_list_tab_sales_volume);
        llCommodityListTabPrice = (LinearLayout) findViewById(R.id.ll_commodity_list_tab_price);
        ivCommodityPriceMark = (ImageView) findViewById(R.id.iv_commodity_price_mark);
        tvCommodityListTabComment = (TextView) findViewById(R.id.tv_commodity_list_tab_comment);

        ll_commodity_list_top = (LinearLayout) findViewById(R.id.ll_commodity_list_top);
        tab_title = (LinearLayout) findViewById(R.id.tab_title);
        ll_search_title = (LinearLayout) findViewById(R.id.ll_search_title);

        tvCommodityListTabNewest.setOnClickListener(this);
        tvCommodityListTabSalesVolume.setOnClickListener(this);
        llCommodityListTabPrice.setOnClickListener(this);
        tvCommodityListTabComment.setOnClickListener(this);
        ll_search_title.setOnClickListener(this);
        // Marks "newest" as chosen at start, matching the initial SORT_COMMODITY_PUB sort.
        tvCommodityListTabNewest.setSelected(true);


        //设置RecyclerView在ll_commodity_list_top下方的位置
        FrameLayout.LayoutParams  layoutParams = new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int) (getWindowHeight()*0.15);
        recyclerView.setLayoutParams(layoutParams);

        // 添加头部占位 避免头部刚开始被覆盖
        FrameLayout.LayoutParams  param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,layoutParams.topMargin);
        ll_commodity_list_top.setLayoutParams(param);

        //搜索框
        LinearLayout.LayoutParams  param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) (getWindowHeight()*0.08));
        ll_search_title.setLayoutParams(param1);
        //菜单
        LinearLayout.LayoutParams  param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) (getWindowHeight()*0.07));
        tab_title.setLayoutParams(param2);


    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_commodity_list);
    }

    @Override
    protected void initView() {
        super.initView();
        assignViews();

        // Must be read before initData calls reLoad, since getCommodityList sends this value.
        shopTypeId = getInt("shopInfo.typeId", 0);

        // Registration lets the three onEventMainThread handlers receive responses; onDestroy
        // unregisters.
        eventBus.register(this);

        dividerHeightFieldMode = DensityUtil.dip2px(this, 3);
        commodity_display_font = sharedPreferencesUtils.getInt("commodity_display_font", DISPLAY_FONT_LIST);

        // Both decorations share the light gray color and differ only in height; exactly one is
        // attached at any time, matching the current mode.
        HorizontalDividerItemDecoration.Builder builder= new HorizontalDividerItemDecoration.Builder(this);
        fieldModeDivider = builder.color(res.getColor(R.color.light_gray)).size(dividerHeightFieldMode).build();
        listModeDivider = builder.color(res.getColor(R.color.light_gray)).size(dividerHeightListMode).build();

        // The checkbox listener is attached only in initData, so setting its state here restores
        // the saved mode without calling onCheckedChanged, as long as initData runs after
        // initView.
        if (commodity_display_font == DISPLAY_FONT_FIELD) {
            recyclerView.addItemDecoration(fieldModeDivider);
            cbCommoditySwitchFont.setChecked(true);
        } else {
            recyclerView.addItemDecoration(listModeDivider);
            cbCommoditySwitchFont.setChecked(false);
        }

        recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ObservableScrollState observableScrollState) {

            }
        });
        bindEmptyView(recyclerView);
        clickReloadButton(this, "reLoad");
    }

    @Override
    protected void initData() {

        // Shows the loading state and asks for page 1 before the back button and mode switch get
        // their listeners.
        reLoad();
        llTitleBack.setOnClickListener(this);
        cbCommoditySwitchFont.setOnCheckedChangeListener(this);
    }

    /**
     * Builds the signed parameter map, appends its encrypted form to the request address and tags
     * the request GET_COMMODITY_LIST, the action each event handler checks; the reply is parsed as
     * ShopInfoVo.
     */
    private void getCommodityList() {
        Map<String, Object> params = SignUtils.getParameters();
        params.put("shopInfo.typeId", shopTypeId);
        params.put("shopInfo.index", currentSort);
        params.put("pageNum", currentPageNum);
        requester.sendDefaultRequest("http://203.0.113.10/shopsite/site/shop/shopinfo/selectShopInfoList.action" + SignUtils.createEncryptionParam(params), ShopInfoVo.class, RequestAction.GET_COMMODITY_LIST);
    }

    @Override
    protected BaseViewHolder getViewHolder(View itemView, int type) {
        // Unknown mode values fall back to the list-mode holder, matching the fallback layout in
        // getItemLayoutResId.
        BaseViewHolder holder;
        switch (commodity_display_font) {
            case DISPLAY_FONT_LIST:
                holder = new ListFontViewHolder(itemView);
                break;
            case DISPLAY_FONT_FIELD:
                holder = new FieldFontViewHolder(itemView);
                break;
             default:
                 holder = new ListFontViewHolder(itemView);
        }
        return holder;
    }

    @Override
    protected int getItemLayoutResId(int type) {
        // List layout is the default; only grid mode swaps it, so holder type and layout stay
        // paired.
        int resId = R.layout.layout_commodity_item_list_mode;
        switch (commodity_display_font) {
            case DISPLAY_FONT_FIELD:
                resId = R.layout.layout_commodity_item_field_mode;
                break;
        }
        return resId;
    }

    @Override
    protected int getCount() {

        int count;

        // 格子模式每行显示两个商品
        if (commodity_display_font == DISPLAY_FONT_FIELD) {
            // With 5 entries, size / 2 is 2 and delta is 1, giving 3 rows, the last holding a
            // single entry.
            int size = data.size();
            int delta = size % 2;
            count = delta == 0 ? size / 2 : size / 2 + 1;
        } else {
            count = super.getCount();
        }
        return count;
    }

    @Override
    protected void initItemData(BaseViewHolder holder, int position) {
        // Kept for onCheckedChanged, which uses the last bound row as its scroll reference.
        currentPosition = position;
        itemView = holder.itemView;

        if (commodity_display_font == DISPLAY_FONT_FIELD) {
            // Grid row r shows entries 2r and 2r + 1; row 2 shows entries 4 and 5.
            int pos = position *2;

            ShopInfoVo commodity_left = (ShopInfoVo) data.get(pos);

            FieldFontViewHolder fieldFontViewHolder = ((FieldFontViewHolder)holder);

            imageLoader.displayImage(commodity_left.getShopIcon(),fieldFontViewHolder.ivCommodityIconFieldLeft , MallApplication.options);

            fieldFontViewHolder.tvCommodityNameFieldLeft.setText(commodity_left.getShopName());
            fieldFontViewHolder.tvCommodityPriceFieldLeft.setText("￥" + commodity_left.getShowPrice());
            // Each grid cell gets its own listener carrying its entry, since one row holds two
            // entries.
            fieldFontViewHolder.ll_commodity_item_left.setOnClickListener(new OnItemClick(commodity_left));


            // When the count is odd, the last row has only a left entry; INVISIBLE keeps the empty
            // right cell's space. The else branch sets VISIBLE again because holders are reused
            // for other rows.
            if (pos + 1 == data.size()) {
                fieldFontViewHolder.ll_commodity_item_right.setVisibility(View.INVISIBLE);
            } else {
                fieldFontViewHolder.ll_commodity_item_right.setVisibility(View.VISIBLE);
                ShopInfoVo commodity_right = (ShopInfoVo) data.get(pos + 1);

                imageLoader.displayImage(commodity_right.getShopIcon(),fieldFontViewHolder.ivCommodityIconFieldRight, MallApplication.options);

                fieldFontViewHolder.tvCommodityNameFieldRight.setText(commodity_right.getShopName());
                fieldFontViewHolder.tvCommodityPriceFieldRight.setText("￥" + commodity_right.getShowPrice());
                fieldFontViewHolder.ll_commodity_item_right.setOnClickListener(new OnItemClick(commodity_right));
            }
        } else {
            // List mode maps one entry per row, so position indexes data directly.
            ShopInfoVo commodity = (ShopInfoVo) data.get(position);

            ListFontViewHolder listFontViewHolder =(ListFontViewHolder)holder;
            imageLoader.displayImage(commodity.getShopIcon(),listFontViewHolder.ivCommodityIcon, MallApplication.options);

            listFontViewHolder.tvCommodityName.setText(commodity.getShopName());
            // Shows the score on the rating bar and the review count in brackets, so 12 shows as
            // "(12)".
            listFontViewHolder.ratingCommodityScore.setRating(commodity.getShopZhPj());
            listFontViewHolder.tvCommodityPrice.setText("￥" + commodity.getShowPrice());
            listFontViewHolder.tv_commodity_comment_num.setText("(" + commodity.getShopPjNum() + ")");
        }
    }

    /**
     * Opens the detail screen for the tapped row, looking the entry up by position in data.
     */
    @Override
    public void onItemClick(RecyclerView parent, View clickedView, int position) {
        ShopInfoVo commodity = (ShopInfoVo) data.get(position);

        jumpToCommodityDetail(commodity.getShopId());
    }

    /**
     * The detail screen receives the id under the key "shopInfo.shopId".
     */
    private void jumpToCommodityDetail(int shopId) {
        Bundle bundle = new Bundle();
        bundle.putInt("shopInfo.shopId", shopId);
        startActivity(CommodityDetailActivity.class, bundle);
    }

    @Override
    public void onClick(View v) {
        // Every click passes through setTabSelected; ids other than the four sort tabs leave the
        // tab state unchanged.
        int id = v.getId();
        setTabSelected(id);
        switch (id) {
            case R.id.ll_search_title:
                startActivity(CommoditySearchActivity.class);
                break;
            case R.id.ll_title_back:
                finish();
                break;
            case R.id.tv_commodity_list_tab_newest:
                currentSort = SORT_COMMODITY_PUB;
                reLoad();
                break;
            case R.id.tv_commodity_list_tab_sales_volume:
                currentSort = SORT_COMMODITY_SALE;
                reLoad();
                break;
            case R.id.ll_commodity_list_tab_price:
                // Tapping price after any other sort gives ascending; tapping again while
                // ascending gives descending; tapping while descending returns to ascending, since
                // that sort is not ascending. The arrow icon follows each change.
                if (!SORT_COMMODITY_PRICE_ASC.equals(currentSort)) {
                    currentSort = SORT_COMMODITY_PRICE_ASC;
                    ivCommodityPriceMark.setImageResource(R.drawable.ic_sort_asc);
                } else {
                    currentSort = SORT_COMMODITY_PRICE_DESC;
                    ivCommodityPriceMark.setImageResource(R.drawable.ic_sort_desc);
                }
                reLoad();
                break;
            case R.id.tv_commodity_list_tab_comment:
                currentSort = SORT_COMMODITY_HPLV;
                reLoad();
                break;
        }
    }

    /**
     * Selects the clicked tab and clears the other three, so at most one sort tab looks chosen.
     */
    private void setTabSelected(int id) {
        if (id == R.id.tv_commodity_list_tab_newest) {
            tvCommodityListTabNewest.setSelected(true);
            tvCommodityListTabSalesVolume.setSelected(false);
            llCommodityListTabPrice.setSelected(false);
            tvCommodityListTabComment.setSelected(false);
        }
        if (id == R.id.tv_commodity_list_tab_sales_volume) {
            tvCommodityListTabSalesVolume.setSelected(true);
            tvCommodityListTabNewest.setSelected(false);
            llCommodityListTabPrice.setSelected(false);
            tvCommodityListTabComment.setSelected(false);

        }
        if (id == R.id.ll_commodity_list_tab_price) {
            llCommodityListTabPrice.setSelected(true);
            tvCommodityListTabNewest.setSelected(false);
            tvCommodityListTabSalesVolume.setSelected(false);
            tvCommodityListTabComment.setSelected(false);
        }
        if (id == R.id.tv_commodity_list_tab_comment) {
            tvCommodityListTabComment.setSelected(true);
            tvCommodityListTabNewest.setSelected(false);
            llCommodityListTabPrice.setSelected(false);
            tvCommodityListTabSalesVolume.setSelected(false);

        }
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // The base loadMore runs first, before the last-page flag is checked.
        super.loadMore(itemsCount, maxLastVisiblePosition);
        if (isMaxPage) {
            // Stops further load-more calls once the server has reported no more data.
            disableLoadMore("没有更多商品了");
        } else {
            // The page number is advanced before the request; a failed page steps it back, so
            // the next load asks for that page again.
            currentPageNum += 1;
            getCommodityList();
        }
    }

    @Override
    public void onRefresh() {
        // Unlike reLoad, skips the empty-state loading view, so the current list stays visible
        // while the refresh runs.
        super.onRefresh();
        requestData();
    }

    /**
     * Handles a successful list reply: page 1 clears the old entries before appending, so a reload
     * replaces the list while later pages add to it.
     */
    public void onEventMainThread(ResponseSuccess success) {
        switch (success.getRequestAction()) {
            case GET_COMMODITY_LIST:
                emptyLoadSuccess();

                if (currentPageNum == 1) {
                    clearAllData();
                }
                List<ShopInfoVo> shopInfoVos = (List<ShopInfoVo>) success.getResultContent();
                addAll(shopInfoVos);
                break;
        }
    }

    /**
     * Handles a failed list reply. The no-more-data status marks the last page and stops paging.
     * Any other error shows a toast; on page 1 it shows the empty-state error with a retry label,
     * and on a later page it steps the page number back.
     */
    public void onEventMainThread(ResponseFailure failure) {
        switch (failure.getRequestAction()) {
            case GET_COMMODITY_LIST:
                // 201表示已没有更多数据
                if (failure.getStatusCode() == StatusCode.NOT_MORE_DATA) {
                    isMaxPage = true;
                    emptyLoadSuccess();
                    disableLoadMore("没有更多商品了");
                } else {
                    isMaxPage = false;
                    showShortToast(failure.getMessage());
                    if (currentPageNum <= 1) {
                            emptyLoadFailure(failure.getMessage(), "请重试");
                    } else {
                        currentPageNum -= 1;
                    }
                }
                break;
        }
    }

    /**
     * The adapter is notified here rather than in the success handler, once the list request has
     * finished.
     */
    public void onEventMainThread(ResponseComplete complete) {
        switch (complete.getRequestAction()) {
            case GET_COMMODITY_LIST:
                notifyDataChange();
                break;
        }
    }

    /**
     * Shows the loading state and restarts at page 1; used by the sort tabs and initData.
     */
    public void reLoad() {
        emptyLoading();
        requestData();
    }

    private void requestData() {
        // Every full reload restarts paging from page 1 and clears the last-page flag.
        currentPageNum = 1;
        isMaxPage = false;
        getCommodityList();
    }

    /**
     * Switches between list and grid mode, saves the choice and rebuilds the rows. For example,
     * with the last bound row at 20, a 1000 px list and 200 px rows, 5 rows are subtracted to get
     * 15, and grid mode then scrolls to row 7, which shows entries 14 and 15. Going back, grid row
     * 8 becomes list row 16. The subtraction is skipped on the last page or before any row has
     * been measured.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // 切换显示模式后尽量保持原来的滚动位置
        if (!isMaxPage && itemView != null && itemView.getHeight() > 0) {
            // Counts how many rows fit on screen, to step back from the last bound row toward the
            // top visible one.
            int itemNum = recyclerView.getHeight() / itemView.getHeight();
            currentPosition -= itemNum;
        }

        if (isChecked) {
            commodity_display_font = DISPLAY_FONT_FIELD;
            currentPosition = currentPosition / 2;

            recyclerView.removeItemDecoration(listModeDivider);
            recyclerView.addItemDecoration(fieldModeDivider);
        } else {
            commodity_display_font = DISPLAY_FONT_LIST;
            currentPosition = currentPosition * 2;

            recyclerView.removeItemDecoration(fieldModeDivider);
            recyclerView.addItemDecoration(listModeDivider);
        }
        // Saved so the next start of this screen opens in the same mode, as read in initView.
        sharedPreferencesUtils.saveInt("commodity_display_font", commodity_display_font);
        // Setting the adapter again makes the list rebuild its rows, so holders and layouts for
        // the new mode are created before scrolling.
        recyclerView.setAdapter(mGeneralAdapter);
        recyclerView.scrollVerticallyToPosition(currentPosition);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView, so no events reach this activity after it is
        // destroyed.
        eventBus.unregister(this);
    }

    /**
     * Holds the views of a list-mode row, found in initItemView by list-layout ids.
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
        public void initItemView(View itemView) {
            ivCommodityIcon = (ImageView) itemView.findViewById(R.id.iv_commodity_icon);
            tvCommodityName = (TextView) itemView.findViewById(R.id.tv_commodity_name);
            tvCommodityPrice = (TextView) itemView.findViewById(R.id.tv_commodity_price);
            ratingCommodityScore = (RatingBar) itemView.findViewById(R.id.rating_commodity_score);
            tv_commodity_comment_num = (TextView) itemView.findViewById(R.id.tv_commodity_comment_num);
        }
    }

    /**
     * Holds one grid row with a left and a right cell, each with its own icon, name and price
     * views.
     */
    class FieldFontViewHolder extends BaseViewHolder {

        LinearLayout ll_commodity_item_left;
        ImageView ivCommodityIconFieldLeft;
        TextView tvCommodityNameFieldLeft;
        TextView tvCommodityPriceFieldLeft;

        LinearLayout ll_commodity_item_right;
        ImageView ivCommodityIconFieldRight;
        TextView tvCommodityNameFieldRight;
        TextView tvCommodityPriceFieldRight;

        public FieldFontViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initItemView(View itemView) {
            ivCommodityIconFieldLeft = (ImageView) itemView.findViewById(R.id.iv_commodity_icon_field_left);
            tvCommodityNameFieldLeft = (TextView) itemView.findViewById(R.id.tv_commodity_name_field_left);
            tvCommodityPriceFieldLeft = (TextView) itemView.findViewById(R.id.tv_commodity_price_field_left);

            ivCommodityIconFieldRight = (ImageView) itemView.findViewById(R.id.iv_commodity_icon_field_right);
            tvCommodityNameFieldRight = (TextView) itemView.findViewById(R.id.tv_commodity_name_field_right);
            tvCommodityPriceFieldRight = (TextView) itemView.findViewById(R.id.tv_commodity_price_field_right);

            ll_commodity_item_left = (LinearLayout) itemView.findViewById(R.id.ll_commodity_item_left);
            ll_commodity_item_right = (LinearLayout) itemView.findViewById(R.id.ll_commodity_item_right);
        }
    }

    /**
     * Captures the entry when the cell is bound, so a tap opens that entry's detail even after the
     * row's holder is reused; each rebind installs a new listener.
     */
    class OnItemClick implements View.OnClickListener {

        private ShopInfoVo commodity;

        public OnItemClick(ShopInfoVo commodity) {
            this.commodity = commodity;
        }

        @Override
        public void onClick(View v) {
            jumpToCommodityDetail(commodity.getShopId());
        }
    }
}
