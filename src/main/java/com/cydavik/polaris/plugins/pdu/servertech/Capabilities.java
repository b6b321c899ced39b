/*
 * Answers the host's questions about what a ServerTech PDU supports. Eight answers are fixed
 * constants, and only outlet power control and environmental sensor renaming contact the device.
 * Both probes resolve the target's IP address through the identity factory and look up
 * credentials, preferring SNMPv3 and falling back to SNMP. Both also hold the plugin log category
 * for the length of the call. The SNMP session and its SnmpUtils wrapper are fetched once in the
 * constructor, and only the sensor-renaming probe reuses them.
 */
package com.cydavik.polaris.plugins.pdu.servertech;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpResultOutOfScopeException;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.pdu.core.IPduCapabilities;
import com.cydavik.polaris.plugins.pdu.servertech.collectors.OutletDataCollector;
import com.cydavik.polaris.plugins.pdu.servertech.data.OutletData;

import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

public class Capabilities implements IPduCapabilities {

    /**
     * Column read to probe for named temperature and humidity sensors. Its own length is passed
     * with it to getOidValue, and an out-of-scope reply is taken to mean the device lacks the
     * feature.
     */
    static final OID TEMP_HUMID_SENSOR_NAME = new OID(new int[]{1, 3, 6, 1, 4, 1, 1718, 3, 2, 5, 1, 3});

    private static final String LOG4J_CATEGORY = "Polaris.ServerTech.Plugin";

	private Snmp m_snmpSession = null;
	private SnmpUtils m_snmpUtils = null;

	public Capabilities() {
		// Taken from the activator instance's session manager, so constructing this class needs
		// that instance to be available.
		m_snmpSession = Activator.getInstance().getSnmpSessionManager().getSnmpSession();
		m_snmpUtils = new SnmpUtils(this.m_snmpSession);
	}
	
	@Override
	public boolean supportsSingleSignOn(Identity target) {
		return false;
	}

	@Override
	public boolean supportsFirmwareUpgrades(Identity target) {
		return false;
	}

	@Override
	public boolean supportsBulkConfiguration(Identity target) {
		return false;
	}

	/**
	 * Probes the device instead of answering from configuration. A missing credential, a
	 * persistence error during the lookup (logged, then treated as missing) or a null collection
	 * all give false rather than an exception.
	 */
	@Override
	public boolean supportsOutletPowerControl(Identity target) throws PluginApiPersistenceException {
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		try {
			ThreadLogger log = ThreadLogger.getLogger(this.getClass());
			IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
			String ipAddress = identityFactory.getIpAddress(target);
			if (log.isDebugEnabled()) {
				log.debug("supportsOutletPowerControl: checking outlet power control support for PDU " + ipAddress);
			}
			
			AccountFactory accountFactory = AbstractAccountFactory.getInstance();
			Credentials credentials = null;
			try {
				credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMPV3, target);
				//if we didn't grab SNMPV3, attempt to grab the SNMP credentials
				if (credentials == null) {
					credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMP, target);
				}
			} catch (PluginApiPersistenceException e) {
				log.error("PersistenceException while attempting to determine outlet power control support for PDU " + ipAddress, e);
			}
			if (credentials == null) {
				log.error("Unable to determine outlet power control support, reason: Failed to retrieve credentials");
				return false;
			}
			
			Integer pduProxyIndex = identityFactory.getProxyIndex(target);
			// A null or non-positive proxy index falls back to 1, so 0 and -2 both become 1.
			// Discovery applies the same rule.
			if(pduProxyIndex == null || pduProxyIndex < 1) {
				pduProxyIndex = 1;
			}
			// Only inlet 1, outlet 1 is sampled, and its power-control flag is taken as the answer
			// for the whole PDU.
			OutletData outletData = (new OutletDataCollector()).collect(ipAddress, pduProxyIndex, 1, 1, credentials);
			if (outletData == null) {
				return false;
			}
			if (!outletData.hasPowerControlCapability()) {
				if (log.isDebugEnabled()) {
					log.debug("supportsOutletPowerControl: Inlet 1 Outlet 1 does not have power control capabilities");
				}
				return false;
			}
			if (log.isDebugEnabled()) {
				log.debug("supportsOutletPowerControl: Inlet 1 Outlet 1 has power control capabilities");
			}
			return true;
		} finally {
			ThreadLogger.popPrefix();
		}
	}

	/**
	 * Reported true without contacting the device, unlike the two probing methods.
	 */
	@Override
	public boolean supportsOutletRenaming(Identity target) {
		return true;
	}

	@Override
	public boolean supportsReadingsOnlyPoll(Identity target) {
		return false;
	}

	@Override
	public boolean supportsDataLogging(Identity identity) {
		return false;
	}

	/**
	 * Unlike the power-control probe, a persistence error from the credential lookup is not caught
	 * here and reaches the caller. The answer comes from one SNMP get of TEMP_HUMID_SENSOR_NAME. A
	 * non-null value means support, while a null value, an out-of-scope result or a protocol error
	 * each mean no support.
	 */
	@Override
	public boolean supportsEnvironmentalSensorRenaming(Identity identity)
			throws PluginApiPersistenceException {
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		ThreadLogger log = ThreadLogger.getLogger(Capabilities.class);

		try {		
			IdentityFactory idFactory = AbstractIdentityFactory.getInstance();
			String ipAddress = idFactory.getIpAddress(identity);

			if(log.isTraceEnabled()) {
				// The {0}-style placeholders are filled from the Object array, which avoids string
				// building when tracing is off.
				log.trace("preparing to contract device {0} to determine if it support environmental sensor renaming", new Object[]{ipAddress});
			}
			
			AccountFactory actFactory = AbstractAccountFactory.getInstance();
			Credentials credentials = actFactory.getCredentials(AccountFactory.AccountType.SNMPV3, identity);
			if(credentials == null) {
				credentials = actFactory.getCredentials(AccountFactory.AccountType.SNMP, identity);
				if(credentials == null) {
					log.error("Failed to get the SNMPv3/SNMP credentials for {0}, unable to determine its support for environmental sensor renaming", new Object[]{ipAddress});
					return false;
				}
			}

			try {
				if(log.isTraceEnabled()) {
					log.trace("Sending SNMP get request for OID({0}) to agent({1})", new Object[]{TEMP_HUMID_SENSOR_NAME, ipAddress});
				}
				
				Variable var = this.m_snmpUtils.getOidValue(ipAddress, credentials, TEMP_HUMID_SENSOR_NAME, TEMP_HUMID_SENSOR_NAME.size(), false, true);
				
				//if we made it here it was successful
				if(var == null) {
					return false;
				}
				
				if(log.isDebugEnabled()) {
					log.debug("ServerTech system {0} supports environmental sensor renaming", new Object[]{ipAddress});
				}
				
				return true;
				
			} catch (SnmpResultOutOfScopeException ex) {
				//not supported
				if (log.isTraceEnabled()) {
					log.trace("Agent {0} reports that the requested OID({1}) was out of scope; sensor renaming not supported by the agent", new Object[]{ipAddress, TEMP_HUMID_SENSOR_NAME});
				}
			} catch (SnmpProtocolException ex) {
				//this shouldn't happen, so lets flag it
				log.warn("Unable to verify support for environmental sensor renaming on {0} due to error: {1}", new Object[]{ipAddress, ex.getMessage()});
			}
			
			// Reached only after one of the two SNMP exceptions was caught, since every path
			// through the try block returns.
			return false;
			
		} finally {
			ThreadLogger.popPrefix();
		}
	}

	/**
	 * Both remaining answers are fixed false with no device contact, despite the declared
	 * exception.
	 */
	@Override
	public boolean supportsAdminCredentialCheck(Identity identity)
			throws PluginApiPersistenceException {
		return false;
	}

	@Override
	public boolean supportsInletLevelCurrentAndVoltage(Identity identity)
			throws PluginApiPersistenceException {
		return false;
	}

}
