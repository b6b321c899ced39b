package com.cydavik.polaris.plugins.pdu.core;

import java.io.IOException;

import org.osgi.framework.BundleActivator;
import org.snmp4j.Snmp;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stand-in for the host platform's AbstractSnmpActivator: the activator that the host started
 * opens one shared snmp4j session on UDP, which the plug-in's classes take from it.
 */
public abstract class AbstractSnmpActivator implements BundleActivator {

	private static AbstractSnmpActivator s_instance = null;

	private final SnmpSessionManager m_sessionManager = new SnmpSessionManager();

	public static AbstractSnmpActivator getInstance() {
		return s_instance;
	}

	public SnmpSessionManager getSnmpSessionManager() {
		return m_sessionManager;
	}

	protected void activateSnmp() throws IOException {
		Snmp session = new Snmp(new DefaultUdpTransportMapping());
		session.listen();
		m_sessionManager.m_snmpSession = session;
		s_instance = this;
	}

	protected void deactivateSnmp() throws IOException {
		Snmp session = m_sessionManager.m_snmpSession;
		m_sessionManager.m_snmpSession = null;
		if (session != null) {
			session.close();
		}
	}

	/**
	 * Hands out the session opened by activateSnmp, or null once it is closed.
	 */
	public static class SnmpSessionManager {
		private volatile Snmp m_snmpSession = null;

		public Snmp getSnmpSession() {
			return m_snmpSession;
		}
	}
}
