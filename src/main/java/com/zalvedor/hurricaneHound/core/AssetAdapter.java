/*
 * Adapts a list of AssetItem objects to a ListView, giving one TextView per row built from the
 * platform's simple_list_item_1 layout and filled with the item's label. The list passed to the
 * constructor is also kept in items, so getView reads the same elements that ArrayAdapter counts.
 */
package com.zalvedor.hurricaneHound.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Class to generate views for an AssetItem.  This class will populate a
 * View created from the system layout simple_list_item_1.xml, so no custom
 * layout is needed.
 */
public class AssetAdapter extends ArrayAdapter
{
  private final LayoutInflater inflater;
  /** Selector associated with this adapter. */
  final RemoteAssetSelector selector;
  private List    items;

  public AssetAdapter(RemoteAssetSelector selector, Context context,
                                          int textViewResourceId, List objects)
  {
    super(context, textViewResourceId, objects);
    this.selector = selector;
    inflater = LayoutInflater.from(context);
    items = objects;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent)
  {
    // The cast assumes every element is an AssetItem; any other type throws ClassCastException
    // here.
    final AssetItem item = (AssetItem) items.get(position);
    TextView tv = null;

    if (view == null)
    {
      tv = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, null);
    }
    else
      tv = (TextView) view;
    tv.setText(item.label);
    return tv;
  }
}
