/*
 * Switches a single PDU outlet off, on or through a reboot over SNMP. doOutletStateChange resolves
 * the device's IP address, credentials (SNMPv3 first, then SNMP) and proxy index, and maps the
 * caller's outlet number to an infeed and outlet index pair. It then asks OutletDataCollector to
 * write the matching Servertech control action. Lookup and transport failures are turned into
 * PluginApiPersistenceException or PluginApiActionException.
 */
package com.cydavik.polaris.plugins.pdu.servertech;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.core.IPduPowerControl;
import com.cydavik.polaris.plugins.pdu.servertech.collectors.OutletDataCollector;
import com.cydavik.polaris.plugins.pdu.servertech.utils.InfeedOutletCombo;
import com.cydavik.polaris.plugins.pdu.servertech.utils.ServertechUtils;

import java.net.UnknownHostException;

public class PowerControl implements IPduPowerControl {

    private static final String LOG4J_CATEGORY = "Polaris.ServerTech.Plugin";	


	/**
	 * Returns normally both on success and when the outlet id cannot be mapped to an infeed and
	 * outlet index; the latter case is only logged as a warning and raises nothing.
	 */
	public void doOutletStateChange(Identity identity, int outletId,
			int requestedState) throws PluginApiPersistenceException,
			PluginApiActionException {
		// The prefix is popped in the outer finally block, so it is removed however the method
		// exits.
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		try {
			ThreadLogger log = ThreadLogger.getLogger(this.getClass());		
			if (log.isDebugEnabled())
				log.debug("doOutletStateChange: identity="
						+ identity + ", outletId=" + outletId
						+ ", requestedState=" + requestedState);

			IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
			String ipAddress = identityFactory.getIpAddress(identity);
			// A null address is rejected before any credential lookup; this
			// IllegalArgumentException, like the outlet range check below, is not wrapped.
			if (ipAddress == null)
				throw new IllegalArgumentException(
						"Failed to retrieve IP address of target PDU");

			// Accepts outlet ids 1 to 99 only.
			if (outletId <= 0 || outletId >= 100)
				throw new IllegalArgumentException("Specified outlet id ("
						+ outletId + ") is not supported");

			AccountFactory accountFactory = AbstractAccountFactory
					.getInstance();
			Credentials credentials = null;
			// Lookup failures from either account type are logged and rethrown as a new
			// PluginApiPersistenceException carrying the original as cause.
			try {
				credentials = accountFactory.getCredentials(
						AccountFactory.AccountType.SNMPV3, identity);
				if (credentials == null) {
					credentials = accountFactory.getCredentials(
							AccountFactory.AccountType.SNMP, identity);
				}
			} catch (PluginApiPersistenceException e) {
				log.error("PluginApiPersistenceException while attempting to retreive PDU " +
						AccountFactory.AccountType.SNMP + " credentials", e);
				throw new PluginApiPersistenceException(e.getMessage(), e);
			}
			// Reached when neither an SNMPv3 nor an SNMP account exists for the identity.
			if (credentials == null) {
				log.error("Failed to perform poll of system "
								+ identity.toString()
								+ " reason: Failed to retrieve credentials");
				throw new PluginApiPersistenceException(
						"Failed to retrieve credentials for " + ipAddress);
			}
			log.info("doOutletStateChange: successfully retrieved credentials for system "
					+ identity.toString());

			// map the requested state onto the Servertech outlet control action
			int servertechRequestedOutletState = 0;
			// Caller states 0, 1 and 2 become the collector's off, on and reboot actions; any
			// other value leaves the action at 0, which is still sent.
			switch (requestedState) {
			case 0:
				servertechRequestedOutletState = OutletDataCollector.REQ_OUTLET_CONTROL_ACTION_OFF;
				break;
			case 1:
				servertechRequestedOutletState = OutletDataCollector.REQ_OUTLET_CONTROL_ACTION_ON;
				break;
			case 2:
				servertechRequestedOutletState = OutletDataCollector.REQ_OUTLET_CONTROL_ACTION_REBOOT;
				break;
			}

			try {
				OutletDataCollector outletDataCollector = new OutletDataCollector();

				// Get the proxy index
				Integer proxyIndex = AbstractIdentityFactory.getInstance()
						.getProxyIndex(identity);
				// A missing or non-positive proxy index defaults to 1, as in MetaData.
				if (proxyIndex == null || proxyIndex < 1) {
					log.info("doOutletStateChange: proxy index of "
							+ ipAddress
							+ " is null or is less than 1. Defualting to 1");
					proxyIndex = 1;
				}
				InfeedOutletCombo infeedOutletIndex = ServertechUtils
						.getActualOutletIndex(ipAddress, proxyIndex,
								credentials, outletId);

				if ( (infeedOutletIndex == null) ||
						(infeedOutletIndex.getInfeedIndex() == null) ||
						(infeedOutletIndex.getOutletIndex() == null)) {
					log.warn("doOutletStateChange: power state change failed: outlet "
							+ outletId);
				} else {
					outletDataCollector.setOutletState(ipAddress, proxyIndex,
							infeedOutletIndex.getInfeedIndex(), infeedOutletIndex.getOutletIndex(), 
							credentials,
							servertechRequestedOutletState);
					if (log.isDebugEnabled())
						log.debug("doOutletStateChange: power state change succeeded!");
				}
			} catch (UnknownHostException e) {
				log.error("Outlet power state change failed, reason: "
						+ e.getLocalizedMessage());
				throw new PluginApiActionException(e.getLocalizedMessage(), e);
			} catch (SnmpProtocolException e) {
				log.error("Outlet power state change failed, reason: "
						+ e.getLocalizedMessage());
				throw new PluginApiActionException(e.getLocalizedMessage(), e);
			} catch (IllegalStateException e) {
				// IllegalStateException is caught alongside the host and SNMP errors, so all three
				// reach the caller as PluginApiActionException.
				log.error("Outlet power state change failed, reason: "
						+ e.getLocalizedMessage());
				throw new PluginApiActionException(e.getLocalizedMessage(), e);
			}
		} finally {
			ThreadLogger.popPrefix();
		}
	}
}
