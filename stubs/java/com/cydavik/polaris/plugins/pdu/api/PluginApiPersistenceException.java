package com.cydavik.polaris.plugins.pdu.api;

/**
 * Stand-in for the host platform's persistence failure.
 */
public class PluginApiPersistenceException extends Exception {
	private static final long serialVersionUID = 1L;

	public PluginApiPersistenceException(String message) {
		super(message);
	}

	public PluginApiPersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
