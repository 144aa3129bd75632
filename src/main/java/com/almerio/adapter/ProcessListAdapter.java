/*
 * Rows for Task objects, with each task's memory formatted by MemoryBoostFragment.formatMemSize at
 * zero digits. The check box is the only writable part: it stores its state in the Task itself, so
 * which tasks are marked lives in the list the adapter was built from and survives scrolling and
 * row reuse.
 */
package com.almerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.almerio.R;
import com.almerio.fragment.MemoryBoostFragment;
import com.almerio.model.Task;

import java.util.ArrayList;

/**
 * A row per running process: icon, name, memory, and a check box that marks it for "Clean".
 */
public class ProcessListAdapter extends ArrayAdapter<Task> {
	private LayoutInflater inflater;

	public ProcessListAdapter(Context context, ArrayList<Task> list) {
		super(context, R.layout.process_list_row, list);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.process_list_row, parent, false);
		}
		final Task task = getItem(position);
		((ImageView) convertView.findViewById(R.id.imgIcon)).setImageDrawable(task.getIcon());
		((TextView) convertView.findViewById(R.id.txtName)).setText(task.getTitle());
		((TextView) convertView.findViewById(R.id.txtMemory)).setText(MemoryBoostFragment
				.formatMemSize(task.getMem(), 0));
		CheckBox chkTask = (CheckBox) convertView.findViewById(R.id.chkTask);
		// The old listener goes first, so setting the recycled box does not touch another task.
		chkTask.setOnCheckedChangeListener(null);
		// The state comes from the task, not from the recycled view, so a reused row shows this
		// task's mark.
		chkTask.setChecked(task.isChceked());
		chkTask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The captured task is this row's current item; binding the row to another task
				// replaces this listener, so a change always lands on the task being shown.
				task.setChceked(isChecked);
			}
		});
		return convertView;
	}
}
