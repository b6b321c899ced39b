package com.cydavik.polaris.plugins.pdu.servertech;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydavik.polaris.data.db.event.Event;
import com.cydavik.polaris.data.db.event.EventConfig;
import com.cydavik.polaris.data.db.event.EventConstants;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

import org.junit.jupiter.api.Test;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

class TrapTest {

	private static final Identity TOWER_1 = new Identity(101, "127.0.0.101", 1);

	static {
		AbstractIdentityFactory.storeIdentity(TOWER_1);
	}

	private static VariableBinding[] outletChange(int status) {
		return new VariableBinding[] {
				new VariableBinding(new OID("1.3.6.1.4.1.1718.3.2.3.1.2.1.1.3"), new OctetString("AA3")),
				new VariableBinding(new OID("1.3.6.1.4.1.1718.3.2.3.1.3.1.1.3"), new OctetString("Server_3")),
				new VariableBinding(new OID("1.3.6.1.4.1.1718.3.2.3.1.5.1.1.3"), new Integer32(status)) };
	}

	@Test
	void outletChangeTrapsOfBothVersionsBecomeEvents() throws Exception {
		PDUv1 v1 = new PDUv1();
		v1.setType(PDU.V1TRAP);
		v1.setEnterprise(new OID("1.3.6.1.4.1.1718.3"));
		v1.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
		v1.setSpecificTrap(6);
		for (VariableBinding vb : outletChange(0)) {
			v1.add(vb);
		}
		Event off = new Trap().trapToEvent(TOWER_1, v1);
		assertEquals(101, off.getPduId());
		assertEquals("1.3.6.1.4.1.1718.3.6", off.getTrapOid());
		assertEquals(EventConstants.Name.outletPowerOff.getConfigId(), off.getEventConfigId());
		assertEquals("[outletLabel=A3, outletName=Server_3]", sorted(off));

		PDU v2 = new PDU();
		v2.setType(PDU.TRAP);
		v2.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID("1.3.6.1.4.1.1718.3.0.6")));
		for (VariableBinding vb : outletChange(1)) {
			v2.add(vb);
		}
		Event on = new Trap().trapToEvent(TOWER_1, v2);
		assertEquals(101, on.getPduId());
		assertEquals("1.3.6.1.4.1.1718.3.0.6", on.getTrapOid());
		assertEquals(EventConstants.Name.outletPowerOn.getConfigId(), on.getEventConfigId());
		assertEquals("[outletLabel=A3, outletName=Server_3]", sorted(on));
	}

	@Test
	void onlyTheClearConfigsClearRegardlessOfThresholdAndSeverity() {
		Trap trap = new Trap();
		assertTrue(trap.clearActiveEventsRegardlessOfThresholdTypeAndSeverity(new EventConfig("envOverHumidityCriticalClear")));
		assertFalse(trap.clearActiveEventsRegardlessOfThresholdTypeAndSeverity(new EventConfig("envOverHumidityCritical")));
	}

	static String sorted(Event event) {
		return event.getEventParams().stream().map(Object::toString).sorted().toList().toString();
	}
}
