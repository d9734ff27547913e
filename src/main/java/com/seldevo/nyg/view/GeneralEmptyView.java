package com.seldevo.nyg.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.view.jumpingbeans.JumpingBeans;

import java.lang.reflect.Method;

/**
 * 适用于ListView、GridView、RecyclerView等大型控件的数据为空时显示的加载界面
 *
 */
public class GeneralEmptyView extends RelativeLayout {

	private ProgressBar pbEmptyLoading;
	private TextView tvEmptyHint;
	private Button btnEmptyReload;
	/**
	 * Hidden while this view shows loading or failure, and shown again on success.
	 */
	private View mBindView;// 既要绑定又要被隐藏的View

	public GeneralEmptyView(Context context) {
		this(context, null);
	}

	public GeneralEmptyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GeneralEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// 加载布局
		View inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_general_empty_view, this, false);
		// 获取控件
		pbEmptyLoading = (ProgressBar) inflate.findViewById(R.id.pb_empty_loading);
		tvEmptyHint = (TextView) inflate.findViewById(R.id.tv_empty_hint);
		btnEmptyReload = (Button) inflate.findViewById(R.id.btn_empty_reload);

		// 将布局添加到当前控件中
		addView(inflate);
		// 默认每一个继承这个类的控件初始时隐藏
		setVisibility(GONE);

	}

	/**
	 * 绑定View并显示当前控件
	 * @param bindView 需要绑定的View
	 */
	public void bindView(View bindView) {
		mBindView = bindView;
		setVisibility(VISIBLE);
	}

	/**
	 * 正在加载中
	 */
	public void loading() {
		loading(null);
	}

	/**
	 * 正在加载中
	 * @param loadHintText 加载时显示的提示文本
	 */
	public void loading(String loadHintText) {
		if (mBindView != null) {
			mBindView.setVisibility(GONE);
		}
		setVisibility(VISIBLE);
		// INVISIBLE keeps the button's space, so the layout does not shift between the loading and
		// failure states.
		btnEmptyReload.setVisibility(INVISIBLE);
		pbEmptyLoading.setVisibility(VISIBLE);
		tvEmptyHint.setVisibility(VISIBLE);
		if (!TextUtils.isEmpty(loadHintText)) {
			tvEmptyHint.setText(loadHintText);
		} else {
			tvEmptyHint.setText(getResources().getString(R.string.empty_view_loading_text));
		}

		// Adds animated dots after the hint text.
		JumpingBeans.with(tvEmptyHint).appendJumpingDots().build();
	}

	/**
	 * 加载成功
	 */
	public void loadSuccess() {
		setVisibility(GONE);
		if (mBindView != null) {
			mBindView.setVisibility(VISIBLE);
		}
	}

	/**
	 * 加载失败
	 */
	public void loadFailure() {
		loadFailure(null, null);
	}

	/**
	 * 加载失败
	 * @param loadFailureHintText 加载失败时显示的提示文本
	 * @param reloadHintText 加载失败时重新加载按键显示的文本
	 */
	public void loadFailure(String loadFailureHintText, String reloadHintText) {
		if (mBindView != null) {
			mBindView.setVisibility(GONE);
		}
		setVisibility(VISIBLE);
		btnEmptyReload.setVisibility(VISIBLE);
		pbEmptyLoading.setVisibility(GONE);
		tvEmptyHint.setVisibility(VISIBLE);
		// Empty or null texts keep whatever the views already show.
		if (!TextUtils.isEmpty(loadFailureHintText)) {
			tvEmptyHint.setText(loadFailureHintText);
		}
		if (!TextUtils.isEmpty(reloadHintText)) {
			btnEmptyReload.setText(reloadHintText);
		}
	}

	/**
	 * 增加点击重新加载的按钮的回调
	 */
	public void clickButton(final Object base, final String method, final Object... parameters) {
		// On click, calls the method named by method on base through reflection, passing
		// parameters. Methods declared by base's class or one of its superclasses are found,
		// private ones included. Parameter types are taken from the arguments' runtime
		// classes, so each argument must be non-null and match the declared type exactly;
		// primitive or supertype parameters are not matched. Failures are printed and otherwise
		// ignored.
		btnEmptyReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Class<?>[] parameterType = new Class<?>[parameters.length];
				for (int i = 0; i < parameters.length; i++) {
					parameterType[i] = parameters[i].getClass();
				}
				try {
					Method m = null;
					for (Class<?> c = base.getClass(); m == null; c = c.getSuperclass()) {
						try {
							m = c.getDeclaredMethod(method, parameterType);
						} catch (NoSuchMethodException e) {
							if (c.getSuperclass() == null) {
								throw e;
							}
						}
					}
					m.setAccessible(true);
					m.invoke(base, parameters);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
