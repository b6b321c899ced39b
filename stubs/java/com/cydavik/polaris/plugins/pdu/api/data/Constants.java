package com.cydavik.polaris.plugins.pdu.api.data;

/**
 * Stand-in for the host platform's result status constants.
 */
public class Constants {
	public enum PollStatusEnum { Unknown, Success, Failed, Failed_NoCredentials }

	public enum DiscoverStatusEnum { Success, Failed, Failed_NoCredentials }
}
