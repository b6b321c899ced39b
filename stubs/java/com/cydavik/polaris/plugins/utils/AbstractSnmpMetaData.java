package com.cydavik.polaris.plugins.utils;

import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;

/**
 * Stand-in for the host platform's SNMP metadata base class: holds the SnmpUtils the plug-in
 * renames through (the log category is not kept), and declares the renaming methods it implements.
 */
public abstract class AbstractSnmpMetaData {

	private final SnmpUtils m_snmpUtils;

	protected AbstractSnmpMetaData(SnmpUtils snmpUtils, String logCategory) {
		m_snmpUtils = snmpUtils;
	}

	protected SnmpUtils getSnmpUtils() {
		return m_snmpUtils;
	}

	public abstract boolean setOutletName(Identity identity, int outletId, String newName)
			throws PluginApiPersistenceException, PluginApiActionException;

	public abstract boolean setEnvironmentalSensorName(Identity identity, String sensorType, int sensorId, String sensorName)
			throws PluginApiPersistenceException, PluginApiActionException;
}
