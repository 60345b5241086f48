/*
 * Handles a tap on a layer row's checkbox. A paid-only layer's box is unchecked again and the
 * upgrade prompt is shown; for any other layer, the item from the box's tag takes the new checked
 * state.
 */
package com.zalvedor.hurricaneHound.core;

import android.view.View;
import android.widget.CheckBox;

class LayerCheckClickListener implements View.OnClickListener
{
	final LayerAdapter adapter;

	LayerCheckClickListener(LayerAdapter l)
	{
		adapter = l;
	}

	@Override
	public void onClick(View v)
	{
		CheckBox cb = (CheckBox) v;
		LayerItem item = (LayerItem) cb.getTag();
		if (item.paidOnly)
		{
			cb.setChecked(false);
			HurricaneHoundApplication.showUpgradePrompt(adapter.owner.getActivity());
		} else
		{
			item.enabled = cb.isChecked();
		}
	}
}
