/*
 * Builds the mall home screen: a header holding an image carousel and a grid of navigation
 * options, above a list of content modules. initData registers on the event bus, then reLoad
 * fetches the index content in one signed request tagged GET_INDEX_CONTENT. The success handler
 * fills the carousel and rebuilds both backing lists. The failure handler shows a fixed set of
 * fallback pictures and a retry view. The complete handler ends pull-to-refresh and notifies both
 * adapters, and the grid keeps four built-in entries at positions 0–3 ahead of server entries, an
 * order onItemClick depends on.
 */
package com.seldevo.nyg.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.CommodityDetailActivity;
import com.seldevo.nyg.activity.CommodityListActivity;
import com.seldevo.nyg.activity.CommoditySearchActivity;
import com.seldevo.nyg.activity.NoticeDetailActivity;
import com.seldevo.nyg.activity.NoticeListActivity;
import com.seldevo.nyg.activity.OrderListActivity;
import com.seldevo.nyg.activity.ShoppingCartActivity;
import com.seldevo.nyg.activity.UserCommodityCollectActivity;
import com.seldevo.nyg.adapter.MallIndexAdapter;
import com.seldevo.nyg.adapter.base.BaseViewHolder;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.index.bean.vo.IndexContentInfo;
import com.seldevo.nyg.bean.index.bean.vo.IndexLunfanContentVo;
import com.seldevo.nyg.bean.index.bean.vo.IndexMoudleVo;
import com.seldevo.nyg.bean.index.bean.vo.IndexNavVo;
import com.seldevo.nyg.fragment.base.BaseListFragment;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.utils.SignUtils;
import com.seldevo.nyg.view.CircularImageView;
import com.seldevo.nyg.view.MyGridView;
import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallIndexFragment extends BaseListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {


    private Map<String, Object> item = new HashMap<>();
    /**
     * Backing list of the option grid: positions 0–3 hold the built-in entries from names and
     * imageRes, and server-supplied entries follow them.
     */
    private List<IndexNavVo> indexOptions = new ArrayList<>();
    /**
     * Parallel to imageRes, so index i of both arrays describes the same built-in option; their
     * length of four is what the position checks in onItemClick and the grid's initData assume.
     */
    private String[] names = {"公告", "购物车", "我的订单", "我的收藏"};
    private int[] imageRes = {R.drawable.ic_notice, R.drawable.ic_shopping_cart, R.drawable.ic_my_order, R.drawable.ic_collection};
    private MallIndexAdapter mallIndexAdapter;
    /**
     * Modules shown by mallIndexAdapter; cleared and refilled on each successful load.
     */
    private List<IndexMoudleVo> data = new ArrayList<>();
    private LinearLayout llIndexSearch;
    private List<String> imageUrlList = new ArrayList<>();
    /**
     * Fallback carousel pictures, copied into imageUrlList in initView and shown only after the
     * index request fails.
     */
    private String[] imageUrls = {
            "http://e.hiphotos.baidu.com/zhidao/wh%3D600%2C800/sign=72ba7c525143fbf2c579ae25804ee6b8/6f061d950a7b0208cf1266bb60d9f2d3562cc895.jpg",
            "http://img2.imgtn.bdimg.com/it/u=1413190639,1879842169&fm=21&gp=0.jpg",
            "http://img2.imgtn.bdimg.com/it/u=464866713,2860775915&fm=21&gp=0.jpg"
    };
    private IndexOptionsAdapter indexOptionsAdapter = new IndexOptionsAdapter();
    private MyGridView mgv_index_options;
    /**
     * Inflated in initView, holds the carousel and the option grid, and is attached as the list
     * header at the end of initData.
     */
    private View headerView;
    private ConvenientBanner<IndexLunfanContentVo> cb_index_picture_carousel;
    // Same banner view, used with fallback images when loading fails
    private ConvenientBanner<String> cb_index_picture_carousel_failure;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_mall_index;
    }

    @Override
    protected void initView(View parentView) {
        super.initView(parentView);
        bindEmptyView(recyclerView);
        // The list is passed as parent only for layout parameters, with attachToRoot false; the
        // view is attached later through setNormalHeader.
        headerView = inflater.inflate(R.layout.layout_index_header,recyclerView,false);
        llIndexSearch = (LinearLayout) parentView.findViewById(R.id.ll_index_search);
        mgv_index_options = (MyGridView) headerView.findViewById(R.id.mgv_index_options);
        for (int i = 0; i < imageUrls.length; i++) {
            imageUrlList.add(imageUrls[i]);
        }
        recyclerView.setTransitionEffect(0);
        cb_index_picture_carousel =(ConvenientBanner<IndexLunfanContentVo>) headerView.findViewById(R.id.cb_index_picture_carousel);
        cb_index_picture_carousel_failure =(ConvenientBanner<String>) headerView.findViewById(R.id.cb_index_picture_carousel);
    }

    @Override
    protected void initData() {
        // Registration comes before reLoad sends the request, so the handlers below are subscribed
        // by the time the response is posted.
        eventBus.register(this);

        reLoad();

        // The defaults are added before the grid gets its adapter, so the four built-in entries
        // show before any server response.
        addDefaultOptions();
        mgv_index_options.setAdapter(indexOptionsAdapter);
        mgv_index_options.setOnItemClickListener(this);

        mallIndexAdapter = new MallIndexAdapter(data, outMetrics, parentActivity);

        setAdapter(mallIndexAdapter);

        llIndexSearch.setOnClickListener(this);
        setNormalHeader(headerView);
    }

    /**
     * Builds the signed parameter map, appends its encrypted form to the URL, and asks for the
     * result as IndexContentInfo tagged GET_INDEX_CONTENT, the action every handler below switches
     * on.
     */
    private void loadIndexData() {

        Map<String, Object> params = SignUtils.getParameters();
        requester.sendDefaultRequest("http://203.0.113.10/ShopSite/shop/site/index/selectIndexContent.action" + SignUtils.createEncryptionParam(params), IndexContentInfo.class, RequestAction.GET_INDEX_CONTENT);
    }

    /**
     * Appends one IndexNavVo per built-in name with its local drawable; the success handler clears
     * indexOptions before calling it again, otherwise the four entries would be added twice.
     */
    private void addDefaultOptions() {
        for (int i = 0; i < names.length; i++) {
            IndexNavVo indexNav = new IndexNavVo();
            indexNav.setNavName(names[i]);
            indexNav.setShowImgRes(imageRes[i]);
            indexOptions.add(indexNav);
        }
    }

    /**
     * Handles successful responses; actions other than GET_INDEX_CONTENT are ignored. Adapters are
     * notified in the ResponseComplete handler, not here.
     */
    public void onEventMainThread(ResponseSuccess success) {
        switch (success.getRequestAction()) {
            case GET_INDEX_CONTENT:
                emptyLoadSuccess();
                // Auto-advances the carousel every 5000 ms, five seconds per page.
                cb_index_picture_carousel.startTurning(5000);
                IndexContentInfo indexContentInfo = (IndexContentInfo) success.getResultContent();

                // Each page gets an ImageViewHolder bound to one entry of the server's carousel
                // list; the two drawables are the unselected and selected indicator dots.
                cb_index_picture_carousel.setPages(new CBViewHolderCreator() {
                    @Override
                    public Object createHolder() {
                        return new ImageViewHolder();
                    }
                },indexContentInfo.getIndexLunfanContentList())
                        .setPageIndicator(new int[]{R.drawable.dot_normal, R.drawable.dot_selected})
                        .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);

                // Both lists are cleared, then the defaults go back in before the server's nav
                // list so they stay at positions 0–3. With three server entries the grid ends with
                // seven options, positions 4–6 coming from the server.
                data.clear();
                indexOptions.clear();
                data.addAll(indexContentInfo.getIndexMoudleList());
                addDefaultOptions();
                indexOptions.addAll(indexContentInfo.getIndexNavList());
                break;
        }
    }

    /**
     * On failure the carousel shows the fixed fallback URLs and the empty view offers a retry that
     * calls reLoad.
     */
    public void onEventMainThread(ResponseFailure failure) {
        switch (failure.getRequestAction()) {
            case GET_INDEX_CONTENT:
                cb_index_picture_carousel_failure.startTurning(5000);
                cb_index_picture_carousel_failure.setPages(new CBViewHolderCreator() {
                            @Override
                            public Object createHolder() {
                                return new FailureImageViewHolder();
                            }
                        },imageUrlList)
                        .setPageIndicator(new int[]{R.drawable.dot_normal, R.drawable.dot_selected})
                        .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
                // The retry target is given by the method name string, so renaming reLoad means
                // changing this string too.
                clickReloadButton(this, "reLoad");
                emptyLoadFailure(failure.getMessage(), "请重试");
                showShortToast(failure.getMessage());
                break;
        }
    }

    /**
     * Runs after either outcome of the index request: stops the pull-to-refresh indicator and
     * redraws the module list and the option grid from the lists the success handler rebuilt.
     */
    public void onEventMainThread(ResponseComplete complete) {
        switch (complete.getRequestAction()) {
            case GET_INDEX_CONTENT:
                recyclerView.mPtrFrameLayout.refreshComplete();
                mallIndexAdapter.notifyDataSetChanged();
                indexOptionsAdapter.notifyDataSetChanged();
                break;
        }
    }


    /**
     * Puts the empty view into its loading state before requesting; onRefresh skips that step and
     * only reissues the request.
     */
    public void reLoad() {
        emptyLoading();
        loadIndexData();
    }

    @Override
    public void onRefresh() {
        loadIndexData();
    }

    /**
     * The same item layout is returned for every view type.
     */
    @Override
    protected int getItemLayoutResId(int type) {
        return R.layout.layout_index_product_item_tfont_left;
    }

    /**
     * Load-more is off because the whole index arrives in one response with no paging.
     */
    @Override
    protected boolean isEnableLoadMore() {
        return false;
    }

    @Override
    protected BaseViewHolder getViewHolder(View itemView, int type) {
        return null;
    }

    @Override
    protected void initItemData(BaseViewHolder holder, int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_index_search:
                startActivity(CommoditySearchActivity.class);
                break;
        }
    }

    /**
     * Positions 0–3 are the built-in options in the order of names; any higher position is a
     * server entry whose shop type id is passed to the commodity list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        switch (position) {
            case 0:
                startActivity(NoticeListActivity.class);
                break;
            case 1:
                // Passes the cart title-mode constant for the variant with a back button to
                // ShoppingCartActivity.
                bundle.putInt(ShoppingCartFragment.KEY_SHOPPING_CART_TITLE_MODE, ShoppingCartFragment.TITLE_MODE_SHOPPING_CART_HAVE_BACK);
                startActivity(ShoppingCartActivity.class, bundle);

                break;
            case 2:

                // Orders and favorites open only when isLogin() returns true; otherwise nothing is
                // started here.
                if (isLogin())
                    startActivity(OrderListActivity.class);
                break;
            case 3:
                if (isLogin())
                    startActivity(UserCommodityCollectActivity.class);
                break;
            default:
                bundle.putInt("shopInfo.typeId",indexOptions.get(position).getShopTypeId());
                startActivity(CommodityListActivity.class, bundle);

        }
    }

    /**
     * Removes the subscription made in initData so no response handler runs after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    /**
     * Carousel page for server content: shows the entry's image stretched with FIT_XY and, when
     * tapped, opens a screen chosen by the entry's type.
     */
    public class ImageViewHolder implements CBPageAdapter.Holder<IndexLunfanContentVo>{
        private ImageView imageView;
        @Override
        public View createView(Context context) {
            imageView=new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, final IndexLunfanContentVo data) {
            imageLoader.displayImage(data.getShowImg(),imageView,MallApplication.options);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 0 opens the commodity detail with fkId as the shop id, and type 1 opens
                    // the notice detail with fkId as the information id. Any other type leaves the
                    // tap without effect.
                    int lunfanType = data.getLunfanType();
                    Bundle bundle = new Bundle();
                    if(lunfanType==0){
                        bundle.putInt("shopInfo.shopId", data.getFkId());
                        startActivity(CommodityDetailActivity.class,bundle);
                    } else if (lunfanType==1) {
                        bundle.putInt("information.informationId",data.getFkId());
                        startActivity(NoticeDetailActivity.class,bundle);
                    }
                }
            });
        }
    }


    /**
     * Carousel page for the fallback URLs; it loads the picture and installs an empty click
     * listener, so taps do nothing.
     */
    public class FailureImageViewHolder implements CBPageAdapter.Holder<String>{
        private ImageView imageView;
        @Override
        public View createView(Context context) {
            imageView=new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, String data) {
            imageLoader.displayImage(data,imageView,MallApplication.options);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Grid adapter reading indexOptions directly, so it must be notified after that list changes,
     * which the ResponseComplete handler does.
     */
    class IndexOptionsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return indexOptions.size();
        }

        @Override
        public Object getItem(int position) {
            return indexOptions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Views are inflated and looked up once per new item and cached in the tag; recycled
            // views take their holder back from the tag.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = inflater.inflate(R.layout.layout_index_options_item, parent, false);
                vh.assignViews(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.initData(position);
            return convertView;
        }

        class ViewHolder {
            CircularImageView civ_index_options_image;
            TextView tvIndexOptionsText;

            public void assignViews(View convertView) {

                civ_index_options_image = (CircularImageView) convertView.findViewById(R.id.civ_user_head_img);

                tvIndexOptionsText = (TextView) convertView.findViewById(R.id.tv_index_options_text);
            }

            /**
             * Built-in entries carry a drawable resource and server entries an image URL, so the
             * picture source depends on the position.
             */
            public void initData(int position) {
                IndexNavVo indexNav = indexOptions.get(position);

                // The first four options are the built-in local entries
                if (position < 4) {
                    civ_index_options_image.setImageResource(indexNav.getShowImgRes());
                } else {

                    String showImg = indexNav.getShowImg();
                    imageLoader.displayImage(showImg, civ_index_options_image, MallApplication.options);

                }
                tvIndexOptionsText.setText(indexNav.getNavName());
            }
        }
    }
}
