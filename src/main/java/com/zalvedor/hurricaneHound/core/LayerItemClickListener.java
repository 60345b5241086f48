/*
 * Handles a tap on a layer row itself. A paid-only layer only brings up the upgrade prompt. Any
 * other layer flips its enabled flag and shows the new value on the row's checkbox; the change is
 * saved when the dialog is dismissed.
 */
package com.zalvedor.hurricaneHound.core;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

class LayerItemClickListener implements AdapterView.OnItemClickListener
{
	final LayerSelectorDialog owner;

	LayerItemClickListener(LayerSelectorDialog l)
	{
		owner = l;
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id)
	{
		LayerItem item = (LayerItem) owner.adapter.getItem(position);
		if (item.paidOnly)
		{
			HurricaneHoundApplication.showUpgradePrompt(owner.getActivity());
		} else
		{
			// Toggle enable flag and invert checkbox.
			item.enabled = !item.enabled;
			CheckBox cb = (CheckBox) v.findViewById(R.id.CheckBox01);
			cb.setChecked(item.enabled);
		}
	}
}
