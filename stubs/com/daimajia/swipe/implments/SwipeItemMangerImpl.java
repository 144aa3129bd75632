// Stand-in for AndroidSwipeLayout's SwipeItemMangerImpl (not served; misspelt as the app imports
// it): keeps the rows' SwipeLayouts; in Single mode, opening one row closes the one that was open.
package com.daimajia.swipe.implments;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;

public class SwipeItemMangerImpl implements SwipeLayout.SwipeListener {

	public enum Mode {
		Single, Multiple
	}

	private Mode mode = Mode.Multiple;
	private ArrayList<SwipeLayout> layouts = new ArrayList<SwipeLayout>();

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void add(SwipeLayout layout) {
		layouts.add(layout);
		layout.setSwipeListener(this);
	}

	@Override
	public void onOpen(SwipeLayout layout) {
		if (mode == Mode.Single) {
			for (SwipeLayout other : layouts) {
				if (other != layout && other.isOpen()) {
					other.close();
				}
			}
		}
	}
}
