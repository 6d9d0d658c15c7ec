/*
 * Text view that sets the medium typeface from AppUtils.loadMediumFont in each constructor, so
 * instances inflated from XML and instances built in code look alike.
 */
package com.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvavex.photosuit.util.AppUtils;

@SuppressLint("AppCompatCustomView")
public class CBTextView extends TextView{

	public CBTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont();
	}

	public CBTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont();
	}

	public CBTextView(Context context) {
		super(context);
		applyFont();
	}

	private void applyFont() {
		// Layout editor previews skip font loading and keep the default typeface.
		if (!isInEditMode()) {
			Typeface tf = AppUtils.loadMediumFont(getContext());
			setTypeface(tf);
		}
	}

}
