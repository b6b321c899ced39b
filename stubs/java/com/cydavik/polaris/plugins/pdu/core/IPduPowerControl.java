package com.cydavik.polaris.plugins.pdu.core;

import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

/**
 * Stand-in for the host platform's power control interface. The host's requested states are
 * 0 (off), 1 (on) and 2 (reboot).
 */
public interface IPduPowerControl {
	void doOutletStateChange(Identity identity, int outletId, int requestedState)
			throws PluginApiPersistenceException, PluginApiActionException;
}
