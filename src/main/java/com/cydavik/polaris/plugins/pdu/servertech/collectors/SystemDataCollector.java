/*
 * Reads system-wide and tower-level values from one PDU over SNMP and packs them into a SystemData
 * object. A static table maps each prepared VariableBinding to a string key, and SnmpUtils uses
 * that table to fill one String-to-String map. collect() first makes a scalar request for the
 * system objects, then reads one table row, chosen by proxyIndex, for the tower columns, writing
 * into the same map. It then copies the strings into SystemData, parsing numeric fields to
 * Integer. getInfeedCount() repeats the row read for the infeed column alone and needs no
 * instance.
 */
package com.cydavik.polaris.plugins.pdu.servertech.collectors;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.pdu.servertech.Activator;
import com.cydavik.polaris.plugins.pdu.servertech.data.SystemData;

import java.util.HashMap;
import java.util.Map;

import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class SystemDataCollector {
	
	/**
	 * Pushed as the ThreadLogger prefix on entry to each public method and popped in its finally
	 * block, so log lines written during a call carry this category.
	 */
	private static final String LOG4J_CATEGORY = "Polaris.ServerTech.Plugin";
	
	/**
	 * Each key is both the name SnmpUtils stores a value under and the name collect() reads it
	 * back by, so a key must match in both places or that SystemData field silently stays null.
	 */
	private static final String sysIDKey = "sysobjectID";
	private static final String sysNameKey = "sysName";
	private static final String sysContactKey = "sysContact";
	private static final String sysLocationKey = "sysLocation";
	private static final String systemVersionKey = "systemVersion";
	private static final String systemPowerFactorKey = "systemPowerFactor";
	private static final String systemEnvMonitorCountKey = "systemEnvMonCount";
	private static final String towerNameKey = "towerName";
	private static final String towerInfeedCountKey = "towerInfeedCount";
	private static final String towerModelNumberKey = "towerModelNumber";
	private static final String towerCapabilitiesKey = "towerCapabilities";
	private static final String towerActivePowerKey = "towerActivePower";
	private static final String towerApparentPowerKey = "towerApparentPower";
	private static final String towerPowerFactorKey = "towerPowerFactor";
	private static final String towerEnergyKey = "towerEnergy";
	
	// system, MIB-II
	private static final OID sysIDOid = new OID(new int[] {1, 3, 6, 1, 2, 1, 1, 2, 0});
	private static final OID sysContactOid = new OID(new int[] {1, 3, 6, 1, 2, 1, 1, 4, 0});
	private static final OID sysNameOid = new OID(new int[] {1, 3, 6, 1, 2, 1, 1, 5, 0});
	private static final OID sysLocationOid = new OID(new int[] {1, 3, 6, 1, 2, 1, 1, 6, 0});
	
	// Server Tech proprietary
	private static final OID systemVersionOid = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 1, 1, 0});
	private static final OID systemPowerFactorOid = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 1, 10, 0});
	private static final OID systemEnvMonCountOid = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 1, 5, 0});

	/**
	 * Unlike the scalar OIDs above, which end in instance 0, these have no instance suffix;
	 * collect() and getInfeedCount() pass them as column OIDs together with proxyIndex.
	 */
	private static final OID towerNameOid = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 1, 1, 3});
	private static final OID towerInfeedCountOid = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 1, 1, 5});
	private static final OID towerModelNumberOid = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 1, 1, 7});
	private static final OID towerCapabilitiesOid = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 1, 1, 8});
	private static final OID towerActivePowerOid = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 1, 1, 11});
	private static final OID towerApparentPowerOid = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 1, 1, 12});
	private static final OID towerPowerFactorOid = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 1, 1, 13});
	private static final OID towerEnergyOid = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 1, 1, 14});
	
	/**
	 * Each binding carries only an OID, and the same instances serve as request entries in
	 * collect() and as keys of the name mapping.
	 */
	private static final VariableBinding sysObjectIdVB = new VariableBinding(sysIDOid);	
	private static final VariableBinding sysContactVB = new VariableBinding(sysContactOid);	
	private static final VariableBinding sysNameVB = new VariableBinding(sysNameOid);	
	private static final VariableBinding sysLocationVB = new VariableBinding(sysLocationOid);	
	private static final VariableBinding systemVersionVB = new VariableBinding(systemVersionOid);	
	private static final VariableBinding systemPowerFactorVB = new VariableBinding(systemPowerFactorOid);	
	private static final VariableBinding systemEnvMonitorCountVB = new VariableBinding(systemEnvMonCountOid);	
	
	private static final VariableBinding towerNameVB = new VariableBinding(towerNameOid);	
	private static final VariableBinding towerInfeedCountVB = new VariableBinding(towerInfeedCountOid);	
	private static final VariableBinding towerModelNumberVB = new VariableBinding(towerModelNumberOid);	
	private static final VariableBinding towerCapabilitiesVB = new VariableBinding(towerCapabilitiesOid);	
	private static final VariableBinding towerActivePowerVB = new VariableBinding(towerActivePowerOid);	
	private static final VariableBinding towerApparentPowerVB = new VariableBinding(towerApparentPowerOid);	
	private static final VariableBinding towerPowerFactorVB = new VariableBinding(towerPowerFactorOid);	
	private static final VariableBinding towerEnergyVB = new VariableBinding(towerEnergyOid);	
	
	/**
	 * Filled once by the static initializer and only read afterwards; collect() and
	 * getInfeedCount() both hand this same instance to SnmpUtils.
	 */
	private static Map<VariableBinding, String> s_varbindToNameMapping = new HashMap<VariableBinding, String> ();
	
	static {
		// Runs at class load, before any constructor or static call, so the mapping is complete
		// even when getInfeedCount() is the first use of the class.
		loadOidToNameMapping();
	}
	
	private static void loadOidToNameMapping() {
		s_varbindToNameMapping.put(sysObjectIdVB, sysIDKey);
		s_varbindToNameMapping.put(sysNameVB, sysNameKey);
		s_varbindToNameMapping.put(sysContactVB, sysContactKey);
		s_varbindToNameMapping.put(sysLocationVB, sysLocationKey);
		s_varbindToNameMapping.put(systemVersionVB, systemVersionKey);
		s_varbindToNameMapping.put(systemPowerFactorVB, systemPowerFactorKey);
		s_varbindToNameMapping.put(systemEnvMonitorCountVB, systemEnvMonitorCountKey);
		s_varbindToNameMapping.put(towerNameVB, towerNameKey);
		s_varbindToNameMapping.put(towerInfeedCountVB, towerInfeedCountKey);
		s_varbindToNameMapping.put(towerModelNumberVB, towerModelNumberKey);
		s_varbindToNameMapping.put(towerCapabilitiesVB, towerCapabilitiesKey);
		s_varbindToNameMapping.put(towerActivePowerVB, towerActivePowerKey);
		s_varbindToNameMapping.put(towerApparentPowerVB, towerApparentPowerKey);
		s_varbindToNameMapping.put(towerPowerFactorVB, towerPowerFactorKey);
		s_varbindToNameMapping.put(towerEnergyVB, towerEnergyKey);
	}

	// class member variables
	private Snmp m_snmpSession = null;
	/**
	 * This is static yet set in the constructor, so it is shared by every instance. Each new
	 * SystemDataCollector replaces it; getInfeedCount() takes the activator's session itself.
	 */
	private static SnmpUtils m_snmpUtils = null;
	
	
	/**
	 * Takes the SNMP session from the Activator singleton, so the plugin must be active before an
	 * instance is built; collect() then relies on the helper created here.
	 */
	public SystemDataCollector() {
		// initialize class member variables
		m_snmpSession = Activator.getInstance().getSnmpSessionManager().getSnmpSession();
		m_snmpUtils = new SnmpUtils(m_snmpSession);
	}
	

	/**
	 * Returns null only when neither request stored any value; otherwise every field that was
	 * missing or would not parse is null in the result, so callers must check each field.
	 */
	public SystemData collect(String ipAddress, Integer proxyIndex,  Credentials credentials) {
		
		// The finally block pops this prefix on every exit, including the early null return and
		// any exception.
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		try {
			ThreadLogger log = ThreadLogger.getLogger(this.getClass());
	
			// collect system specific data first
			VariableBinding[] varbinds = new VariableBinding[] {sysObjectIdVB, sysNameVB, sysContactVB, sysLocationVB, systemVersionVB, systemPowerFactorVB, systemEnvMonitorCountVB};
			Map<String, String> values = null;
			try {
				// All seven system objects go in one request; if SnmpUtils throws
				// SnmpProtocolException, none of them is kept and collection carries on with the
				// tower row.
				values = m_snmpUtils.collectScalarData(ipAddress, credentials, varbinds, s_varbindToNameMapping, -96);
			}
			catch (SnmpProtocolException e) {
				// system data unavailable, continue with the tower data
				log.info("collect: SnmpProtocolException collecting system data. " + e.getMessage());
				// Replaced with an empty map so the tabular call below still has a map to write
				// into.
				values = new HashMap<String, String>();
			}
			
			// collect data from tower entity
			OID [] columnOids = new OID [] {towerNameOid, towerInfeedCountOid, towerModelNumberOid, towerCapabilitiesOid, 
					towerActivePowerOid, towerApparentPowerOid, towerPowerFactorOid, towerEnergyOid};
			// If the scalar request above threw, values is an empty map that takes the tower data.
			m_snmpUtils.collectTabularDataSpecificRow(ipAddress, credentials, columnOids, proxyIndex, s_varbindToNameMapping, values);
			
			// nothing collected
			if (values == null || values.size() == 0) {
				// A single tower value with no system values is enough to get past this check and
				// build a SystemData.
				return null;
			}
			
			SystemData systemData = new SystemData();
			systemData.setSysId(values.get(sysIDKey));
			systemData.setSysName(values.get(sysNameKey));
			systemData.setSysContact(values.get(sysContactKey));
			systemData.setSysLocation(values.get(sysLocationKey));
			systemData.setSystemVersion(values.get(systemVersionKey));
			// The system power factor is stored as the raw string, while the tower power factor
			// further down is parsed to Integer.
			systemData.setSystemPowerFactor(values.get(systemPowerFactorKey));
			// Each numeric field follows the same pattern: an absent key leaves null, "12" becomes
			// 12, and text such as "n/a" is logged at info level and leaves null without failing
			// the whole collection.
			Integer envMonitorCount = null;
			if (values.get(systemEnvMonitorCountKey)!= null) {
				try {
					envMonitorCount = Integer.parseInt(values.get(systemEnvMonitorCountKey));
				}
				catch (NumberFormatException nfe) {
					log.info("collect: NumberFormatException converting environmental monitor count from " + values.get(systemEnvMonitorCountKey) + " to integer. " + nfe.getMessage());
				}
			}
			systemData.setSystemEnvMonitorCount(envMonitorCount);
			systemData.setTowerName(values.get(towerNameKey));
			systemData.setTowerModelNumber(values.get(towerModelNumberKey));
			systemData.setTowerCapabilities(values.get(towerCapabilitiesKey));
			Integer infeedCount = null;
			if (values.get(towerInfeedCountKey) != null) {
				try {
					infeedCount = Integer.parseInt(values.get(towerInfeedCountKey));
				}
				catch (NumberFormatException nfe) {
					log.info("collect: NumberFormatException converting tower infeed count from " + values.get(towerInfeedCountKey) + " to integer. " + nfe.getMessage());
				}
			}
			systemData.setTowerInfeedCount(infeedCount);
			Integer activePower = null;
			if (values.get(towerActivePowerKey) != null) {
				try {
					activePower = Integer.parseInt(values.get(towerActivePowerKey));
				}
				catch (NumberFormatException nfe) {
					log.info("collect: NumberFormatException converting active power from " + values.get(towerActivePowerKey) + " to integer. " + nfe.getMessage());
				}
			}
			systemData.setTowerActivePower(activePower);
			Integer apparentPower = null;
			if (values.get(towerApparentPowerKey) != null) {
				try {
					apparentPower = Integer.parseInt(values.get(towerApparentPowerKey));
				}
				catch (NumberFormatException nfe) {
					log.info("collect: NumberFormatException converting apparent power from " + values.get(towerApparentPowerKey) + " to integer. " + nfe.getMessage());
				}
			}
			systemData.setTowerApparentPower(apparentPower);
			Integer powerFactor = null;
			if (values.get(towerPowerFactorKey) != null) {
				try {
					powerFactor = Integer.parseInt(values.get(towerPowerFactorKey));
				}
				catch (NumberFormatException nfe) {
					log.info("collect: NumberFormatException converting power factor from " + values.get(towerPowerFactorKey) + " to integer. " + nfe.getMessage());
				}
			}
			systemData.setTowerPowerFactor(powerFactor);
			// Integer.parseInt also throws for values outside the int range, so a reading such as
			// "3000000000" is logged and the energy field stays null.
			Integer energy = null;
			if (values.get(towerEnergyKey) != null) {
				try {
					energy = Integer.parseInt(values.get(towerEnergyKey));
				}
				catch (NumberFormatException nfe) {
					log.info("collect: NumberFormatException converting energy from " + values.get(towerEnergyKey) + " to integer. " + nfe.getMessage());
				}
			}
			systemData.setTowerEnergy(energy);
			return systemData;
		}
		finally {
			ThreadLogger.popPrefix();
		}
	}

	
	/**
	 * Static and independent of any instance: it builds a fresh SnmpUtils from the Activator's
	 * session on every call, so it does not use the static helper that the constructor sets.
	 */
	public static Integer getInfeedCount(String ipAddress, Integer proxyIndex, Credentials credentials) {
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		try {
			ThreadLogger log = ThreadLogger.getLogger(SystemDataCollector.class);
	
			// collect data from tower entity
			OID [] columnOids = new OID [] {towerInfeedCountOid};
			// Created here rather than returned by SnmpUtils, so it is never null below; only the
			// empty case can trigger the early return.
			Map <String, String> values = new HashMap<String, String> ();
			new SnmpUtils(Activator.getInstance().getSnmpSessionManager().getSnmpSession()).collectTabularDataSpecificRow(ipAddress, credentials, columnOids, proxyIndex, s_varbindToNameMapping, values);
			
			// nothing collected
			if (values == null || values.size() == 0) {
				return null;
			}
			
			Integer infeedCount = null;
			if (values.get(towerInfeedCountKey) != null) {
				try {
					infeedCount = Integer.parseInt(values.get(towerInfeedCountKey));
				}
				catch (NumberFormatException nfe) {
					log.info("getInfeedCount: NumberFormatException converting tower infeed count from " + values.get(towerInfeedCountKey) + " to integer. " + nfe.getMessage());
				}
			}
			// Null either when the row had no infeed count or when the value was not a parseable
			// int; the caller cannot tell these cases apart.
			return infeedCount;
		}
		finally {
			ThreadLogger.popPrefix();
		}
	}
}
