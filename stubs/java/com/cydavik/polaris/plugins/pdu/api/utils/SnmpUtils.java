package com.cydavik.polaris.plugins.pdu.api.utils;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/**
 * Stand-in for the host platform's SnmpUtils: SNMP v2c requests with snmp4j over the session it
 * is given. The agent's UDP port is the setting snmp.port (default 161); the timeout in
 * milliseconds and the retries are the settings snmp.timeout (default 2000) and snmp.retries
 * (default 1).
 */
public class SnmpUtils {

	private final Snmp m_snmpSession;

	public SnmpUtils(Snmp snmpSession) {
		m_snmpSession = snmpSession;
	}

	/**
	 * One GET of the given varbinds. The last argument is accepted and not used.
	 */
	public Map<String, String> collectScalarData(String ipAddress, Credentials credentials, VariableBinding[] varbinds,
			Map<VariableBinding, String> varbindToNameMapping, int unused) throws SnmpProtocolException {
		OID[] oids = new OID[varbinds.length];
		for (int i = 0; i < varbinds.length; i++) {
			oids[i] = varbinds[i].getOid();
		}
		Map<String, String> values = new HashMap<String, String>();
		for (VariableBinding vb : get(ipAddress, credentials, PDU.GET, false, oids)) {
			String name = nameOf(vb.getOid(), varbindToNameMapping);
			if (name != null && !vb.isException()) {
				values.put(name, valueOf(vb.getVariable()));
			}
		}
		return values;
	}

	/**
	 * One GET of each column with the row index appended. Each answered value goes into values
	 * under the name of the mapping entry whose OID the column starts with.
	 */
	public void collectTabularDataSpecificRow(String ipAddress, Credentials credentials, OID[] columnOids, Integer row,
			Map<VariableBinding, String> varbindToNameMapping, Map<String, String> values) {
		if (values == null) {
			return;
		}
		OID[] oids = new OID[columnOids.length];
		for (int i = 0; i < columnOids.length; i++) {
			oids[i] = new OID(columnOids[i]).append(row);
		}
		try {
			VariableBinding[] answers = get(ipAddress, credentials, PDU.GET, false, oids);
			for (int i = 0; i < answers.length && i < columnOids.length; i++) {
				String name = nameOf(columnOids[i], varbindToNameMapping);
				if (name != null && !answers[i].isException()) {
					values.put(name, valueOf(answers[i].getVariable()));
				}
			}
		} catch (SnmpProtocolException e) {
			ThreadLogger.getLogger(getClass()).info("collectTabularDataSpecificRow: " + ipAddress + ": " + e.getMessage());
		}
	}

	public List<VariableBinding[]> collectTabularDataAllRows(String ipAddress, Credentials credentials, OID[] columnOids) {
		return collectTabularDataAllRows(ipAddress, credentials, columnOids, false);
	}

	/**
	 * A walk of the columns, one VariableBinding[] per row.
	 */
	public List<VariableBinding[]> collectTabularDataAllRows(String ipAddress, Credentials credentials, OID[] columnOids,
			boolean forceSnmpV1) {
		List<VariableBinding[]> rows = new ArrayList<VariableBinding[]>();
		Target<UdpAddress> target = credentialsToTarget(m_snmpSession, credentials, ipAddress);
		setTargetTimeoutAndRetries(target, SnmpApiConstants.RequestType.SNMP_READ);
		if (forceSnmpV1) {
			target.setVersion(SnmpConstants.version1);
		}
		TableUtils walker = new TableUtils(m_snmpSession, new DefaultPDUFactory());
		for (TableEvent event : walker.getTable(target, columnOids, null, null)) {
			if (event.getStatus() == TableEvent.STATUS_OK) {
				rows.add(event.getColumns());
			} else {
				ThreadLogger.getLogger(getClass()).info("collectTabularDataAllRows: " + ipAddress + ": " + event.getErrorMessage());
				break;
			}
		}
		return rows;
	}

	/**
	 * A GET of that instance; null when the agent has no such instance.
	 */
	public Variable getOidValue(String ipAddress, Credentials credentials, OID oid, int size)
			throws SnmpProtocolException, UnknownHostException {
		InetAddress.getByName(ipAddress);
		VariableBinding vb = get(ipAddress, credentials, PDU.GET, false, oid)[0];
		return vb.isException() ? null : vb.getVariable();
	}

	/**
	 * A GET, or a GETNEXT when getNext is set, whose answer is returned when its OID lies within
	 * the first scope sub-identifiers of oid.
	 */
	public Variable getOidValue(String ipAddress, Credentials credentials, OID oid, int scope, boolean forceSnmpV1,
			boolean getNext) throws SnmpProtocolException {
		VariableBinding vb = get(ipAddress, credentials, getNext ? PDU.GETNEXT : PDU.GET, forceSnmpV1, oid)[0];
		if (vb.isException() || vb.getOid().size() < scope || vb.getOid().leftMostCompare(scope, oid) != 0) {
			throw new SnmpResultOutOfScopeException(vb.getOid() + " is outside " + oid);
		}
		return vb.getVariable();
	}

	public void setOidValue(String ipAddress, Credentials credentials, OID oid, Variable variable)
			throws SnmpProtocolException, UnknownHostException {
		InetAddress.getByName(ipAddress);
		set(ipAddress, credentials, new VariableBinding(oid, variable));
	}

	/**
	 * A SET of vb's OID with outletId appended, to vb's value.
	 */
	public void setOutletState(String ipAddress, Credentials credentials, VariableBinding vb, int outletId, int state)
			throws SnmpProtocolException, UnknownHostException {
		InetAddress.getByName(ipAddress);
		set(ipAddress, credentials, new VariableBinding(new OID(vb.getOid()).append(outletId), vb.getVariable()));
	}

	/**
	 * The variable of the first varbind whose OID starts with oid, or null.
	 */
	public static Variable getVariableFromArray(VariableBinding[] varbinds, OID oid) {
		for (VariableBinding vb : varbinds) {
			if (vb.getOid().startsWith(oid)) {
				return vb.getVariable();
			}
		}
		return null;
	}

	/**
	 * The bits of each character, for log lines.
	 */
	public static String toBitString(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder bits = new StringBuilder();
		for (char c : value.toCharArray()) {
			String b = Integer.toBinaryString(c & 0xFF);
			bits.append("00000000", b.length(), 8).append(b);
		}
		return bits.toString();
	}

	/**
	 * A v2c target on the setting's port, with the credentials' user name as community.
	 */
	public static Target<UdpAddress> credentialsToTarget(Snmp snmpSession, Credentials credentials, String ipAddress) {
		CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>(
				new UdpAddress(ipAddress + "/" + Integer.getInteger("snmp.port", 161)),
				new OctetString(credentials.getUserName()));
		target.setVersion(SnmpConstants.version2c);
		return target;
	}

	public static void setTargetTimeoutAndRetries(Target<?> target, SnmpApiConstants.RequestType requestType) {
		target.setTimeout(Long.getLong("snmp.timeout", 2000));
		target.setRetries(Integer.getInteger("snmp.retries", 1));
	}

	private VariableBinding[] get(String ipAddress, Credentials credentials, int type, boolean forceSnmpV1, OID... oids)
			throws SnmpProtocolException {
		Target<UdpAddress> target = credentialsToTarget(m_snmpSession, credentials, ipAddress);
		setTargetTimeoutAndRetries(target, SnmpApiConstants.RequestType.SNMP_READ);
		if (forceSnmpV1) {
			target.setVersion(SnmpConstants.version1);
		}
		PDU pdu = DefaultPDUFactory.createPDU(target, type);
		for (OID oid : oids) {
			pdu.add(new VariableBinding(oid));
		}
		return send(pdu, target, ipAddress).toArray();
	}

	private void set(String ipAddress, Credentials credentials, VariableBinding vb) throws SnmpProtocolException {
		Target<UdpAddress> target = credentialsToTarget(m_snmpSession, credentials, ipAddress);
		setTargetTimeoutAndRetries(target, SnmpApiConstants.RequestType.SNMP_WRITE);
		PDU pdu = DefaultPDUFactory.createPDU(target, PDU.SET);
		pdu.add(vb);
		send(pdu, target, ipAddress);
	}

	private PDU send(PDU pdu, Target<UdpAddress> target, String ipAddress) throws SnmpProtocolException {
		ResponseEvent<UdpAddress> event;
		try {
			event = m_snmpSession.send(pdu, target);
		} catch (IOException e) {
			throw new SnmpProtocolException("SNMP_ERROR_IO " + e.getMessage());
		}
		PDU response = (event == null) ? null : event.getResponse();
		if (response == null) {
			throw new SnmpProtocolException("SNMP_ERROR_TIMEOUT");
		}
		if (response.getErrorStatus() != PDU.noError) {
			throw new SnmpProtocolException(SnmpErrorUtils.getPduErrorMessage(response.getErrorStatus()));
		}
		return response;
	}

	/**
	 * An OctetString as its octets, one character each (ISO-8859-1), as the plug-in reads a bit
	 * string such as outlet capabilities; any other variable as its text.
	 */
	private static String valueOf(Variable variable) {
		if (variable instanceof OctetString) {
			return new String(((OctetString) variable).getValue(), StandardCharsets.ISO_8859_1);
		}
		return variable.toString();
	}

	private static String nameOf(OID oid, Map<VariableBinding, String> varbindToNameMapping) {
		for (Map.Entry<VariableBinding, String> entry : varbindToNameMapping.entrySet()) {
			if (oid.startsWith(entry.getKey().getOid())) {
				return entry.getValue();
			}
		}
		return null;
	}
}
