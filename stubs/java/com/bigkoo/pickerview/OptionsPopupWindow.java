// Stand-in for Android-PickerView's OptionsPopupWindow (com.bigkoo.pickerview): two linked NumberPicker columns in a PopupWindow, written from its callers.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * 两级联动的选项选择器
 */
public class OptionsPopupWindow extends PopupWindow implements View.OnClickListener {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private NumberPicker wvOption1;
    private NumberPicker wvOption2;
    private ArrayList<ArrayList<String>> mOptions2Items;
    private boolean linkage;
    private boolean cyclic;
    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPopupWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);

        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);

        // Only a confirm button exists in this stub; the library's popup also has a cancel button.
        Button btnSubmit = new Button(context);
        btnSubmit.setId(android.R.id.button1);
        btnSubmit.setText("确定");
        btnSubmit.setOnClickListener(this);
        LinearLayout.LayoutParams submitParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        submitParams.gravity = Gravity.RIGHT;
        rootView.addView(btnSubmit, submitParams);

        LinearLayout optionsView = new LinearLayout(context);
        optionsView.setOrientation(LinearLayout.HORIZONTAL);
        wvOption1 = new NumberPicker(context);
        wvOption2 = new NumberPicker(context);
        wvOption1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wvOption2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        optionsView.addView(wvOption1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        optionsView.addView(wvOption2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        rootView.addView(optionsView);

        wvOption1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (linkage) {
                    setValues(wvOption2, mOptions2Items.get(newVal));
                }
            }
        });

        setContentView(rootView);
    }

    public void setPicker(ArrayList<String> options1Items, ArrayList<ArrayList<String>> options2Items, boolean linkage) {
        this.mOptions2Items = options2Items;
        this.linkage = linkage;
        setValues(wvOption1, options1Items);
        setValues(wvOption2, options2Items.get(0));
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        wvOption1.setWrapSelectorWheel(cyclic);
        wvOption2.setWrapSelectorWheel(cyclic);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    private void setValues(NumberPicker picker, ArrayList<String> items) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(items.size() - 1, 0));
        picker.setValue(0);
        picker.setDisplayedValues(items.isEmpty() ? new String[]{""} : items.toArray(new String[items.size()]));
        picker.setWrapSelectorWheel(cyclic);
    }

    @Override
    public void onClick(View v) {
        if (optionsSelectListener != null) {
            // The third option is always 0 here because the stub has two columns, unlike the
            // library's picker, which also offers a third linked column.
            optionsSelectListener.onOptionsSelect(wvOption1.getValue(), wvOption2.getValue(), 0);
        }
        dismiss();
    }
}
