/*
 * A full-screen popup where the user picks a spec and a count for one product, then either adds it
 * to the cart or goes to order confirmation. initData fills the header and builds one RadioButton
 * per spec, each tagged with its ShopSpecVo; checking a button sets selectedSpec, and the price,
 * stock and count limit follow it. The caller picks the action through the mode passed to
 * showAtLocation, and confirm turns the selection into a single ShoppingCartVo for either path.
 * When the product has no specs, selectedSpec stays null and the shop-level price and stock are
 * used throughout.
 */
package com.seldevo.nyg.widget.popupwindow;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.OrderConfirmActivity;
import com.seldevo.nyg.activity.UserLoginActivity;
import com.seldevo.nyg.activity.base.BaseActivity;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.cart.bean.vo.ShoppingCartVo;
import com.seldevo.nyg.bean.shop.bean.vo.ShopInfoVo;
import com.seldevo.nyg.bean.shop.bean.vo.ShopSpecVo;
import com.seldevo.nyg.db.ShoppingCartDBUtils;
import com.seldevo.nyg.view.CommodityCountEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择商品规格和数量,加入购物车或立即购买
 */
public class CommoditySpecPopupWindow extends PopupWindow implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * 立即购买
     */
    public static final int MODE_BUY_NOW = 0;
    /**
     * 加入购物车
     */
    public static final int MODE_ADD_SHOPPING_CART = 1;

    private BaseActivity activity;
    private ShopInfoVo shopInfo;
    private List<ShopSpecVo> shopSpecList;
    private ShopSpecVo selectedSpec;
    /**
     * Any value other than MODE_ADD_SHOPPING_CART takes the buy-now path in confirm.
     */
    private int mode;

    private ImageView ivSpecCommodityIcon;
    private TextView tvSpecCommodityName;
    private TextView tvSpecCommodityPrice;
    private TextView tvSpecCommodityStock;
    private ImageView ivSpecClose;
    private LinearLayout llSpecList;
    private RadioGroup rgCommoditySpec;
    private CommodityCountEditText ccetSpecCount;
    private Button btnSpecConfirm;

    public CommoditySpecPopupWindow(BaseActivity activity, ShopInfoVo shopInfo) {
        super(activity);
        this.activity = activity;
        this.shopInfo = shopInfo;
        this.shopSpecList = shopInfo.getShopSpecList();

        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_commodity_spec_popup, null);
        assignViews(contentView);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Lets the window resize when the keyboard opens for the count field.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 点击半透明背景关闭
        contentView.setOnClickListener(this);
        // The root, the close icon and the confirm button share onClick; only the confirm button's
        // id is singled out, so the other two dismiss the popup.
        ivSpecClose.setOnClickListener(this);
        btnSpecConfirm.setOnClickListener(this);

        initData();
    }

    private void assignViews(View contentView) {
        ivSpecCommodityIcon = (ImageView) contentView.findViewById(R.id.iv_spec_commodity_icon);
        tvSpecCommodityName = (TextView) contentView.findViewById(R.id.tv_spec_commodity_name);
        tvSpecCommodityPrice = (TextView) contentView.findViewById(R.id.tv_spec_commodity_price);
        tvSpecCommodityStock = (TextView) contentView.findViewById(R.id.tv_spec_commodity_stock);
        ivSpecClose = (ImageView) contentView.findViewById(R.id.iv_spec_close);
        llSpecList = (LinearLayout) contentView.findViewById(R.id.ll_spec_list);
        rgCommoditySpec = (RadioGroup) contentView.findViewById(R.id.rg_commodity_spec);
        ccetSpecCount = (CommodityCountEditText) contentView.findViewById(R.id.ccet_spec_count);
        btnSpecConfirm = (Button) contentView.findViewById(R.id.btn_spec_confirm);
    }

    private void initData() {
        ImageLoader.getInstance().displayImage(shopInfo.getShopIcon(), ivSpecCommodityIcon, MallApplication.options);
        tvSpecCommodityName.setText(shopInfo.getShopName());
        ccetSpecCount.setCommodityCount(1);

        // 没有规格时隐藏规格列表
        if (shopSpecList == null || shopSpecList.size() < 1) {
            llSpecList.setVisibility(View.GONE);
            setPriceAndStock(shopInfo.getShowPrice(), shopInfo.getShopStock());
            return;
        }
        // The listener is set before the buttons are added and checked, so the default check below
        // already sets selectedSpec along with the price and stock.
        rgCommoditySpec.setOnCheckedChangeListener(this);
        for (int i = 0; i < shopSpecList.size(); i++) {
            RadioButton rbSpec = new RadioButton(activity);
            // Generated ids let RadioGroup.check and findViewById in onCheckedChanged find each
            // button.
            rbSpec.setId(View.generateViewId());
            rbSpec.setTag(shopSpecList.get(i));
            rbSpec.setText(shopSpecList.get(i).getSpecName());
            rgCommoditySpec.addView(rbSpec);
        }
        // 默认选中第一个规格
        rgCommoditySpec.check(rgCommoditySpec.getChildAt(0).getId());
    }

    private void setPriceAndStock(double price, int stock) {
        // The price is a double concatenated as is: 39.9 shows as ￥39.9 and 40.0 as ￥40.0.
        tvSpecCommodityPrice.setText("￥" + price);
        tvSpecCommodityStock.setText("库存:" + stock);
        // The stock shown also becomes the upper limit of the count field.
        ccetSpecCount.setCommodityMaxCount(stock);
    }

    /**
     * 显示
     *
     * @param mode 1:加入购物车 0:立即购买
     */
    public void showAtLocation(View parent, int gravity, int x, int y, int mode) {
        this.mode = mode;
        // The mode is stored before showing, so confirm acts on the mode this showing was opened
        // with.
        btnSpecConfirm.setText(mode == MODE_ADD_SHOPPING_CART ? "加入购物车" : "立即购买");
        showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View rbSpec = group.findViewById(checkedId);
        // RadioGroup reports -1 when its check is cleared, and that id finds no view.
        if (rbSpec == null) return;
        selectedSpec = (ShopSpecVo) rbSpec.getTag();
        setPriceAndStock(selectedSpec.getSpecPrice(), selectedSpec.getSpecStock());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_spec_confirm:
                confirm();
                break;
            default:
                dismiss();
                break;
        }
    }

    private void confirm() {
        // This is the selected spec's stock, or the product's when it has no specs; a value of
        // zero or less stops here with a toast.
        int stock = selectedSpec == null ? shopInfo.getShopStock() : selectedSpec.getSpecStock();
        if (stock < 1) {
            activity.showShortToast("库存不足");
            return;
        }
        // Example: the user enters 5 under a spec with stock 10, then picks a spec with stock 3;
        // the line is then built with count 3.
        int count;
        try {
            // A count the field cannot parse ends here with a toast, and the popup stays open.
            count = ccetSpecCount.getCommodityCount();
        } catch (NumberFormatException e) {
            activity.showShortToast("请输入购买数量");
            return;
        }
        // 切换规格后数量可能超过库存
        count = Math.min(count, stock);

        ShoppingCartVo shoppingCart = new ShoppingCartVo();
        shoppingCart.setShopId(shopInfo.getShopId());
        shoppingCart.setShopName(shopInfo.getShopName());
        shoppingCart.setShopIcon(shopInfo.getShopIcon());
        shoppingCart.setDiKouPrice(shopInfo.getDiKouPrice());
        shoppingCart.setShopNum(count);
        shoppingCart.setShopStock(stock);
        shoppingCart.setIsChecked(true);
        if (selectedSpec == null) {
            shoppingCart.setIsSpec(-1);
            shoppingCart.setSpecId(-1);
            shoppingCart.setSpecName("");
            shoppingCart.setPrice(shopInfo.getShowPrice());
        } else {
            shoppingCart.setIsSpec(1);
            shoppingCart.setSpecId(selectedSpec.getSpecId());
            shoppingCart.setSpecName(selectedSpec.getSpecName());
            shoppingCart.setPrice(selectedSpec.getSpecPrice());
        }

        if (mode == MODE_ADD_SHOPPING_CART) {
            ShoppingCartDBUtils.saveOne(shoppingCart);
            // 通知购物车刷新
            EventBus.getDefault().post(shoppingCart);
            activity.showShortToast("已加入购物车");
            dismiss();
        } else {
            // 未登录时先去登录,与BaseActivity.isLogin一致
            if (MallApplication.user == null) {
                // Returns without dismissing, so the popup keeps its spec and count while the
                // login screen is shown.
                activity.startActivity(UserLoginActivity.class);
                return;
            }
            ArrayList<ShoppingCartVo> shoppingCarts = new ArrayList<>();
            shoppingCarts.add(shoppingCart);
            Bundle bundle = new Bundle();
            // OrderConfirmActivity receives a one-line list under the key "shoppingCarts", the
            // same key that confirmProduct1 in the tests uses.
            bundle.putParcelableArrayList("shoppingCarts", shoppingCarts);
            activity.startActivity(OrderConfirmActivity.class, bundle);
            dismiss();
        }
    }
}
