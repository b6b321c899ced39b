package com.cydavik.polaris.plugins.pdu.api.utils;

/**
 * Stand-in for the host platform's SNMP failure: no answer, or an error status from the agent.
 */
public class SnmpProtocolException extends Exception {
	private static final long serialVersionUID = 1L;

	public SnmpProtocolException(String message) {
		super(message);
	}
}
