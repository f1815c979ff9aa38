/*
 * Preference category whose header title gets a LightGrey background: onCreateView takes the view
 * that PreferenceCategory builds, finds its android.R.id.title TextView and recolours it. The
 * three constructors only pass their arguments on to the superclass, matching the forms the
 * framework uses when it inflates preferences from XML or creates them in code.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class MyPreferenceCategory extends PreferenceCategory {

	public MyPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MyPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyPreferenceCategory(Context context) {
		super(context);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		ViewGroup layout = (ViewGroup) super.onCreateView(parent);
		TextView titleView = (TextView) layout.findViewById(android.R.id.title);
		titleView.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.LightGrey));
		return layout;
	}

}
