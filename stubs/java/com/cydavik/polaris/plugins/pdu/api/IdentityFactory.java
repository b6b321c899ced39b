package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.plugins.pdu.api.data.Identity;

/**
 * Stand-in for the host platform's identity lookup.
 */
public interface IdentityFactory {
	String getIpAddress(Identity identity);

	Integer getProxyIndex(Identity identity);

	String getModelName(Identity identity);

	/**
	 * The identity stored for that address and proxy index (null matching only null), or null.
	 */
	Identity getIdentity(String ipAddress, Integer proxyIndex);
}
