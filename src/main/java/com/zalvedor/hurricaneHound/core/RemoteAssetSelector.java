/*
 * Builds the whole list in onCreate from string-array resources, the al arrays before the ep
 * arrays. A tap passes the item's value and label, with the type, to DocumentActivity.
 */
package com.zalvedor.hurricaneHound.core;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the named forecast documents (type 1) or satellite images (type 3) and opens the chosen one
 * in DocumentActivity.
 */
public class RemoteAssetSelector extends SherlockListActivity
{
  int type;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // A missing extra means 1, and any value other than 3 lists forecasts.
    type = getIntent().getIntExtra("com.zalvedor.hurricaneHound.core.type", 1);
    Resources res = getResources();
    List<AssetItem> items = new ArrayList<AssetItem>();
    if (type == 3)
    {
      setTitle("Satellite images");
      addImages(items, res.getStringArray(R.array.al_imagery_names), res.getStringArray(R.array.al_imagery_baseuris));
      addImages(items, res.getStringArray(R.array.ep_imagery_names), res.getStringArray(R.array.ep_imagery_baseuris));
    }
    else
    {
      setTitle("Forecasts");
      addItems(items, res.getStringArray(R.array.al_doc_names), res.getStringArray(R.array.al_doc_uris));
      addItems(items, res.getStringArray(R.array.ep_doc_names), res.getStringArray(R.array.ep_doc_uris));
    }
    setListAdapter(new AssetAdapter(this, this, android.R.layout.simple_list_item_1, items));
  }

  private void addItems(List<AssetItem> items, String[] names, String[] uris)
  {
    // names drives the loop, so uris must be at least as long; any extra uris are ignored.
    for (int i = 0; i < names.length; i++)
      items.add(new AssetItem(this, names[i], uris[i]));
  }

  /** Each region's base URI is joined with each image file name. */
  private void addImages(List<AssetItem> items, String[] regions, String[] baseUris)
  {
    String[] kinds = getResources().getStringArray(R.array.image_names);
    String[] files = getResources().getStringArray(R.array.image_filenames);
    // Every region gets every kind: 2 regions and 3 kinds give 6 items, each labelled region, a
    // space, then kind. files must line up with kinds by index, and baseUris with regions.
    for (int i = 0; i < regions.length; i++)
      for (int j = 0; j < kinds.length; j++)
        items.add(new AssetItem(this, regions[i] + " " + kinds[j], baseUris[i] + files[j]));
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    // The cast holds because the adapter was built only from AssetItems.
    AssetItem item = (AssetItem) l.getItemAtPosition(position);
    Intent viewDoc = new Intent(this, DocumentActivity.class);
    viewDoc.setAction(Intent.ACTION_VIEW);
    viewDoc.putExtra("com.zalvedor.hurricaneHound.core.documenturl", item.value);
    viewDoc.putExtra("com.zalvedor.hurricaneHound.core.documenttitle", item.label);
    // The type is passed on unchanged.
    viewDoc.putExtra("com.zalvedor.hurricaneHound.core.type", type);
    startActivity(viewDoc);
  }
}
