/*
 * Holds one list row: the label that AssetAdapter shows, a value kept alongside it, and the
 * RemoteAssetSelector the row belongs to, all fixed at construction apart from label and value,
 * which stay writable within the package.
 */
package com.zalvedor.hurricaneHound.core;

/**
 * Class representing an item in a list view.
 */
class AssetItem
{
  final RemoteAssetSelector selector;
  String              label;
  String              value;
  
  
  /**
   * Create an item which may be inserted into a list view.
   * @param selector the RemoteAssetSelector implementation associated with this item.
   * @param label a label for the view, to be displayed in the list.
   * @param value a value to be associated with the item.
   */
  public AssetItem(RemoteAssetSelector selector, String label, String value)
  {
    this.selector = selector;
    this.label = label;
    this.value = value;
  }
}
