/*
 * Holds a single nullable count of temperature and humidity sensors, read and written through a
 * plain getter and setter.
 */
package com.cydavik.polaris.plugins.pdu.servertech.data;

public class EnvMonitorData {
	private Integer tempHumiditySensorCount;

	public Integer getTempHumiditySensorCount() {
		return tempHumiditySensorCount;
	}

	public void setTempHumiditySensorCount(Integer tempHumiditySensorCount) {
		this.tempHumiditySensorCount = tempHumiditySensorCount;
	};
	
}
