/*
 * Reads a fixed set of system values from a device over SNMP and returns them as a map of readable
 * names to strings. Eight static OID bindings serve both as the request list and as keys into a
 * static table that names each result. The constructor takes the SNMP session from the plugin's
 * session manager, and collect hands bindings, credentials and name table to SnmpUtils in a single
 * call.
 */
package com.cydavik.polaris.plugins.pdu.servertech;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;

import java.util.HashMap;
import java.util.Map;

import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

class SnmpSystemDataCollector {
	
	/**
	 * The public key strings are the names under which each value appears in the map returned by
	 * collect.
	 */
	public static final String systemObjectIDKey = "sysobjectID";
	public static final String systemNameKey = "sysName";
	public static final String systemContactKey = "sysContact";
	public static final String systemLocationKey = "sysLocation";
	public static final String productModelKey = "productModel";
	public static final String firmwareVersionKey = "firmwareSVersion";
	public static final String activePowerKey = "activePowerWatts";
	public static final String towerCapabilitiesKey = "towerCapabilities";
	
	/**
	 * These four are the standard MIB-II system group scalars (sysObjectID, sysContact, sysName,
	 * sysLocation), each read at instance 0.
	 */
	private static final OID sysObjectOid = 
			new OID (new int[]{1, 3, 6, 1, 2, 1, 1, 2, 0});
	private static final OID sysContactOid = 
			new OID (new int[]{1, 3, 6, 1, 2, 1, 1, 4, 0});
	private static final OID sysNameOid = 
			new OID (new int[]{1, 3, 6, 1, 2, 1, 1, 5, 0});
	private static final OID sysLocationOid = 
			new OID (new int[]{1, 3, 6, 1, 2, 1, 1, 6, 0});
	/**
	 * Vendor-subtree OIDs; the two tower OIDs end in 1 and so address a single table row, not a
	 * scalar instance.
	 */
	private static final OID systemVersionOid = 
			new OID (new int[]{1, 3, 6, 1, 4, 1, 1718, 3, 1, 1, 0});
	private static final OID systemTotalPowerOid = 
			new OID (new int[]{1, 3, 6, 1, 4, 1, 1718, 3, 1, 6, 0});
	private static final OID towerModelNumberOid = 
			new OID (new int[]{1, 3, 6, 1, 4, 1, 1718, 3, 2, 1, 1, 7, 1});
	private static final OID towerCapabilitiesOid = 
			new OID (new int[]{1, 3, 6, 1, 4, 1, 1718, 3, 2, 1, 1, 8, 1});
	
	/**
	 * Each binding holds only an OID and no value, so it serves as a request item and as a lookup
	 * key in the name table.
	 */
	private static final VariableBinding sysObjectIdVB = 
			new VariableBinding(sysObjectOid);
	private static final VariableBinding sysContactVB = 
			new VariableBinding(sysContactOid);
	private static final VariableBinding sysNameVB = 
			new VariableBinding(sysNameOid);
	private static final VariableBinding sysLocationVB = 
			new VariableBinding(sysLocationOid);
	private static final VariableBinding systemVersionVB = 
			new VariableBinding(systemVersionOid);
	private static final VariableBinding systemTotalPowerVB =
			new VariableBinding(systemTotalPowerOid);
	private static final VariableBinding towerModelNumberVB =
			new VariableBinding(towerModelNumberOid);
	private static final VariableBinding towerCapabilitiesVB =
			new VariableBinding(towerCapabilitiesOid);
	
	/**
	 * Built once by the static initializer with one entry per binding, eight in all, and only read
	 * afterwards.
	 */
	private static Map<VariableBinding, String> s_varbindToNameMapping = new HashMap<VariableBinding, String>();
	static {
		loadOidToNameMapping();		
	}

	private static void loadOidToNameMapping() {
		s_varbindToNameMapping.put(sysObjectIdVB, systemObjectIDKey);
		s_varbindToNameMapping.put(sysNameVB, systemNameKey);
		s_varbindToNameMapping.put(sysContactVB, systemContactKey);
		s_varbindToNameMapping.put(sysLocationVB, systemLocationKey);
		s_varbindToNameMapping.put(towerModelNumberVB, productModelKey);
		s_varbindToNameMapping.put(systemVersionVB, firmwareVersionKey);
		s_varbindToNameMapping.put(systemTotalPowerVB, activePowerKey);
		s_varbindToNameMapping.put(towerCapabilitiesVB, towerCapabilitiesKey);
	}

	private Snmp m_snmpSession = null;
	private SnmpUtils m_snmpUtils = null;

	/**
	 * Takes the session from the Activator singleton, so the plugin must be active before this
	 * object is built.
	 */
	public SnmpSystemDataCollector() {
		m_snmpSession = Activator.getInstance().getSnmpSessionManager().getSnmpSession();
		m_snmpUtils = new SnmpUtils(m_snmpSession);
	}

	public Map<String, String> collect(String ipAddress, Credentials credentials) {
		// The request passes exactly the instances used as keys in the name table.
		VariableBinding[] varbinds = {sysObjectIdVB, sysNameVB, 
				   					sysContactVB, sysLocationVB,
				   					systemVersionVB,systemTotalPowerVB,
				   					towerModelNumberVB, towerCapabilitiesVB};
		Map<String, String> values = null;
		try {
			values = m_snmpUtils.collectScalarData(ipAddress, credentials, varbinds, s_varbindToNameMapping, -96);
		} catch (SnmpProtocolException e) {
			// A protocol failure is logged at info level, and collect then returns null rather
			// than a partial or empty map.
			ThreadLogger.getLogger(getClass()).info("collect: SnmpProtocolException collecting system data. " + e.getMessage());
		}
		return values;
	}
}
