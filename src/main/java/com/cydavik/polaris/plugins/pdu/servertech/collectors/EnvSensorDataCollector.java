/*
 * Reads one temperature/humidity sensor's id, name, statuses, readings and temperature scale over
 * SNMP and returns them in an EnvSensorData. The static initializer maps eight base column
 * varbinds to string keys. collect extends each column OID with the environmental monitor index,
 * passes the columns and the sensor index to SnmpUtils, and reads the results back by key. Id and
 * name stay strings; the other six values are parsed to Integer, and each is left null when
 * parsing fails.
 */
package com.cydavik.polaris.plugins.pdu.servertech.collectors;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.pdu.servertech.Activator;
import com.cydavik.polaris.plugins.pdu.servertech.data.EnvSensorData;

import java.util.HashMap;
import java.util.Map;

import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class EnvSensorDataCollector {
	
	private static final String LOG4J_CATEGORY = "Polaris.ServerTech.Plugin";

	/**
	 * Each key must match the one registered for its varbind in loadOidToNameMapping, or collect
	 * reads null for that value.
	 */
	private static final String sensorIdKey = "tempHumidSensorID";
	private static final String sensorNameKey = "tempHumidSensorName";
	private static final String sensorStatusKey = "tempHumidSensorStatus";
	private static final String tempSensorStatusKey = "tempHumidSensorTempStatus";
	private static final String tempSensorValueKey = "tempHumidSensorTempValue";
	private static final String humiditySensorStatusKey = "tempHumidSensorHumidStatus";
	private static final String humiditySensorValueKey = "tempHumidSensorHumidValue";
	private static final String tempSensorUnitKey = "tempHumidSensorTempScale";
	
	/**
	 * All share the prefix 1.3.6.1.4.1.1718.3.2.5.1 and differ only in the final arc.
	 */
	private static final OID sensorIdOID = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 5, 1, 2});
	private static final OID sensorNameOID = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 5, 1, 3});
	private static final OID sensorStatusOID = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 5, 1, 4});
	private static final OID tempSensorStatusOID = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 5, 1, 5});
	private static final OID tempSensorValueOID = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 5, 1, 6});
	private static final OID humiditySensorStatusOID = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 5, 1, 9});
	private static final OID humiditySensorValueOID = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 5, 1, 10});
	private static final OID tempSensorUnitOID = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 5, 1, 13});
	
	/**
	 * These varbinds key s_varbindToNameMapping and supply the base OIDs that collect copies.
	 */
	private static final VariableBinding sensorIdVb = new VariableBinding(sensorIdOID);
	private static final VariableBinding sensorNameVb = new VariableBinding(sensorNameOID);
	private static final VariableBinding sensorStatusVb = new VariableBinding(sensorStatusOID);
	private static final VariableBinding tempSensorStatusVb = new VariableBinding(tempSensorStatusOID);
	private static final VariableBinding tempSensorValueVb = new VariableBinding(tempSensorValueOID);
	private static final VariableBinding humiditySensorStatusVb = new VariableBinding(humiditySensorStatusOID);
	private static final VariableBinding humiditySensorValueVb = new VariableBinding(humiditySensorValueOID);
	private static final VariableBinding tempSensorUnitVb = new VariableBinding(tempSensorUnitOID);
	
	private Snmp m_snmpSession = null;
	private static SnmpUtils m_snmpUtils = null;

	private static Map<VariableBinding, String> s_varbindToNameMapping = new HashMap<VariableBinding, String>();
	
	static { loadOidToNameMapping();}
	
	public EnvSensorDataCollector(){
		m_snmpSession = Activator.getInstance().getSnmpSessionManager().getSnmpSession();
		m_snmpUtils = new SnmpUtils(m_snmpSession);
	}
	
	private static void loadOidToNameMapping() {
		s_varbindToNameMapping.put(sensorIdVb, sensorIdKey);
		s_varbindToNameMapping.put(sensorNameVb, sensorNameKey);
		s_varbindToNameMapping.put(sensorStatusVb, sensorStatusKey);
		s_varbindToNameMapping.put(tempSensorStatusVb, tempSensorStatusKey);
		s_varbindToNameMapping.put(tempSensorValueVb, tempSensorValueKey);
		s_varbindToNameMapping.put(humiditySensorStatusVb, humiditySensorStatusKey);
		s_varbindToNameMapping.put(humiditySensorValueVb, humiditySensorValueKey);
		s_varbindToNameMapping.put(tempSensorUnitVb, tempSensorUnitKey);
	}
	
	public EnvSensorData collect(String ipAddress, Integer envMonitorIndex, Integer tempHumidSensorIndex, Credentials credentials) {
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
	
		try {
			
			ThreadLogger log = ThreadLogger.getLogger(this.getClass());
			
			// sensor id
			OID idOID = new OID(sensorIdVb.getOid());
			// Appends the environmental monitor index as an extra arc: with index 1, the id column
			// ...5.1.2 becomes ...5.1.2.1. The copy made with new OID keeps the static base OID
			// unchanged, because append changes the OID it is called on.
			idOID = idOID.append(envMonitorIndex);
			
			OID nameOID = new OID(sensorNameVb.getOid());
			nameOID = nameOID.append(envMonitorIndex);
			
			OID statusOID = new OID(sensorStatusVb.getOid());
			statusOID = statusOID.append(envMonitorIndex);
			
			OID tempSensorStatusOID = new OID(tempSensorStatusVb.getOid());
			tempSensorStatusOID = tempSensorStatusOID.append(envMonitorIndex);
			
			OID tempSensorValueOID = new OID(tempSensorValueVb.getOid());
			tempSensorValueOID = tempSensorValueOID.append(envMonitorIndex);
			
			OID humiditySensorStatusOID = new OID(humiditySensorStatusVb.getOid());
			humiditySensorStatusOID = humiditySensorStatusOID.append(envMonitorIndex);
			
			OID humiditySensorValueOID = new OID(humiditySensorValueVb.getOid());
			humiditySensorValueOID = humiditySensorValueOID.append(envMonitorIndex);
			
			OID tempSensorUnitOID = new OID(tempSensorUnitVb.getOid());
			tempSensorUnitOID = tempSensorUnitOID.append(envMonitorIndex);
			
			// All eight indexed columns go in one list; the sensor index is passed separately as
			// the row argument.
			OID[] columnOids = new OID[] {idOID, nameOID, statusOID, 
					tempSensorStatusOID, tempSensorValueOID, 
					humiditySensorStatusOID, humiditySensorValueOID, tempSensorUnitOID};
			
			
			// SnmpUtils fills this map in place, keyed by the names from s_varbindToNameMapping.
			Map<String, String> values = new HashMap<String, String>();  
			m_snmpUtils.collectTabularDataSpecificRow(ipAddress, credentials, 
					columnOids, tempHumidSensorIndex, 
					s_varbindToNameMapping, values);
						
			
			EnvSensorData sensorData = new EnvSensorData();
			
			// An empty reply gives an EnvSensorData with no fields set.
			if (values == null || values.size() == 0) {
				return sensorData;
			}
			
			sensorData.setSensorId(values.get(sensorIdKey));
			sensorData.setSensorName(values.get(sensorNameKey));
			
			Integer sensorStatus= null;
			try {
				// Integer.parseInt throws NumberFormatException on null as well as on non-numeric
				// text, so an absent column is stored as null and logged at info level instead of
				// failing the call.
				sensorStatus = Integer.parseInt(values.get(sensorStatusKey));
			}
			catch (NumberFormatException nfe){
				log.info("collect: NumberFormatException converting sensor status from " +
						 values.get(sensorStatusKey) + " to integer." + nfe.getMessage());
			}
			sensorData.setSensorStatus(sensorStatus);
			
			// Each remaining column follows the same parse, log and store steps on its own, so one
			// bad value does not affect the others.
			Integer tempSensorStatus = null;
			try {
				tempSensorStatus = Integer.parseInt(values.get(tempSensorStatusKey));
			}
			catch (NumberFormatException nfe){
				log.info("collect: NumberFormatException converting temperature sensor status from " +
						values.get(tempSensorStatusKey) + " to integer." + nfe.getMessage());
			}
			sensorData.setTempSensorStatus(tempSensorStatus);
			
			Integer tempSensorValue = null;
			try {
				// The reading is stored as parsed; the scale read below is stored separately and
				// is not applied to it.
				tempSensorValue = Integer.parseInt(values.get(tempSensorValueKey));
			}
			catch (NumberFormatException nfe){
				log.info("collect: NumberFormatException converting temperature sensor value from " +
						values.get(tempSensorValueKey) + " to integer." + nfe.getMessage());
			}
			sensorData.setTempSensorValue(tempSensorValue);
			
			Integer humiditySensorStatus = null;
			try {
				humiditySensorStatus = Integer.parseInt(values.get(humiditySensorStatusKey));
			}
			catch (NumberFormatException nfe){
				log.info("collect: NumberFormatException converting humidity sensor status from " +
						values.get(humiditySensorStatusKey) + " to integer." + nfe.getMessage());
			}
			sensorData.setHumiditySensorStatus(humiditySensorStatus);
			
			Integer humiditySensorValue = null;
			try {
				humiditySensorValue = Integer.parseInt(values.get(humiditySensorValueKey));
			}
			catch (NumberFormatException nfe){
				log.info("collect: NumberFormatException converting humidity sensor value from " +
						values.get(humiditySensorValueKey) + " to integer." + nfe.getMessage());
			}
			sensorData.setHumiditySensorValue(humiditySensorValue);
			
			Integer tempSensorUnit = null;
			try {
				// The scale is kept as its raw integer code.
				tempSensorUnit = Integer.parseInt(values.get(tempSensorUnitKey));
			}
			catch (NumberFormatException nfe){
				log.info("collect: NumberFormatException converting temperature sensor unit from " +
						values.get(tempSensorUnitKey) + " to integer." + nfe.getMessage());
			}
			sensorData.setTempSensorUnit(tempSensorUnit);
			
			return sensorData;
		} finally {
			// Runs on every exit, including the early return and any runtime exception from the
			// SNMP call, so the prefix pushed at the start is always popped.
			ThreadLogger.popPrefix();
		}
	}
}
