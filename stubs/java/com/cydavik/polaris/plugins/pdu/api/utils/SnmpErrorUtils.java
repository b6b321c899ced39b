package com.cydavik.polaris.plugins.pdu.api.utils;

import org.snmp4j.PDU;
import org.snmp4j.smi.Null;

/**
 * Stand-in for the host platform's SNMP error texts.
 */
public class SnmpErrorUtils {

	public static String getPduErrorMessage(int errorStatus) {
		return "SNMP_ERROR_" + PDU.toErrorStatusText(errorStatus);
	}

	/**
	 * The error text for a varbind's exception syntax (noSuchObject, noSuchInstance, endOfMibView).
	 */
	public static String mapASNSyntaxIdentifierToSnmpErrorMessage(int syntax) {
		return "SNMP_ERROR_" + new Null(syntax).toString();
	}

	public static String getSnmpv3ReportErrorMessage(PDU report) {
		return "SNMP_ERROR_REPORT " + report.getVariableBindings();
	}

	/**
	 * The message the host shows for an SnmpProtocolException's message.
	 */
	public static I18nMessage getI18nMessage(String key) {
		return new I18nMessage(key);
	}

	public static class I18nMessage {
		private final String m_message;

		I18nMessage(String key) {
			m_message = "SNMP request failed: " + key;
		}

		public String getMessage() {
			return m_message;
		}
	}
}
