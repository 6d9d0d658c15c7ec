/*
 * Text view that applies the regular typeface from AppUtils.loadRegularFont in every constructor.
 */
package com.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvavex.photosuit.util.AppUtils;

@SuppressLint("AppCompatCustomView")
public class CTextView extends TextView {

	public CTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont();
	}

	public CTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont();
	}

	public CTextView(Context context) {
		super(context);
		applyFont();
	}

	private void applyFont() {
		if (!isInEditMode()) {
			// Any exception while loading or setting the font is swallowed, so the view keeps its
			// default typeface instead of failing to inflate; edit-mode previews skip loading
			// altogether.
			try {
				Typeface tf = AppUtils.loadRegularFont(getContext());
				setTypeface(tf);
			} catch (Exception e) {
			}
		}
	}

}
