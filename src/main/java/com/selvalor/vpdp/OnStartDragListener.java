/*
 * Callback used to ask the listener to start dragging a given list row.
 */
package com.selvalor.vpdp;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {
  void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
