package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

/**
 * Stand-in for the host platform's account lookup.
 */
public interface AccountFactory {
	enum AccountType { SNMP, SNMPV3 }

	/**
	 * Returns null when no credentials of that type are stored for the identity.
	 */
	Credentials getCredentials(AccountType type, Identity identity) throws PluginApiPersistenceException;
}
