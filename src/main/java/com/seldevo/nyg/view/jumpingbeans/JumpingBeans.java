/*
 * Animates three dots after a TextView's text. build copies the text into a
 * SpannableStringBuilder, appends the dots with a DotSpan on each, sets the text back and posts
 * the runnable. Each run advances a counter and reposts itself every 300 ms, so the dots appear
 * one by one and then all vanish. The cycle continues until the text is replaced or the view is
 * hidden.
 */
package com.seldevo.nyg.view.jumpingbeans;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.widget.TextView;

/**
 * 在TextView的文字后面加上依次出现的"..."
 *
 */
public class JumpingBeans implements Runnable {

	private static final int DOTS_COUNT = 3;
	private static final long DOT_DELAY = 300;

	private final TextView textView;
	private final DotSpan[] dotSpans;
	// 当前显示的点数, 0-3循环
	private int shownDots;

	private JumpingBeans(TextView textView, DotSpan[] dotSpans) {
		this.textView = textView;
		this.dotSpans = dotSpans;
	}

	public static Builder with(TextView textView) {
		return new Builder(textView);
	}

	@Override
	public void run() {
		CharSequence text = textView.getText();
		// 文字已被重新设置, 停止
		if (!(text instanceof Spanned) || ((Spanned) text).getSpanStart(dotSpans[0]) < 0) {
			return;
		}
		// 已在窗口中但不可见(如加载完成后隐藏), 停止
		if (textView.getWindowToken() != null && !textView.isShown()) {
			return;
		}
		// Cycles through 1, 2, 3, 0: with shownDots at 2, dots 0 and 1 are drawn and dot 2 stays
		// transparent.
		shownDots = (shownDots + 1) % (DOTS_COUNT + 1);
		for (int i = 0; i < DOTS_COUNT; i++) {
			dotSpans[i].shown = i < shownDots;
		}
		// Only span fields changed, not the text itself, so the view must be redrawn explicitly.
		textView.invalidate();
		textView.postDelayed(this, DOT_DELAY);
	}

	public static class Builder {

		private final TextView textView;
		private boolean appendDots;

		private Builder(TextView textView) {
			this.textView = textView;
		}

		public Builder appendJumpingDots() {
			appendDots = true;
			return this;
		}

		public JumpingBeans build() {
			DotSpan[] dotSpans = new DotSpan[DOTS_COUNT];
			SpannableStringBuilder text = new SpannableStringBuilder(textView.getText());
			int start = text.length();
			// Without appendJumpingDots no span is attached, so the first run finds no span start
			// and stops at once.
			if (appendDots) {
				text.append("...");
			}
			for (int i = 0; i < DOTS_COUNT; i++) {
				dotSpans[i] = new DotSpan();
				if (appendDots) {
					text.setSpan(dotSpans[i], start + i, start + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			textView.setText(text);

			JumpingBeans jumpingBeans = new JumpingBeans(textView, dotSpans);
			textView.postDelayed(jumpingBeans, DOT_DELAY);
			return jumpingBeans;
		}
	}

	/**
	 * 未轮到的点画成透明, 保持文字宽度不变
	 */
	private static class DotSpan extends CharacterStyle {

		private boolean shown;

		@Override
		public void updateDrawState(TextPaint tp) {
			if (!shown) {
				tp.setAlpha(0);
			}
		}
	}
}
