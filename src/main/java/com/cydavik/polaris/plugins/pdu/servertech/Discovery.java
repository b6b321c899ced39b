/*
 * Decides whether an SNMP-reachable device is a ServerTech PDU and reports the outcome as
 * DiscoverResults. A cheap prefix test on the sysObjectId screens candidates first. discover then
 * loads SNMPv3 or SNMP credentials, collects system data through the target's proxy index, and
 * checks that the collected sysId matches exactly. It also checks that a three-phase tower has a
 * consistent infeed count. The status and operational state returned distinguish missing
 * credentials (NOAUTH), no usable reply (NOCONTACT) and a reachable but rejected device (OK with
 * Failed).
 */
package com.cydavik.polaris.plugins.pdu.servertech;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Constants;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.DiscoverResults;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.core.AbstractPduDiscovery;
import com.cydavik.polaris.plugins.pdu.servertech.collectors.SystemDataCollector;
import com.cydavik.polaris.plugins.pdu.servertech.data.SystemData;
import com.cydavik.polaris.plugins.pdu.servertech.utils.ServertechUtils;

public class Discovery extends AbstractPduDiscovery {
	private static final String LOG4J_CATEGORY = "Polaris.ServerTech.Plugin";
	/**
	 * Used two ways: as a prefix in supportsSystemObjectId and as an exact match in isServerTech.
	 */
	private static final String SERVER_TECH_SYSOID = "1.3.6.1.4.1.1718.3";

	@Override
	public boolean requiresSnmpProtocol() {
		return true;
	}

	@Override
	public boolean supportsSystemObjectId( String sysObjectId ) {
		// Any sysObjectId that begins with the constant passes, including one with further arcs
		// appended.
		if( sysObjectId.startsWith( SERVER_TECH_SYSOID ) )
			return true;
		else
			return false;
	}

	@Override
	public DiscoverResults discover(Identity target, String sysObjectId) {
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		try {
			ThreadLogger log = ThreadLogger.getLogger(this.getClass());
			log.info("discover: " + Discovery.class.getName() + ".discover() for target " + target.toString() + " : " + AbstractIdentityFactory.getInstance().getIpAddress(target));
			AccountFactory accountFactory = AbstractAccountFactory.getInstance();
			Credentials deviceCredentials = null;

			try {
				deviceCredentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMPV3, target);

				if (deviceCredentials == null) {
					deviceCredentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMP, target);
				}

				// Both a missing credential and a persistence error produce Failed_NoCredentials
				// with NOAUTH, so callers cannot tell them apart.
				if (deviceCredentials == null) {
					log.error("Failed to retrieve computer system info via SNMP, reason: Failed to retrieve credentials");
					return new DiscoverResults(Constants.DiscoverStatusEnum.Failed_NoCredentials, false, null, OperationalStatusTypes.NOAUTH);
				}

				log.info("discover: successfully retrieved SNMP credentials for system " + target.toString());

			} catch(PluginApiPersistenceException e) {
				log.error("PersistenceException while attempting to perform discovery of system " + target.toString(), e);
				return new DiscoverResults(Constants.DiscoverStatusEnum.Failed_NoCredentials, false, null, OperationalStatusTypes.NOAUTH);
			}

			IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
			String ipAddress = AbstractIdentityFactory.getInstance().getIpAddress(target);
			Integer proxyIndex = identityFactory.getProxyIndex(target);
			// The same defaulting as in Capabilities: for example, 0 or -3 becomes 1.
			if (proxyIndex == null || proxyIndex < 1){
				log.info("discover: proxy index is null or is less than 1. Defualting to 1");
				proxyIndex = 1;
			}
			if (log.isDebugEnabled()) log.debug("discover: proxy index = " + proxyIndex);
			SystemDataCollector collector = new SystemDataCollector();
			SystemData values = collector.collect(ipAddress, proxyIndex, deviceCredentials );

			/*Check if sysOID is present*/
			if (values != null && values.getSysId() != null) {
				// Equality is stricter than the prefix screen. A sysId with extra arcs passes
				// supportsSystemObjectId but is rejected here with Failed and OK.
				if (isServerTech(values.getSysId())) {
					log.info("discover: Found a ServerTech Device at IP address " + identityFactory.getIpAddress(target));
					String modelName = values.getTowerModelNumber();
					if (modelName == null)
						modelName = "ServerTech-Default";
					log.info("discover: model name=" + modelName);
					if (values.getTowerCapabilities() != null) {
						int bitMap = 0;
						try {
							// Parsed as hex, e.g. "1A" gives 26. A non-hex string uses its first
							// character's code instead, e.g. "x" gives 120. An empty string, a bit
							// string with no bits set, gives 0.
							bitMap = Integer.parseInt(values
									.getTowerCapabilities(), 16);
						} catch (NumberFormatException e) {
							/*Non Hexdecimal string, use the ascii value as bit map*/
							bitMap = values.getTowerCapabilities().isEmpty() ? 0 : values.getTowerCapabilities().charAt(0);
							if (log.isDebugEnabled()) {
								log.debug("Tower Capabilities Bit String is non-hexdecimal: Setting Bitmap to ascii value" + bitMap);
							}
						}
						// A three-phase tower must report an infeed count divisible by 3. For
						// example, 6 passes, while 4 gives 4 % 3 = 1 and fails discovery with OK
						// status.
						if (ServertechUtils.isThreePhasePDU(bitMap)) {
							if( (values.getTowerInfeedCount() % 3 != 0) ) {
								log.warn("discover: Target PDU is a Servetech 3 phase, but infeed count " + values.getTowerInfeedCount() + "is not a multiple of 3");
								return new DiscoverResults(Constants.DiscoverStatusEnum.Failed, false, null, OperationalStatusTypes.OK);
							}
						}
					}
					// A null capabilities string skips the phase check entirely. The model name is
					// the tower's own, or "ServerTech-Default" when it reported none.
					return new DiscoverResults(Constants.DiscoverStatusEnum.Success, true, modelName, OperationalStatusTypes.OK);
				} else {
					log.warn("discover: Manufacturer id unavailable, unable to classify system.");
					return new DiscoverResults(Constants.DiscoverStatusEnum.Failed, false, null, OperationalStatusTypes.OK);
				}
			}
			return new DiscoverResults(Constants.DiscoverStatusEnum.Failed, false, null, OperationalStatusTypes.NOCONTACT);
		} finally {
			ThreadLogger.popPrefix();
		}
	}

	/**
	 * compareTo returning 0 is plain string equality, and the null check keeps compareTo from
	 * being called on null.
	 */
	private boolean isServerTech(String sysId) {
		if (sysId != null && sysId.compareTo(SERVER_TECH_SYSOID) == 0)
			return true;
		return false;
	}
}
