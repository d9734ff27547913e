/*
 * Shows one product's detail screen. The product id comes from the launching extras, and the
 * product info is requested over the network. When the result arrives it fills an image banner,
 * the text fields, the ratings, the first comment and the collect checkbox. Each request is sent
 * with a RequestAction tag, and its result comes back as an event-bus event to the
 * onEventMainThread overloads, which switch on that tag; the bus is registered in initView and
 * unregistered in onDestroy. The screen is two stacked pages in a ScrollViewContainer, and the
 * second page's web view is only loaded the first time that page is reached. The loaded shopInfo
 * is shared state, so share, more comments, add-to-cart and buy-now do nothing until it is
 * non-null.
 */
package com.seldevo.nyg.activity;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseActivity;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.shop.bean.vo.ShopCommentVo;
import com.seldevo.nyg.bean.shop.bean.vo.ShopImgVo;
import com.seldevo.nyg.bean.shop.bean.vo.ShopInfoVo;
import com.seldevo.nyg.fragment.ShoppingCartFragment;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.utils.SignUtils;
import com.seldevo.nyg.view.MyScrollView;
import com.seldevo.nyg.view.PhoneNoTextView;
import com.seldevo.nyg.view.ScrollViewContainer;
import com.seldevo.nyg.view.YsnowScrollView;
import com.seldevo.nyg.view.YsnowWebView;
import com.seldevo.nyg.widget.popupwindow.CommoditySpecPopupWindow;
import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商品详情
 */
public class CommodityDetailActivity extends BaseActivity implements ScrollViewContainer.onLoadPageListener, View.OnClickListener {

    /**
     * 图文详情是否尚未加载
     */
    private boolean isFirstLoad = true;

    private ImageView iv_commodity_detail_to_top;
    private ScrollViewContainer sv_commodity_detail_parent;
    private MyScrollView sv_commodity_detail_one;
    private YsnowScrollView sv_commodity_detail_two;
    // 准备图片地址列表
    private ArrayList<String> imageUrls = new ArrayList<>();
    // 商品轮播
    private ConvenientBanner cbCommodityPictureCarousel;
    // 商品信息
    private TextView tvCommodityDetailName;//商品名称
    private TextView tvCommodityDetailDesc;//商品描述
    private TextView tvCommodityDetailPrice;//现价
    private TextView tvCommodityDetailPriceOld;//原价
    private TextView tvCommodityDetailSalesCount;//销售量
    private TextView tv_commodity_detail_comment_num; // 商品评论数

    private TextView tv_commodity_zhpf;
    private RatingBar rtb_commodity_zhpj;
    private Button btn_commodity_add_shopping_cart;
    private Button btn_commodity_purchase_immediately;
    private TextView tv_commodity_detail_shopping_cart;
    private CheckBox cb_commodity_detail_collect;
    private TextView tv_commodity_detail_more_comment;
    private RatingBar rtb_commodity_comment_score;
    private PhoneNoTextView tv_comment_userNick;
    private TextView tv_comment_time;
    private TextView tv_comment_content;
    private YsnowWebView wv_commodity_detail_imgAndTxt;
    private LinearLayout ll_commodity_detail_first_comment;
    private TextView tv_commodity_detail_share;

    private LinearLayout ll_commodity_detail_collect;
    private LinearLayout ll_commodity_detail_bottom;

    /**
     * Built in loadCommodityDetails from the loaded product, so it exists only after a successful
     * details response; the cart and buy buttons reach it only when shopInfo is non-null.
     */
    private CommoditySpecPopupWindow popupWindow;

    // 商品id
    private int commodityId;
    /**
     * Null until a GET_COMMODITY_DETAILS success arrives; the click handlers check it before using
     * product data.
     */
    private ShopInfoVo shopInfo;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_commodity_detail);
    }

    @Override
    protected void initView() {
        // Registered first so the response handlers are in place before initData sends the details
        // request; onDestroy undoes it.
        eventBus.register(this);
        // The product id uses the same key that the details request later sends; 0 is passed as
        // the default when the extra is absent.
        commodityId = getInt("shopInfo.shopId", 0);

        setTitleText(res.getString(R.string.title_activity_commodity_detail));

        sv_commodity_detail_parent = (ScrollViewContainer) findViewById(R.id.sv_commodity_detail_parent);
        sv_commodity_detail_one = (MyScrollView) findViewById(R.id.sv_commodity_detail_one);
        sv_commodity_detail_two = (YsnowScrollView) findViewById(R.id.sv_commodity_detail_two);

//        ScrollView拖动与滑动退出冲突，需要手动处理
        sv_commodity_detail_one.setOnDragListener(new View.OnDragListener() {

            // Every drag action except ACTION_DRAG_ENDED turns swipe-back off, and the end action
            // turns it back on. Returning false leaves the event unconsumed.
            @Override
            public boolean onDrag(View v, DragEvent event) {
                //拖动结束时恢复滑动退出
                setSwipeBackEnable(DragEvent.ACTION_DRAG_ENDED == event.getAction());
                return false;
            }

        });
        sv_commodity_detail_two.setOnDragListener(new View.OnDragListener() {

            // Same rule as the first page, so dragging either page blocks the swipe-back gesture
            // until the drag ends.
            @Override
            public boolean onDrag(View v, DragEvent event) {
                //拖动结束时恢复滑动退出
                setSwipeBackEnable(DragEvent.ACTION_DRAG_ENDED == event.getAction());
                return false;
            }
        });

        cbCommodityPictureCarousel = (ConvenientBanner) findViewById(R.id.cb_commodity_picture_carousel);
        tvCommodityDetailName = (TextView) findViewById(R.id.tv_commodity_detail_name);
        tvCommodityDetailPrice = (TextView) findViewById(R.id.tv_commodity_detail_price);
        tvCommodityDetailPriceOld = (TextView) findViewById(R.id.tv_commodity_detail_price_old);
        tvCommodityDetailSalesCount = (TextView) findViewById(R.id.tv_commodity_detail_sales_count);
        tvCommodityDetailDesc = (TextView) findViewById(R.id.tv_commodity_detail_desc);
        tv_commodity_detail_more_comment = (TextView) findViewById(R.id.tv_commodity_detail_more_comment);
        tv_commodity_detail_comment_num = (TextView) findViewById(R.id.tv_commodity_detail_comment_num);
        tv_commodity_zhpf = (TextView) findViewById(R.id.tv_commodity_zhpf);
        tv_commodity_detail_share = (TextView) findViewById(R.id.tv_commodity_detail_share);

        rtb_commodity_zhpj = (RatingBar) findViewById(R.id.rtb_commodity_zhpj);

        btn_commodity_add_shopping_cart = (Button) findViewById(R.id.btn_commodity_add_shopping_cart);
        btn_commodity_purchase_immediately = (Button) findViewById(R.id.btn_commodity_purchase_immediately);
        ll_commodity_detail_bottom = (LinearLayout) findViewById(R.id.ll_commodity_detail_bottom);
        tv_commodity_detail_shopping_cart = (TextView) findViewById(R.id.tv_commodity_detail_shopping_cart);
        ll_commodity_detail_collect = (LinearLayout) findViewById(R.id.ll_commodity_detail_collect);
        cb_commodity_detail_collect = (CheckBox) findViewById(R.id.cb_commodity_detail_collect);

        ll_commodity_detail_first_comment = (LinearLayout) findViewById(R.id.ll_commodity_detail_first_comment);
        rtb_commodity_comment_score = (RatingBar) findViewById(R.id.rtb_commodity_comment_score);
        tv_comment_userNick = (PhoneNoTextView) findViewById(R.id.tv_comment_userNick);
        tv_comment_time = (TextView) findViewById(R.id.tv_comment_time);
        tv_comment_content = (TextView) findViewById(R.id.tv_comment_content);

        wv_commodity_detail_imgAndTxt = (YsnowWebView) findViewById(R.id.wv_commodity_detail_imgAndTxt);
        iv_commodity_detail_to_top = (ImageView) findViewById(R.id.iv_commodity_detail_to_top);

        sv_commodity_detail_parent.setOutMetrics(outMetrics);
        sv_commodity_detail_parent.setLl_commodity_detail_bottom(ll_commodity_detail_bottom);

        // JavaScript is enabled for the image-and-text page that onLoadSecondPage loads into this
        // view.
        WebSettings webSettings = wv_commodity_detail_imgAndTxt.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);

        // The original price is drawn struck through, next to the current price shown with a
        // currency sign.
        tvCommodityDetailPriceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // From here the container calls back onLoadFirstPage, onLoadSecondPage, onMoving and
        // onCancel on this activity.
        sv_commodity_detail_parent.setOnLoadSecondPageListener(this);

        // The first page is handed to the base class's empty-state helpers, which
        // requestCommodityDetails and the response handlers drive through emptyLoading,
        // emptyLoadSuccess and emptyLoadFailure.
        bindEmptyView(sv_commodity_detail_one);
    }

    @Override
    protected void initData() {
        // The request is asynchronous, so the listeners below are attached before any result is
        // shown; clicks that need product data stay guarded by the shopInfo null checks.
        requestCommodityDetails();

        tv_commodity_detail_more_comment.setOnClickListener(this);
        btn_commodity_add_shopping_cart.setOnClickListener(this);
        btn_commodity_purchase_immediately.setOnClickListener(this);
        tv_commodity_detail_shopping_cart.setOnClickListener(this);
        cb_commodity_detail_collect.setOnClickListener(this);
        iv_commodity_detail_to_top.setOnClickListener(this);
        tv_commodity_detail_share.setOnClickListener(this);
    }

    /**
     * Results for the three request kinds this screen sends all arrive here, told apart by the
     * action tag given when each request was made.
     */
    public void onEventMainThread(ResponseSuccess responseSuccess) {
        switch (responseSuccess.getRequestAction()) {
            case GET_COMMODITY_DETAILS:
                emptyLoadSuccess();
                // The cast matches the ShopInfoVo.class type that requestCommodityDetails asked
                // the requester to parse.
                shopInfo = (ShopInfoVo) responseSuccess.getResultContent();
                loadCommodityDetails(shopInfo);
                break;

            case ADD_COMMODITY_COLLECT:
                // Collect requests are sent with String.class, so the content is a message string
                // that is shown as a toast.
                showShortToast((String) responseSuccess.getResultContent());
                cb_commodity_detail_collect.setChecked(true);
                // RESULT_OK reports back to the launching screen that the collect state changed.
                setResult(RESULT_OK);
                break;

            case DEL_COMMODITY_COLLECT:
                showShortToast((String) responseSuccess.getResultContent());
                cb_commodity_detail_collect.setChecked(false);
                setResult(RESULT_OK);
                break;
        }
    }

    public void onEventMainThread(ResponseFailure responseFailure) {
        switch (responseFailure.getRequestAction()) {
            case GET_COMMODITY_DETAILS:
                // The string names the public reLoad method below, so the two must be kept in step
                // if either is renamed.
                clickReloadButton(this, "reLoad");
                emptyLoadFailure(responseFailure.getMessage(), "请重试");
                showShortToast(responseFailure.getMessage());
                break;

            case ADD_COMMODITY_COLLECT:
            case DEL_COMMODITY_COLLECT:
                // 请求失败时恢复点击前的勾选状态
                cb_commodity_detail_collect.setChecked(responseFailure.getRequestAction() == RequestAction.DEL_COMMODITY_COLLECT);
                showShortToast(responseFailure.getMessage());
                break;
        }
    }

    /**
     * Complete events are received but need no action on this screen.
     */
    public void onEventMainThread(ResponseComplete responseComplete) {

    }

    /**
     * Called through the "reLoad" name registered in the failure handler, which is why it is
     * public; it repeats the same details request.
     */
    public void reLoad() {
        requestCommodityDetails();
    }

    /**
     * 请求商品详情
     */
    private void requestCommodityDetails() {
        // Puts the bound first page into its loading state; the success or failure handler moves
        // it out again.
        emptyLoading();

        Map<String, Object> params = SignUtils.getParameters();
        params.put("shopInfo.shopId", commodityId);
        // The user id is added only when a user object exists. Without one, the request carries
        // only the shop id and the signing parameters.
        if (MallApplication.user != null) {
            params.put("shopInfo.userId", MallApplication.user.getUserId());
        }

        requester.sendDefaultRequest(
                "http://203.0.113.10/Basics_ShopSite/shopSite/site/shop/shopinfo/selectShopInfo.action" + SignUtils.createEncryptionParam(params),
                ShopInfoVo.class, RequestAction.GET_COMMODITY_DETAILS);
    }

    /**
     * A null result leaves every view unchanged and creates no popup, so the guarded buttons stay
     * inactive.
     */
    private void loadCommodityDetails(ShopInfoVo shopInfo) {
        if (shopInfo != null) {
            // A new popup is built from this product for each successful load, and it is what the
            // add-to-cart and buy-now buttons open.
            popupWindow = new CommoditySpecPopupWindow(this, shopInfo);

            List<ShopImgVo> shopImgList = shopInfo.getShopImgList();
            if (shopImgList != null) {
                // The URLs are collected in the same order as shopImgList, so a banner position
                // indexes the matching URL when the image viewer opens.
                for (ShopImgVo shopImg : shopImgList) {
                    imageUrls.add(shopImg.getImgUrl());
                }

                // The banner is given the ShopImgVo list itself; each page holder receives one
                // element and its position in UpdateUI.
                cbCommodityPictureCarousel
                        .setPages(
                                new CBViewHolderCreator() {
                                    @Override
                                    public Object createHolder() {
                                        return new CommodityImageViewHolder();
                                    }
                                }, shopImgList)
                        .setPageIndicator(new int[]{R.drawable.dot_normal, R.drawable.dot_selected})
                        .setPageTransformer(ConvenientBanner.Transformer.DepthPageTransformer);
            }

            tvCommodityDetailName.setText(shopInfo.getShopName());
            tvCommodityDetailDesc.setText(shopInfo.getShopDesc());
            tvCommodityDetailPriceOld.setText(shopInfo.getDelPrice() + "");
            tvCommodityDetailPrice.setText("￥" + shopInfo.getShowPrice());
            tvCommodityDetailSalesCount.setText(shopInfo.getShopSaleNum() + "人已购买");
            // For example, a review count of 12 shows as "(12人)".
            tv_commodity_detail_comment_num.setText("(" + shopInfo.getShopPjNum() + "人)");
            rtb_commodity_zhpj.setRating(shopInfo.getShopZhPj());
            // The same overall score feeds both the star bar and the text label.
            tv_commodity_zhpf.setText("综合评分:" + shopInfo.getShopZhPj());
            // An isCollection of 0 shows the product as not collected; any other value shows it as
            // collected.
            if (shopInfo.getIsCollection() == 0) {
                cb_commodity_detail_collect.setChecked(false);
            } else {
                cb_commodity_detail_collect.setChecked(true);
            }

            loadFirstComment(shopInfo.getShopComment());
        }
    }

    /**
     * A null comment clears every child of the first-comment block, including the score, nickname,
     * time and content views, and shows a single 16sp "no comments" hint instead.
     */
    private void loadFirstComment(ShopCommentVo shopComment) {
        if (shopComment == null) {
            ll_commodity_detail_first_comment.removeAllViews();
            TextView hint = new TextView(this);
            hint.setText("暂无评论");
            hint.setTextSize(16);
            ll_commodity_detail_first_comment.addView(hint);
        } else {
            // The comment level drives the star count, and the remaining fields are copied as
            // text.
            rtb_commodity_comment_score.setRating(shopComment.getCommentLv());
            tv_comment_userNick.setText(shopComment.getUserName());
            tv_comment_time.setText(shopComment.getCreateTime());
            tv_comment_content.setText(shopComment.getCommentCon());
        }
    }

    /**
     * 商品图片轮播显示
     */
    class CommodityImageViewHolder implements CBPageAdapter.Holder<ShopImgVo> {

        /**
         * Each holder keeps its own view, created in createView and then filled by UpdateUI.
         */
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, ShopImgVo data) {
            // imageLoader and the shared display options load the image asynchronously into this
            // holder's view.
            imageLoader
                    .displayImage(data.getImgUrl(), imageView, MallApplication.options);
            // The listener captures the page position, so a tap opens the viewer at that image.
            imageView.setOnClickListener(new ImageClickListener(position));
        }

        /**
         * 点击这个图片的监听器
         */
        class ImageClickListener implements View.OnClickListener {

            private int position;

            public ImageClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The viewer gets the full URL list and the tapped index; for example, tapping the
                // third banner page sends position 2.
                bundle.putStringArrayList("imgUrls", imageUrls);
                bundle.putInt("imgPosition", position);
                startActivity(LookImageActivity.class, bundle);
            }
        }
    }

    @Override
    public void onLoadFirstPage() {
        iv_commodity_detail_to_top.setVisibility(View.GONE);
    }

    @Override
    public void onLoadSecondPage() {
        // The web page is requested only on the first arrival at the second page; later arrivals
        // reuse what is already loaded.
        if (isFirstLoad) {
            Map<String, Object> parameters = SignUtils.getParameters();
            parameters.put("shopInfo.shopId", commodityId);
            wv_commodity_detail_imgAndTxt
                    .loadUrl("http://203.0.113.10/Basics_ShopSite/shopSite/site/shop/shopinfo/selectShopDesc.action" + SignUtils.createEncryptionParam(parameters));

            // The flag is cleared after loadUrl is called, so returning to the first page and
            // coming back does not load the page again.
            isFirstLoad = false;
        }

        iv_commodity_detail_to_top.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMoving(MotionEvent event) {
        // 一旦开始移动了，就消除掉滑动退出
        setSwipeBackEnable(false);
    }

    @Override
    public void onCancel(MotionEvent event) {
        // 没有发生移动时，恢复滑动退出
        setSwipeBackEnable(true);
    }

    @Override
    public void onClick(View v) {
        // A single bundle serves the branches that launch another screen; the other branches leave
        // it unused.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tv_commodity_detail_share:
                if (shopInfo != null) {
                    Map<String, Object> params = SignUtils.getParameters();
                    params.put("shopInfo.shopId", shopInfo.getShopId());
                    // Share content uses the loaded product's name, icon and description, plus a
                    // signed share URL built from the product id.
                    umengUtils.setShareContent(shopInfo.getShopName(), shopInfo.getShopIcon(), shopInfo.getShopDesc(), "http://203.0.113.10/Basics_ShopSite/shopSite/site/shop/shopinfo/shopShare.action" + SignUtils.createEncryptionParam(params));
                    umengUtils.doShareNotWeiBo();
                }
                break;

            case R.id.tv_commodity_detail_more_comment:
                if (shopInfo != null) {
                    // The comment screen gets the id from the loaded product rather than from
                    // commodityId.
                    bundle.putInt("shopId", shopInfo.getShopId());
                    startActivity(CommodityCommentActivity.class, bundle);
                }
                break;

            case R.id.tv_commodity_detail_shopping_cart:
                // Opens the cart in the mode with a back button, since it is shown on top of this
                // screen.
                bundle.putInt(ShoppingCartFragment.KEY_SHOPPING_CART_TITLE_MODE, ShoppingCartFragment.TITLE_MODE_SHOPPING_CART_HAVE_BACK);
                startActivity(ShoppingCartActivity.class, bundle);
                break;

            case R.id.cb_commodity_detail_collect:
                handleCommodityCollect();
                break;

            case R.id.btn_commodity_add_shopping_cart:
                if (shopInfo != null) {
                    // The popup opens at the bottom of the root view in add-to-cart mode. The
                    // buy-now branch opens the same popup in MODE_BUY_NOW.
                    popupWindow
                            .showAtLocation(root, Gravity.BOTTOM, 0, getWindowHeight(), CommoditySpecPopupWindow.MODE_ADD_SHOPPING_CART);
                }
                break;

            case R.id.btn_commodity_purchase_immediately:
                if (shopInfo != null) {
                    popupWindow
                            .showAtLocation(root, Gravity.BOTTOM, 0, getWindowHeight(), CommoditySpecPopupWindow.MODE_BUY_NOW);
                }
                break;

            case R.id.iv_commodity_detail_to_top:
                // Scrolls the container back to the first page, which in turn triggers
                // onLoadFirstPage and hides this button.
                sv_commodity_detail_parent.toTop();
                break;
        }
    }

    /**
     * 收藏商品
     */
    private void handleCommodityCollect() {
        // Only logged-in users send a request; otherwise the click is undone locally.
        if (isLogin()) {
            Map<String, Object> params = SignUtils.getParameters();
            params.put("shopCollection.userId", MallApplication.user.getUserId());
            params.put("shopCollection.shopId", commodityId);

            // 这里是点击之后的状态，未选中时取消收藏
            if (!cb_commodity_detail_collect.isChecked()) {
                requester.sendDefaultRequest(
                        "http://203.0.113.10/Basics_ShopSite/shopSite/site/shopcollection/deleteShopCollection.action" + SignUtils.createEncryptionParam(params),
                        String.class, RequestAction.DEL_COMMODITY_COLLECT);
            } else {
                requester.sendDefaultRequest(
                        "http://203.0.113.10/Basics_ShopSite/shopSite/site/shopcollection/insertShopCollection.action" + SignUtils.createEncryptionParam(params),
                        String.class, RequestAction.ADD_COMMODITY_COLLECT);
            }
        } else {
            // 未登录时恢复点击前的勾选状态
            cb_commodity_detail_collect.setChecked(!cb_commodity_detail_collect.isChecked());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the bus from delivering responses to a destroyed activity.
        eventBus.unregister(this);
    }

}
