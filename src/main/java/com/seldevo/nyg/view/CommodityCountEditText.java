/*
 * Builds a quantity picker from an inflated layout: a minus button, an editable number and a plus
 * button. Every text change, whether typed or set by code, passes through onTextChanged. That
 * method clamps the value into 1..maxCount by rewriting the text, then enables or disables the two
 * buttons to match. Clicks only add or subtract one and write the result back, so the same watcher
 * keeps the count in range.
 */
package com.seldevo.nyg.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.seldevo.nyg.R;
import com.seldevo.nyg.utils.DensityUtil;

/**
 * 商品数量控件
 *
 */
public class CommodityCountEditText extends LinearLayout implements TextWatcher, View.OnClickListener {

	private TintableImageView tivCountMinus;
	private EditText etCommodityCount;
	private TintableImageView tivCountPlus;

	// 自定义属性
	private int buttonSize;
	private int editTextSize;

	/**
	 * This is the upper bound of the count. setCommodityMaxCount ignores values below 1, so the
	 * range 1..maxCount is never empty. Changing the bound does not re-clamp text already shown.
	 */
	private int maxCount = 1000000;// 可购买的最大商品数

	public CommodityCountEditText(Context context) {
		this(context, null);
	}

	public CommodityCountEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommodityCountEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// 获取属性
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommodityCountEditText, defStyleAttr, 0);
		// Each size falls back to a dimension resource when it is not set in XML.
		buttonSize = typedArray.getDimensionPixelSize(R.styleable.CommodityCountEditText_ccet_buttonSize, getResources().getDimensionPixelSize(R.dimen.back_image_width_normal));
		editTextSize = typedArray.getDimensionPixelSize(R.styleable.CommodityCountEditText_ccet_textSize, getResources().getDimensionPixelSize(R.dimen.text_size_small));
		typedArray.recycle();

		// The layout is inflated with attachToRoot false so that assignViews can size its children
		// before it is added to this view.
		View inflate = LayoutInflater.from(context).inflate(R.layout.layout_commodity_count_edittext, this, false);
		assignViews(inflate);
		addView(inflate);
	}

	private void assignViews(View inflate) {
		LayoutParams layoutParams1 = new LayoutParams(buttonSize, buttonSize);
		// The number field is 1.2 times the button size wide and fills the height. For example,
		// 40px buttons give a 48px field.
		LayoutParams layoutParams2 = new LayoutParams((int) (buttonSize * 1.2), LayoutParams.MATCH_PARENT);
		tivCountMinus = (TintableImageView) inflate.findViewById(R.id.tiv_count_minus);
		etCommodityCount = (EditText) inflate.findViewById(R.id.et_commodity_count);
		tivCountPlus = (TintableImageView) inflate.findViewById(R.id.tiv_count_plus);
		tivCountMinus.setLayoutParams(layoutParams1);
		tivCountPlus.setLayoutParams(layoutParams1);
		etCommodityCount.setLayoutParams(layoutParams2);

		// setTextSize(float) takes scaled units, so the pixel size read from the attributes is
		// first converted through DensityUtil.px2dip.
		etCommodityCount.setTextSize(DensityUtil.px2dip(getContext(), editTextSize));
		etCommodityCount.setSingleLine();
		etCommodityCount.addTextChangedListener(this);

		tivCountMinus.setOnClickListener(this);
		tivCountPlus.setOnClickListener(this);
	}

	public void addTextChangedListener(TextWatcher textWatcher) {
		etCommodityCount.addTextChangedListener(textWatcher);
	}

	public void removeTextChangedListener(TextWatcher textWatcher) {
		etCommodityCount.removeTextChangedListener(textWatcher);
	}

	/**
	 * 设置商品数量
	 * <p>
	 * 当设置的数量大于最大数量时，数量显示为最大数量；小于最小数量时，显示为最小数量
	 * @param count
	 */
	public void setCommodityCount(int count) {
		// Clamping is done by onTextChanged, which this setText triggers. For example, 0 is
		// rewritten to 1 and maxCount+5 is rewritten to maxCount.
		etCommodityCount.setText(count + "");
	}

	/**
	 * 获取商品数量
	 * @return
	 */
	public int getCommodityCount() {
		// This throws NumberFormatException when the field is empty, because the watcher leaves
		// empty text untouched.
		return Integer.valueOf(etCommodityCount.getText().toString());
	}

	/**
	 * 获取可购买商品的最大数量
	 * @return
	 */
	public int getCommodityMaxCount() {
		return maxCount;
	}

	/**
	 * 设置可购买商品的最大数目
	 * @param count
	 */
	public void setCommodityMaxCount(int count) {
		if (count >= 1)
			maxCount = count;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!TextUtils.isEmpty(s)) {
			int currentCount;
			try {
				currentCount = Integer.valueOf(s.toString());
			} catch (NumberFormatException e) {
				// 超出int范围的数量按大于最大数量处理
				currentCount = Integer.MAX_VALUE;
			}
			// 不允许出现大于最大数量和小于1的数量
			if (currentCount < 1) {
				currentCount = 1;
				// Calling setText inside onTextChanged re-enters this method with the clamped
				// text. That text is already in range, so it is not rewritten again.
				etCommodityCount.setText(currentCount + "");
			} else if (currentCount > maxCount) {
				currentCount = maxCount;
				etCommodityCount.setText(currentCount + "");
			}
			// 设置iv_count_minus和iv_count_plus可用状态
			if (currentCount <= 1) {
				tivCountMinus.setEnabled(false);
				// At count 1 the plus button stays enabled unless maxCount is also 1.
				tivCountPlus.setEnabled(currentCount < maxCount);
			} else if (currentCount >= maxCount) {
				tivCountPlus.setEnabled(false);
				tivCountMinus.setEnabled(true);
			} else {
				tivCountMinus.setEnabled(true);
				tivCountPlus.setEnabled(true);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onClick(View v) {
		// An empty field is first filled with 1, which also runs the watcher, so the parse below
		// succeeds.
		if (TextUtils.isEmpty(etCommodityCount.getText().toString())) {
			etCommodityCount.setText(1 + "");
		}
		int currentCount = Integer.valueOf(etCommodityCount.getText().toString());
		switch (v.getId()) {
			case R.id.tiv_count_minus:// 减少商品数量
				currentCount--;
				break;
			case R.id.tiv_count_plus:// 增加商品数量
				currentCount++;
				break;
		}
		// Minus at 1 gives 0 and plus at maxCount gives maxCount+1. The watcher rewrites these to
		// 1 and maxCount.
		etCommodityCount.setText(currentCount + "");
	}

}
