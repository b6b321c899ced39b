/*
 * Test setup that stands in for the host for each test. On construction it makes sure a started
 * Activator with a session exists, picks a free UDP port, and starts the stub agent on an edited
 * copy of a data file. It then stores the fixture's identity and "public" credentials. close()
 * stops the agent; the Activator and the stored identities stay in place for later tests.
 */
package com.cydavik.polaris.plugins.pdu.servertech;

import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.smi.OID;

import stub.pdu.PduAgent;

/**
 * Joins the plug-in as the host does: the Activator started, an identity with SNMP credentials in
 * the stand-in factories, and the PDU stand-in on a free loopback port serving a data file from
 * stubs/ with some lines replaced ("OID type value") or removed ("OID -").
 */
class PduFixture implements AutoCloseable {
	static final String SINGLE_PHASE = "stubs/data/single-phase.txt";
	static final String THREE_PHASE = "stubs/data/three-phase.txt";

	/**
	 * Shared by all fixtures, so every identity, including the ones from withoutCredentials, gets
	 * a new handle starting at 1001.
	 */
	private static int s_nextHandle = 1000;

	/**
	 * Every fixture's identity points at the loopback address with proxy index 1.
	 */
	final Identity identity = new Identity(++s_nextHandle, "127.0.0.1", 1);
	private PduAgent m_agent = null;

	static {
		// A short timeout and no retries keep the no-answer tests quick. Logging is cut down to
		// warnings.
		System.setProperty("snmp.timeout", "300");
		System.setProperty("snmp.retries", "0");
		Logger.getLogger("").setLevel(Level.WARNING);
	}

	/**
	 * With a null data file nothing answers on the port.
	 */
	PduFixture(String dataFile, String... changes) throws Exception {
		// Starts a new Activator when there is none, or when an earlier test stopped it and left
		// the session null.
		if (Activator.getInstance() == null || Activator.getInstance().getSnmpSessionManager().getSnmpSession() == null) {
			new Activator().start(null);
		}
		int port;
		// Binding port 0 lets the OS choose a free port. The socket is closed at once so the agent
		// can bind that port.
		try (DatagramSocket socket = new DatagramSocket(0)) {
			port = socket.getLocalPort();
		}
		// This is a JVM-wide property, so it always holds the port of the most recently built
		// fixture.
		System.setProperty("snmp.port", String.valueOf(port));
		if (dataFile != null) {
			List<String> lines = new ArrayList<String>(Files.readAllLines(Paths.get(dataFile)));
			for (String change : changes) {
				// Matching the OID followed by a space keeps a change to …1.1 from removing the
				// line for …1.10.
				lines.removeIf(line -> line.startsWith(change.split(" ")[0] + " "));
				// A change ending in " -" only removes lines. Any other change is added at the end
				// of the file, replacing the removed line.
				if (!change.endsWith(" -")) {
					lines.add(change);
				}
			}
			Path data = Files.createTempFile("pdu", ".txt");
			Files.write(data, lines);
			m_agent = new PduAgent(data.toString(), port, "public");
			m_agent.start();
		}
		// Stored even when no agent runs, so the no-contact tests still fail for lack of an answer
		// and not for lack of credentials.
		AbstractIdentityFactory.storeIdentity(identity);
		AbstractAccountFactory.storeCredentials(AccountFactory.AccountType.SNMP, identity, new Credentials("public"));
	}

	/**
	 * An identity stored without credentials.
	 */
	static Identity withoutCredentials() {
		Identity identity = new Identity(++s_nextHandle, "127.0.0.1", 1);
		AbstractIdentityFactory.storeIdentity(identity);
		return identity;
	}

	String value(String oid) {
		// String.valueOf turns a missing value into the text "null".
		return String.valueOf(m_agent.getValue(new OID(oid)));
	}

	@Override
	public void close() throws Exception {
		// There is no agent to stop when the fixture was built with a null data file.
		if (m_agent != null) {
			m_agent.stop();
		}
	}
}
