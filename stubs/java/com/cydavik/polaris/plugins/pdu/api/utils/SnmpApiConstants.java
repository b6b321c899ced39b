package com.cydavik.polaris.plugins.pdu.api.utils;

import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.VariableBinding;

/**
 * Stand-in for the host platform's SNMP constants.
 */
public class SnmpApiConstants {
	public enum RequestType { SNMP_READ, SNMP_WRITE }

	public static final VariableBinding VB_SYSNAME_INSTANCE = new VariableBinding(SnmpConstants.sysName);
	public static final VariableBinding VB_SYSCONTACT_INSTANCE = new VariableBinding(SnmpConstants.sysContact);
	public static final VariableBinding VB_SYSLOCATION_INSTANCE = new VariableBinding(SnmpConstants.sysLocation);
}
