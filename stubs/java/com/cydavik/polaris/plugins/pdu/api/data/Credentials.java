package com.cydavik.polaris.plugins.pdu.api.data;

/**
 * Stand-in for the host platform's credentials. For SNMP v1/v2c the user name is the community.
 */
public class Credentials {
	private final String userName;

	public Credentials(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	@Override
	public String toString() {
		return "Credentials[community not shown]";
	}
}
