package com.symevan.emv;

/**
 * An application the card offers, from the kernel's JSON; sorts by priority (1 first, none last)
 */
public class AppBean implements Comparable<AppBean> {
	private int priorityExistFlg;
	private int priority;
	public String content;

	@Override
	public int compareTo(AppBean other) {
		return Integer.compare(rank(), other.rank());
	}

	private int rank() {
		return priorityExistFlg == 0 ? Integer.MAX_VALUE : (priority & 0x0f);
	}
}
