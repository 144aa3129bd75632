/*
 * Adapts a list of PInfo to swipe rows: generateView inflates apps_list_row, fillValues writes one
 * entry's icon, label and version into it, and getSwipeLayoutResourceId names the swipe container
 * inside that row. The list is kept as passed, so getCount and getItem read its current contents.
 */
package com.almerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.almerio.R;
import com.almerio.apps.PInfo;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;

/**
 * A swipeable row per installed app: icon, name and version on top, and under it an Uninstall
 * button that asks the system to remove the app.
 */
public class AppsInfoListAdapter extends BaseSwipeAdapter {
	private Context context;
	private ArrayList<PInfo> list;

	public AppsInfoListAdapter(Context context, ArrayList<PInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.apps_list_row, parent, false);
	}

	@Override
	public void fillValues(int position, View convertView) {
		final PInfo info = list.get(position);
		((ImageView) convertView.findViewById(R.id.imgIcon)).setImageDrawable(info.icon);
		((TextView) convertView.findViewById(R.id.txtAppName)).setText(info.appname);
		((TextView) convertView.findViewById(R.id.txtVersion)).setText(info.versionName);
		// A new listener replaces the one left on a reused row, so the button acts on the entry
		// this row now shows; ACTION_DELETE with a package: URI opens the system's uninstall
		// prompt rather than removing the app itself.
		convertView.findViewById(R.id.btnUninstall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:"
						+ info.pname)));
			}
		});
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever entries are added to or removed from the
		// list.
		return position;
	}
}
