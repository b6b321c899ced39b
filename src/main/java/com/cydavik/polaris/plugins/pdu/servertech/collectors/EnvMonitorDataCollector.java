/*
 * Reads one environmental monitor's temperature/humidity sensor count over SNMP and returns it in
 * an EnvMonitorData. A static initializer registers the single column varbind under a string key.
 * collect asks SnmpUtils for that column at the given row, then parses the value found under that
 * key. The constructor takes its SNMP session from Activator.getInstance(), so an instance can
 * only be made once the Activator holds a session manager.
 */
package com.cydavik.polaris.plugins.pdu.servertech.collectors;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.pdu.servertech.Activator;
import com.cydavik.polaris.plugins.pdu.servertech.data.EnvMonitorData;

import java.util.HashMap;
import java.util.Map;

import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class EnvMonitorDataCollector {
	
	private static final String LOG4J_CATEGORY = "Polaris.ServerTech.Plugin";

	private static final String envMonTempHumidSensorCountKey = "envMonTempHumidSensorCount";
	
	private static final OID envMonTempHumidSensorCountOID = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 4, 1, 12});

	private static final VariableBinding envMonTempHumidSensorCountVb = new VariableBinding(envMonTempHumidSensorCountOID);
	
	private Snmp m_snmpSession = null;
	private static SnmpUtils m_snmpUtils = null;

	/**
	 * Maps each column's base varbind to the key under which its value lands in the result map; it
	 * is filled once by the static initializer below and only read afterwards.
	 */
	private static Map<VariableBinding, String> s_varbindToNameMapping = new HashMap<VariableBinding, String>();
	
	static { loadOidToNameMapping();}
	
	public EnvMonitorDataCollector() {
		m_snmpSession = Activator.getInstance().getSnmpSessionManager().getSnmpSession();
		m_snmpUtils = new SnmpUtils(m_snmpSession);
	}
	

	private static void loadOidToNameMapping() {
		s_varbindToNameMapping.put(envMonTempHumidSensorCountVb, envMonTempHumidSensorCountKey);
	}
	
	public EnvMonitorData collect(String ipAddress, Integer envMonitorIndex, Credentials credentials) {
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
	
		try {
			
			ThreadLogger log = ThreadLogger.getLogger(this.getClass());
			
			// envMonTempHumidSensorCount
			OID tempHumidSensorCountOID = new OID(envMonTempHumidSensorCountVb.getOid());
			
			OID[] columnOids = new OID[] {tempHumidSensorCountOID};
			
			
			Map<String, String> values = new HashMap<String, String>();  
			m_snmpUtils.collectTabularDataSpecificRow(ipAddress, credentials, 
					columnOids, envMonitorIndex, 
					s_varbindToNameMapping, values);
						
			
			EnvMonitorData sensorData = new EnvMonitorData();
			
			// An empty result yields an EnvMonitorData with nothing set.
			if (values == null || values.size() == 0) {
				return sensorData;
			}
			
			Integer tempHumidSensorCount= null;
			try {
				// Integer.parseInt throws NumberFormatException for null as well as for
				// non-numeric text, so a missing value leaves the count null and is only logged.
				tempHumidSensorCount = Integer.parseInt(values.get(envMonTempHumidSensorCountKey));
			}
			catch (NumberFormatException nfe) {
				log.info("collect: NumberFormatException converting temperature/humidity sensor count from " + 
						values.get(envMonTempHumidSensorCountKey) + " to integer. " + nfe.getMessage());
			}
			sensorData.setTempHumiditySensorCount(tempHumidSensorCount);
			
			return sensorData;
		} finally {
			// Runs on every exit, including the early return, so the prefix pushed at the start is
			// always removed.
			ThreadLogger.popPrefix();
		}
	}
}
