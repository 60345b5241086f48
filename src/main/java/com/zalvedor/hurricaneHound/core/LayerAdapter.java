/*
 * Renders each layer as a row with a label and a checkbox for the layer selector list. Rows read
 * their item from the owner dialog's layers list, which is the same list given to the constructor.
 * Each row stores its item as the checkbox's tag, so the one click listener attached when a row is
 * first inflated acts on whichever item a recycled row now shows.
 */
package com.zalvedor.hurricaneHound.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

public class LayerAdapter extends ArrayAdapter
{
	final LayerSelectorDialog		owner;
	private final LayoutInflater	inflater;

	public LayerAdapter(LayerSelectorDialog l, Context context, List objects)
	{
		super(context, R.layout.layerselectorrow, R.id.rowTextView, objects);
		// Cache the LayoutInflate to avoid asking for a new one each time.
		owner = l;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// Index into the list of layers that the adapter was given
		LayerItem item = (LayerItem) owner.layers.get(position);
		TextView tv;
		CheckBox cb;

		if (convertView == null)
		{
			// Inflate a new view
			convertView = inflater.inflate(R.layout.layerselectorrow, null);
			tv = (TextView) convertView.findViewById(R.id.rowTextView);
			cb = (CheckBox) convertView.findViewById(R.id.CheckBox01);

			cb.setOnClickListener(new LayerCheckClickListener(this));
		} else
		{
			tv = (TextView) convertView.findViewById(R.id.rowTextView);
			cb = (CheckBox) convertView.findViewById(R.id.CheckBox01);

		}
		// Update a (recycled) view
		if (item.paidOnly)
		{
			cb.setChecked(false);
			tv.setTextColor(tv.getResources().getColor(R.color.disabled));

		} else
		{
			tv.setTextColor(tv.getResources().getColor(
					android.R.color.primary_text_dark));
			cb.setChecked(item.enabled);

		}
		tv.setText(item.label);
		cb.setTag(item);
		return convertView;

	}
}
