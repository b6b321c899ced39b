package com.cydavik.polaris.data.db.event;

/**
 * Stand-in for the host platform's event parameter.
 */
public class EventParam {
	private String paramKey;
	private String paramValue;

	public void setParamKey(String paramKey) {
		this.paramKey = paramKey;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	@Override
	public String toString() {
		return paramKey + "=" + paramValue;
	}
}
