// Stand-in for AndroidSwipeLayout's BaseSwipeAdapter (not served): a list adapter whose rows hold a
// SwipeLayout, all kept by one SwipeItemMangerImpl.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemMangerImpl;

public abstract class BaseSwipeAdapter extends BaseAdapter {

	private SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl();

	/** The id of the row's SwipeLayout. */
	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	/**
	 * A new row's SwipeLayout joins the item manager; a row that is reused for another item
	 * starts closed.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		SwipeLayout swipe;
		if (view == null) {
			view = generateView(position, parent);
			swipe = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
			mItemManger.add(swipe);
		} else {
			swipe = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
			swipe.close();
		}
		fillValues(position, view);
		return view;
	}

	public void setMode(SwipeItemMangerImpl.Mode mode) {
		mItemManger.setMode(mode);
	}
}
