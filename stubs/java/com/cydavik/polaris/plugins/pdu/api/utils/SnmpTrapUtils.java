package com.cydavik.polaris.plugins.pdu.api.utils;

import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.VariableBinding;

/**
 * Stand-in for the host platform's trap helpers.
 */
public class SnmpTrapUtils {

	/**
	 * The value of snmpTrapOID.0 among the varbinds, or null when it is absent.
	 */
	public static String getSnmpV2TrapIdentifier(VariableBinding[] varbinds) {
		for (VariableBinding vb : varbinds) {
			if (SnmpConstants.snmpTrapOID.equals(vb.getOid())) {
				return vb.getVariable().toString();
			}
		}
		return null;
	}
}
