/*
 * ArrayAdapter over Item whose getView reuses the recycled row when the list view passes one and
 * inflates item_list_row only otherwise, then copies the item's title and description into the
 * row's two text views.
 */
package com.almerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.almerio.R;
import com.almerio.model.Item;

import java.util.ArrayList;

/**
 * A row per item: its title and its description.
 */
public class ItemListAdapter extends ArrayAdapter<Item> {
	private LayoutInflater inflater;

	public ItemListAdapter(Context context, ArrayList<Item> list) {
		super(context, R.layout.item_list_row, list);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuse avoids inflating a row per item; both texts are set below every time, so nothing
		// from the row's previous item remains.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_row, parent, false);
		}
		Item item = getItem(position);
		((TextView) convertView.findViewById(R.id.txtTitle)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.txtDescription)).setText(item.getDescription());
		return convertView;
	}
}
