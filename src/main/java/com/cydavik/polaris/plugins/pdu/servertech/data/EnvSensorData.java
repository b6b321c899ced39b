/*
 * Mutable bean for one environmental sensor. It holds a string id and name plus nullable Integer
 * status codes and readings for temperature and humidity. Each field has its own getter and
 * setter, with no validation or conversion.
 */
package com.cydavik.polaris.plugins.pdu.servertech.data;

public class EnvSensorData {
	private String sensorId;
	private String sensorName;
	/**
	 * Every numeric field is a boxed Integer, so a value that was never set stays null rather than
	 * zero, and unboxing it throws NullPointerException.
	 */
	private Integer sensorStatus;
	private Integer tempSensorStatus;
	/**
	 * Kept as a raw integer; nothing here scales it or applies tempSensorUnit, so a reader has to
	 * pair the two fields itself.
	 */
	private Integer tempSensorValue;
	private Integer humiditySensorStatus;
	private Integer humiditySensorValue;
	private Integer tempSensorUnit;
	
	public String getSensorId() {
		return sensorId;
	}
	public void setSensorId(String sensorId) {
		this.sensorId = sensorId;
	}
	public String getSensorName() {
		return sensorName;
	}
	public void setSensorName(String sensorName) {
		this.sensorName = sensorName;
	}
	public Integer getSensorStatus() {
		return sensorStatus;
	}
	public void setSensorStatus(Integer sensorStatus) {
		this.sensorStatus = sensorStatus;
	}
	public Integer getTempSensorStatus() {
		return tempSensorStatus;
	}
	public void setTempSensorStatus(Integer tempSensorStatus) {
		this.tempSensorStatus = tempSensorStatus;
	}
	public Integer getTempSensorValue() {
		return tempSensorValue;
	}
	public void setTempSensorValue(Integer tempSensorValue) {
		this.tempSensorValue = tempSensorValue;
	}
	public Integer getHumiditySensorStatus() {
		return humiditySensorStatus;
	}
	public void setHumiditySensorStatus(Integer humiditySensorStatus) {
		this.humiditySensorStatus = humiditySensorStatus;
	}
	public Integer getHumiditySensorValue() {
		return humiditySensorValue;
	}
	public void setHumiditySensorValue(Integer humiditySensorValue) {
		this.humiditySensorValue = humiditySensorValue;
	}
	public Integer getTempSensorUnit() {
		return tempSensorUnit;
	}
	public void setTempSensorUnit(Integer tempSensorUnit) {
		this.tempSensorUnit = tempSensorUnit;
	}
	
}
