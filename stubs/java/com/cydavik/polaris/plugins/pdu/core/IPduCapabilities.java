package com.cydavik.polaris.plugins.pdu.core;

import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

/**
 * Stand-in for the host platform's capability interface: the queries a plug-in answers.
 */
public interface IPduCapabilities {
	boolean supportsSingleSignOn(Identity target);

	boolean supportsFirmwareUpgrades(Identity target);

	boolean supportsBulkConfiguration(Identity target);

	boolean supportsOutletPowerControl(Identity target) throws PluginApiPersistenceException;

	boolean supportsOutletRenaming(Identity target);

	boolean supportsReadingsOnlyPoll(Identity target);

	boolean supportsDataLogging(Identity identity);

	boolean supportsEnvironmentalSensorRenaming(Identity identity) throws PluginApiPersistenceException;

	boolean supportsAdminCredentialCheck(Identity identity) throws PluginApiPersistenceException;

	boolean supportsInletLevelCurrentAndVoltage(Identity identity) throws PluginApiPersistenceException;
}
