/*
 * Both getters read the first line of a file in cpu0's cpufreq folder of sysfs and return it
 * trimmed, sharing one reader method.
 */
package com.almerio.cpuhelpher;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The first CPU's frequency range in kHz, as text; "0" where cpufreq can't be read.
 */
public class CPUHelpher {
	private static final String CPUFREQ = "/sys/devices/system/cpu/cpu0/cpufreq/";

	public static String getMaxCPUFreq() {
		return readFreq(CPUFREQ + "cpuinfo_max_freq");
	}

	public static String getMinCPUFreq() {
		return readFreq(CPUFREQ + "cpuinfo_min_freq");
	}

	private static String readFreq(String path) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			String line = reader.readLine();
			reader.close();
			if (line != null) {
				return line.trim();
			}
		} catch (IOException e) {
		}
		// Reached when the file can't be opened or read, or when it is empty.
		return "0";
	}
}
