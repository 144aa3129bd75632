package com.almerio.model;

import java.util.Comparator;

/**
 * Sorts tasks by memory, largest first.
 */
public class AppShort implements Comparator<Task> {
	@Override
	public int compare(Task lhs, Task rhs) {
		// The arguments are swapped for largest first; Integer.compare cannot overflow as
		// subtraction could.
		return Integer.compare(rhs.getMem(), lhs.getMem());
	}
}
