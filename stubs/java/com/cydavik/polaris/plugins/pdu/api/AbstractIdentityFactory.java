package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.plugins.pdu.api.data.Identity;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host platform's identity factory: reads the identities that the host's part
 * stores in memory.
 */
public class AbstractIdentityFactory implements IdentityFactory {

	private static final AbstractIdentityFactory s_instance = new AbstractIdentityFactory();

	private final List<Identity> m_identities = new CopyOnWriteArrayList<Identity>();

	public static IdentityFactory getInstance() {
		return s_instance;
	}

	public static void storeIdentity(Identity identity) {
		s_instance.m_identities.add(identity);
	}

	@Override
	public String getIpAddress(Identity identity) {
		return identity.getIpAddress();
	}

	@Override
	public Integer getProxyIndex(Identity identity) {
		return identity.getProxyIndex();
	}

	@Override
	public String getModelName(Identity identity) {
		return identity.getModelName();
	}

	@Override
	public Identity getIdentity(String ipAddress, Integer proxyIndex) {
		for (Identity identity : m_identities) {
			if (Objects.equals(identity.getIpAddress(), ipAddress) && Objects.equals(identity.getProxyIndex(), proxyIndex)) {
				return identity;
			}
		}
		return null;
	}
}
