/*
 * Text view whose size follows the "textScale" string preference in the "hhound" file. The size
 * set in the layout is captured once as the base. Each change of that key sets the size to base
 * times scale in pixels, so 30 px at "1.5" gives 45 px. The constructor applies the stored value
 * at once, except in the layout editor.
 */
package com.zalvedor.hurricaneHound.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class scalableTextView extends TextView implements
		SharedPreferences.OnSharedPreferenceChangeListener
{
	private float scale = 1.0f;
	private final float baseTextSize;

	public scalableTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		baseTextSize = this.getTextSize();

		if (!this.isInEditMode())
		{
			SharedPreferences prefs = context.getSharedPreferences("hhound",
					Context.MODE_PRIVATE);
			prefs.registerOnSharedPreferenceChangeListener(this);
			this.onSharedPreferenceChanged(prefs, "textScale");
		}

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key)
	{
		if ("textScale".equals(key))
		{
			// The default "1.0f" parses as 1.0, because Float.valueOf accepts a trailing f.
			this.scale = Float.valueOf(sharedPreferences.getString(
					"textScale", "1.0f"));
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.baseTextSize
					* this.scale);
		}
	}
}
