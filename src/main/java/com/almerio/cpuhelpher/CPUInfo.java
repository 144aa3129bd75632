/*
 * Keeps the cumulative counters from the previous call, so update must be called again and again;
 * each getter returns the share computed by the latest update, and all four are 0 before the first
 * one.
 */
package com.almerio.cpuhelpher;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU usage from the "cpu" line of /proc/stat: each share is taken from the change since the
 * previous update (since boot on the first).
 */
public class CPUInfo {
	private long user;
	private long nice;
	private long system;
	private long idle;
	private long total;
	private float userpct;
	private float nicepct;
	private float syspct;
	private float idlepct;

	public void update() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"), 1024);
			// Only the first line is read, the aggregate "cpu" line: toks[0] is its label, and
			// toks[1] to toks[4] are the user, nice, system and idle counts.
			String[] toks = reader.readLine().trim().split("\\s+");
			reader.close();

			long newTotal = 0;
			// The total adds every counter after the label, not only the four kept, so the four
			// shares can sum to less than 100.
			for (int i = 1; i < toks.length; i++) {
				newTotal += Long.parseLong(toks[i]);
			}
			long newUser = Long.parseLong(toks[1]);
			long newNice = Long.parseLong(toks[2]);
			long newSystem = Long.parseLong(toks[3]);
			long newIdle = Long.parseLong(toks[4]);
			float diff = newTotal - total;
			// If the total did not grow, the previous shares stay and the division by zero is
			// skipped. Example: totals 1000 then 1200 and idle 800 then 950 give diff 200 and
			// idlepct (950 - 800) * 100 / 200 = 75.
			if (diff > 0) {
				userpct = (newUser - user) * 100f / diff;
				nicepct = (newNice - nice) * 100f / diff;
				syspct = (newSystem - system) * 100f / diff;
				idlepct = (newIdle - idle) * 100f / diff;
			}
			user = newUser;
			nice = newNice;
			system = newSystem;
			idle = newIdle;
			total = newTotal;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public float getUserpct() {
		return userpct;
	}

	public float getNicepct() {
		return nicepct;
	}

	public float getSyspct() {
		return syspct;
	}

	public float getIdlepct() {
		return idlepct;
	}
}
