package com.cydavik.polaris.plugins.pdu.api.data;

/**
 * Stand-in for the host platform's PDU identity: the handle of one managed PDU, with the address,
 * proxy index and model name that the identity factory reads.
 */
public class Identity {
	private final Integer pduHandle;
	private final String ipAddress;
	private final Integer proxyIndex;
	private String modelName;

	public Identity(Integer pduHandle, String ipAddress, Integer proxyIndex) {
		this.pduHandle = pduHandle;
		this.ipAddress = ipAddress;
		this.proxyIndex = proxyIndex;
	}

	public Integer getPduHandle() {
		return pduHandle;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public Integer getProxyIndex() {
		return proxyIndex;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	@Override
	public String toString() {
		return "Identity[pdu " + pduHandle + "]";
	}
}
