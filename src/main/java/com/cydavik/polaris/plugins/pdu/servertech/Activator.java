/*
 * Ties the ServerTech plugin's SNMP support to the OSGi bundle lifecycle. Start activates it and
 * stop deactivates it through the inherited SNMP activator helpers, and each step is bracketed by
 * info log lines.
 */
package com.cydavik.polaris.plugins.pdu.servertech;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.core.AbstractSnmpActivator;

import org.osgi.framework.BundleContext;

public class Activator extends AbstractSnmpActivator {
	
	/**
	 * Capabilities and Discovery use the same category string, so log lines from these classes
	 * share one prefix.
	 */
	private static final String LOG4J_CATEGORY = "Polaris.ServerTech.Plugin";

	@Override
	public void start(BundleContext context) throws Exception {
		// Pushed so the activation log lines carry the plugin category. It is popped once the SNMP
		// step returns or throws.
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		try {
			ThreadLogger.getLogger(this.getClass()).info("ServerTech Plugin Activating");
			activateSnmp();
			ThreadLogger.getLogger(this.getClass()).info("ServerTech Plugin Activated");
		} finally {
			ThreadLogger.popPrefix();
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		try {
			ThreadLogger.getLogger(this.getClass()).info("ServerTech Plugin Deactivating");
			deactivateSnmp();
			ThreadLogger.getLogger(this.getClass()).info("ServerTech Plugin Deactivated");
		} finally {
			ThreadLogger.popPrefix();
		}
	}

}
