/*
 * Dialog fragment that lists the map layers with checkboxes. onCreateDialog builds the layers list
 * from resource arrays and the "hhound" preferences, and the adapter and click listeners edit the
 * items in that list directly. onDismiss then writes every item's enabled flag back under its key.
 * newInstance only constructs the fragment and passes no arguments.
 */
package com.zalvedor.hurricaneHound.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LayerSelectorDialog extends SherlockDialogFragment
{
	List				layers;
	LayerAdapter		adapter;
	SharedPreferences	prefs;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Activity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View view = inflater.inflate(R.layout.layoutselector, null);

		Resources res = getActivity().getResources();

		// Populate list from resources
		TypedArray layerTuples = res.obtainTypedArray(R.array.Layers);
		List<String> protectedLayers = Arrays.asList(res
				.getStringArray(R.array.paidonly));
		// Layers is a flat array of (key, label, default) triples, so 9 entries make 3 layers. A
		// layer's default applies only until a preference exists under its key.
		int count = layerTuples.length() / 3;
		layers = new ArrayList<LayerItem>(count);
		prefs = getActivity().getSharedPreferences("hhound",
				Context.MODE_PRIVATE);

		int nLayers = layerTuples.length();
		for (int i = 0; i < nLayers; i += 3)
		{
			LayerItem item = new LayerItem();
			// Each layer is a triplet of a key, a label and a default
			// enablement.
			item.key = layerTuples.getString(i);
			item.label = layerTuples.getString(i + 1);
			// Whether a layer is paid-only depends on its key appearing in the paidonly array.
			item.paidOnly = protectedLayers.contains(item.key);
			boolean enabled = layerTuples.getBoolean(i + 2, false);
			item.enabled = prefs.getBoolean(item.key, enabled);
			layers.add(item);
		}
		// recycle() gives the TypedArray back, so it must not be read after this line.
		layerTuples.recycle();
		ListView lv = (ListView) view.findViewById(R.id.layerlist);
		lv.setCacheColorHint(Color.TRANSPARENT);

		lv.setOnItemClickListener(new LayerItemClickListener(this));
		adapter = new LayerAdapter(this, this.getActivity(), layers);
		lv.setAdapter(adapter);

		builder.setView(view);

		builder.setTitle("Select active layers");
		builder.setCancelable(true);
		return builder.create();
	}

	/**
	 * Writes all layers in one batch, paid-only ones included; commit() writes before returning.
	 */
	public void saveLayers()
	{
		SharedPreferences.Editor editor = prefs.edit();
		for (LayerItem layer : (List<LayerItem>) this.layers)
		{
			editor.putBoolean(layer.key, layer.enabled);
		}
		editor.commit();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Save preferences on dismiss.
		saveLayers();
		super.onDismiss(dialog);
	}

	public static LayerSelectorDialog newInstance()
	{
		LayerSelectorDialog dialog = new LayerSelectorDialog();
		return dialog;
	}

}
