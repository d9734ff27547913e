/*
 * Horizontal layout built in code from a password EditText that takes the free width and a
 * CheckBox that switches between masked and plain characters. The box listens to its own CheckBox,
 * and getText reads whatever the EditText currently holds.
 */
package com.seldevo.nyg.view;

import android.content.Context;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 密码输入框, 可切换显示/隐藏密码
 *
 */
public class CustomPwdInputBox extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

	private EditText etPwd;
	private CheckBox cbShowPwd;

	public CustomPwdInputBox(Context context) {
		this(context, null);
	}

	public CustomPwdInputBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomPwdInputBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		etPwd = new EditText(context);
		// 固定id, 便于通过findViewById找到输入框
		etPwd.setId(android.R.id.edit);
		// Starts masked, matching the CheckBox's initial unchecked state.
		etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		etPwd.setHint("请输入密码");
		// Removes the default EditText background, so the field shows no underline of its own.
		etPwd.setBackgroundDrawable(null);
		// Width 0 with weight 1 gives the EditText all width left after the CheckBox.
		addView(etPwd, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		cbShowPwd = new CheckBox(context);
		cbShowPwd.setText("显示");
		cbShowPwd.setOnCheckedChangeListener(this);
		addView(cbShowPwd, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Shows the typed characters as they are.
			etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		// Puts the cursor back at the end of the text after the switch.
		etPwd.setSelection(etPwd.getText().length());
	}

	/**
	 * 获取输入的密码
	 */
	public String getText() {
		// Returns an empty string, not null, when nothing has been typed.
		return etPwd.getText().toString();
	}
}
