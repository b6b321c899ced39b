package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host platform's account factory: answers from an in-memory store that the
 * host's part fills.
 */
public class AbstractAccountFactory implements AccountFactory {

	private static final AbstractAccountFactory s_instance = new AbstractAccountFactory();

	private final Map<String, Credentials> m_store = new ConcurrentHashMap<String, Credentials>();

	public static AccountFactory getInstance() {
		return s_instance;
	}

	public static void storeCredentials(AccountType type, Identity identity, Credentials credentials) {
		s_instance.m_store.put(type + "/" + identity.getPduHandle(), credentials);
	}

	@Override
	public Credentials getCredentials(AccountType type, Identity identity) {
		return m_store.get(type + "/" + identity.getPduHandle());
	}
}
