/*
 * Checks that the Activator records itself as the shared instance on start, and that stop leaves
 * its session manager without a session.
 */
package com.cydavik.polaris.plugins.pdu.servertech;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;
import org.snmp4j.Snmp;

class ActivatorTest {

	@Test
	void startOpensTheSharedSessionAndStopClosesIt() throws Exception {
		Activator activator = new Activator();
		activator.start(null);
		assertSame(activator, Activator.getInstance());
		Snmp session = activator.getSnmpSessionManager().getSnmpSession();
		assertNotNull(session);
		activator.stop(null);
		// PduFixture tests for exactly this null session and starts a new Activator when it finds
		// one.
		assertNull(activator.getSnmpSessionManager().getSnmpSession());
	}
}
