package com.cydavik.polaris.plugins.pdu.core;

import com.cydavik.polaris.data.db.event.Event;
import com.cydavik.polaris.data.db.event.EventConfig;
import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

import org.snmp4j.PDU;

/**
 * Stand-in for the host platform's trap interface: turns a received trap into an event.
 */
public interface IPduTrap {
	Event trapToEvent(Identity identity, PDU theSnmpPDU)
			throws PluginApiPersistenceException, PluginApiActionException;

	boolean clearActiveEventsRegardlessOfThresholdTypeAndSeverity(EventConfig eventConfig);
}
