package stub.pdu;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stand-in for a ServerTech PDU: a plain SNMP v1/v2c agent, written with snmp4j, that serves the
 * values of a data file (see stubs/data) on a loopback UDP port to one community. It answers GET, GETNEXT, GETBULK and SET; a SET
 * stores the value, and a SET of an outlet's control action to 1, 2 or 3 (on, off, reboot) sets
 * that outlet's status to 1, 0 or 1.
 */
public class PduAgent implements CommandResponder {

	private static final OID OUTLET_CONTROL_ACTION = new OID("1.3.6.1.4.1.1718.3.2.3.1.11");
	private static final OID OUTLET_STATUS = new OID("1.3.6.1.4.1.1718.3.2.3.1.5");

	private final TreeMap<OID, Variable> m_values = new TreeMap<OID, Variable>();
	private final int m_port;
	private final OctetString m_community;
	private Snmp m_snmp = null;

	public PduAgent(String dataFile, int port, String community) throws IOException {
		m_port = port;
		m_community = new OctetString(community);
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] fields = line.split("\\s+", 3);
			String value = (fields.length > 2) ? fields[2] : "";
			m_values.put(new OID(fields[0]), parse(fields[1], value));
		}
	}

	private static Variable parse(String type, String value) {
		switch (type) {
		case "s": return new OctetString(value);
		case "x": return OctetString.fromHexString(value.replace(" ", ""));
		case "i": return new Integer32(Integer.parseInt(value));
		case "o": return new OID(value);
		default: throw new IllegalArgumentException("unknown type " + type);
		}
	}

	public synchronized Variable getValue(OID oid) {
		return m_values.get(oid);
	}

	public void start() throws IOException {
		m_snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + m_port)));
		m_snmp.addCommandResponder(this);
		m_snmp.listen();
	}

	public void stop() throws IOException {
		m_snmp.close();
	}

	@Override
	public synchronized <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> event) {
		PDU request = event.getPDU();
		if (request == null || !m_community.equals(new OctetString(event.getSecurityName()))) {
			return;
		}
		boolean v1 = event.getMessageProcessingModel() == org.snmp4j.mp.MessageProcessingModel.MPv1;
		PDU response = (PDU) request.clone();
		response.clear();
		response.setRequestID(request.getRequestID());
		response.setType(PDU.RESPONSE);
		response.setErrorStatus(PDU.noError);
		response.setErrorIndex(0);
		VariableBinding[] vbs = request.toArray();
		switch (request.getType()) {
		case PDU.GET:
		case PDU.GETNEXT:
			for (int i = 0; i < vbs.length; i++) {
				OID oid = (request.getType() == PDU.GET) ? vbs[i].getOid() : m_values.higherKey(vbs[i].getOid());
				Variable value = (oid == null) ? null : m_values.get(oid);
				if (value == null) {
					if (v1) {
						answerError(response, vbs, PDU.noSuchName, i + 1);
						break;
					}
					// A GET of an OID absent from the data file always answers noSuchInstance in
					// this stub, even when no object of that type exists. A v2c agent following
					// the SNMP protocol answers noSuchObject in that case and keeps noSuchInstance
					// for a known object that lacks the requested instance.
					response.add(new VariableBinding(vbs[i].getOid(),
							(request.getType() == PDU.GET) ? Null.noSuchInstance : Null.endOfMibView));
				} else {
					response.add(new VariableBinding(oid, value));
				}
			}
			break;
		case PDU.GETBULK:
			int nonRepeaters = Math.min(Math.max(request.getNonRepeaters(), 0), vbs.length);
			for (int i = 0; i < nonRepeaters; i++) {
				response.add(next(vbs[i].getOid()));
			}
			OID[] cursors = new OID[vbs.length - nonRepeaters];
			for (int i = 0; i < cursors.length; i++) {
				cursors[i] = vbs[nonRepeaters + i].getOid();
			}
			for (int r = 0; r < request.getMaxRepetitions() && cursors.length > 0; r++) {
				for (int i = 0; i < cursors.length; i++) {
					VariableBinding vb = next(cursors[i]);
					cursors[i] = vb.getOid();
					response.add(vb);
				}
			}
			break;
		case PDU.SET:
			for (VariableBinding vb : vbs) {
				// Every SET varbind is stored exactly as sent, with no check of its type or of
				// whether the object is writable, so the answer never carries an error status. A
				// real PDU agent refuses a write to a read-only object with an error such as
				// notWritable.
				m_values.put(vb.getOid(), vb.getVariable());
				response.add(vb);
				if (vb.getOid().startsWith(OUTLET_CONTROL_ACTION)) {
					int action = vb.getVariable().toInt();
					if (action >= 1 && action <= 3) {
						OID status = new OID(OUTLET_STATUS).append(vb.getOid().getSuffix(OUTLET_CONTROL_ACTION));
						m_values.put(status, new Integer32(action == 2 ? 0 : 1));
					}
				}
			}
			break;
		default:
			return;
		}
		event.setProcessed(true);
		try {
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
					event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
					event.getStateReference(), new StatusInformation());
		} catch (MessageException e) {
			System.err.println("PduAgent: could not answer: " + e.getMessage());
		}
	}

	private VariableBinding next(OID oid) {
		Map.Entry<OID, Variable> entry = m_values.higherEntry(oid);
		return (entry == null) ? new VariableBinding(oid, Null.endOfMibView) : new VariableBinding(entry.getKey(), entry.getValue());
	}

	private static void answerError(PDU response, VariableBinding[] vbs, int status, int index) {
		Integer32 requestId = response.getRequestID();
		response.clear();
		response.setRequestID(requestId);
		for (VariableBinding vb : vbs) {
			response.add(vb);
		}
		response.setErrorStatus(status);
		response.setErrorIndex(index);
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("snmp.port", 161);
		PduAgent agent = new PduAgent(args[0], port, System.getProperty("snmp.community", "public"));
		agent.start();
		System.out.println("PDU stand-in serving " + args[0] + " on 127.0.0.1/" + port + " (SNMP v1/v2c)");
		Thread.currentThread().join();
	}
}
