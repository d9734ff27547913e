/*
 * Hosts the two-pane product category screen. It adds the first- and second-level category
 * fragments to its layout, fetches the category tree, and feeds both panes from one response. The
 * first pane gets the full list through a local broadcast. The second pane gets the first
 * category's children through the event bus, so its initial contents match the first-level row
 * highlighted by default. The search bar opens the commodity search screen, and a failed fetch
 * offers a retry that calls reLoad again.
 */
package com.seldevo.nyg.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.CommoditySearchActivity;
import com.seldevo.nyg.bean.shop.bean.vo.ShopTypeVo;
import com.seldevo.nyg.fragment.base.BaseFragment;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.utils.FragmentUtils;
import com.seldevo.nyg.utils.SignUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductClassifyFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout ll_commodity_classify_parent;
    private LinearLayout ll_index_search;
    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_product_classify;
    }

    @Override
    protected void initView(View parentView) {
        ll_commodity_classify_parent = (LinearLayout) parentView.findViewById(R.id.ll_commodity_classify_parent);
        ll_index_search= (LinearLayout) parentView.findViewById(R.id.ll_index_search);
        ll_index_search.setOnClickListener(this);
        bindEmptyView(ll_commodity_classify_parent);
    }

    @Override
    protected void initData() {
        // Registered before reLoad so the response events reach this fragment; onDestroy
        // unregisters it.
        eventBus.register(this);

        //添加商品一级分类
        FragmentUtils.addFragment(parentActivity, new ProductFirstClassifyFragment(), R.id.ll_first_classify);
        //添加商品二级分类
        FragmentUtils.addFragment(parentActivity, new ProductSecondClassifyFragment(), R.id.ll_second_classify);

        reLoad();
    }

    public void onEventMainThread(ResponseSuccess result) {
        switch(result.getRequestAction()){
            case GET_COMMODITY_CLASSIFY: //获取商品分类列表
                emptyLoadSuccess();

                //发送广播在商品一级分类加载数据
                List<ShopTypeVo> shopTypeVos = (List<ShopTypeVo>) result.getResultContent();
                Intent intent = new Intent(ProductFirstClassifyFragment.ACTION_PRODUCTFIRSTCLASSIFYRECEIVER);
                // The Parcelable list extra needs an ArrayList, hence the raw cast of the result
                // list.
                intent.putParcelableArrayListExtra("shopTypes",(ArrayList)shopTypeVos);
                lbm.sendBroadcast(intent);

                //发送事件总线在商品二级分类加载数据
                if(shopTypeVos != null && !shopTypeVos.isEmpty()){
                    List<ShopTypeVo> sonShopTypeList = shopTypeVos.get(0).getSonShopTypeList();
                    // Null children are replaced by an empty list so the second pane still
                    // receives a List event and clears itself.
                    eventBus.post(sonShopTypeList != null ? sonShopTypeList : new ArrayList<ShopTypeVo>());
                }
                break;
        }
    }

    public void onEventMainThread(ResponseFailure result) {
        switch(result.getRequestAction()){
            case GET_COMMODITY_CLASSIFY: //获取商品分类列表
                // The retry button calls this fragment's public reLoad by name.
                clickReloadButton(this, "reLoad");
                emptyLoadFailure(result.getMessage(), "请重试");

                showShortToast(result.getMessage());
                break;
        }
    }

    public void onEventMainThread(ResponseComplete result) {
    }

    public void reLoad(){
        // The empty view shows loading until the success or failure handler replaces that state.
        emptyLoading();
        // Only the default signed parameters are sent, and the response is parsed into ShopTypeVo
        // items.
        requester.sendDefaultRequest("http://203.0.113.10/shopsite/site/shop/shoptype/selectShopTypeList.action" + SignUtils.createEncryptionParam(SignUtils.getParameters()),
                ShopTypeVo.class, RequestAction.GET_COMMODITY_CLASSIFY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_index_search:
                startActivity(CommoditySearchActivity.class);
                break;
        }
    }
}
