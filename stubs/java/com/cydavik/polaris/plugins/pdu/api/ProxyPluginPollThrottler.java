package com.cydavik.polaris.plugins.pdu.api;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the host platform's poll throttler: one poll at a time per address. A null
 * address is not throttled.
 */
public class ProxyPluginPollThrottler {

	private final Set<String> m_polling = new HashSet<String>();

	public synchronized void startPoll(String ipAddress) {
		if (ipAddress == null) {
			return;
		}
		boolean interrupted = false;
		while (m_polling.contains(ipAddress)) {
			try {
				wait();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		m_polling.add(ipAddress);
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	public synchronized void endPoll(String ipAddress) {
		if (ipAddress != null && m_polling.remove(ipAddress)) {
			notifyAll();
		}
	}
}
