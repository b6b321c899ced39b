package com.cydavik.polaris.plugins.pdu.api;

/**
 * Stand-in for the host platform's action failure.
 */
public class PluginApiActionException extends Exception {
	private static final long serialVersionUID = 1L;

	public PluginApiActionException(String message, Throwable cause) {
		super(message, cause);
	}
}
