/*
 * Mutable bean grouping system-level identity strings (id, name, contact, location, version) with
 * tower-level figures such as infeed count, model, capabilities and power readings. Each field is
 * read and written through its own getter and setter, with no validation, defaults or derived
 * values, so any field that is never set remains null.
 */
package com.cydavik.polaris.plugins.pdu.servertech.data;

public class SystemData {
	private String sysId;
	private String sysName;
	private String sysContact;
	private String sysLocation;
	private String systemVersion;
	/**
	 * Unlike towerPowerFactor this power factor is kept as a String, so comparing the two requires
	 * parsing this one first.
	 */
	private String systemPowerFactor;
	/**
	 * Boxed Integer, so a count that was never filled in is null rather than zero.
	 */
	private Integer systemEnvMonitorCount;
	private String towerName;
	/**
	 * Nullable; code that loops over infeeds from this count must check for null before unboxing
	 * it.
	 */
	private Integer towerInfeedCount;
	private String towerModelNumber;
	/**
	 * Held as an unparsed String; unlike OutletData, this class offers no bit tests on it.
	 */
	private String towerCapabilities;
	/**
	 * Tower power and energy values are stored exactly as given, with no unit conversion and no
	 * check of consistency between active power, apparent power and power factor.
	 */
	private Integer towerActivePower;
	private Integer towerApparentPower;
	private Integer towerPowerFactor;
	private Integer towerEnergy;
	
	public String getSysId() {
		return sysId;
	}
	public void setSysId(String sysId) {
		this.sysId = sysId;
	}
	public String getSysName() {
		return sysName;
	}
	public void setSysName(String sysName) {
		this.sysName = sysName;
	}
	public String getSysContact() {
		return sysContact;
	}
	public void setSysContact(String sysContact) {
		this.sysContact = sysContact;
	}
	public String getSysLocation() {
		return sysLocation;
	}
	public void setSysLocation(String sysLocation) {
		this.sysLocation = sysLocation;
	}
	public String getSystemVersion() {
		return systemVersion;
	}
	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}
	public String getSystemPowerFactor() {
		return systemPowerFactor;
	}
	public void setSystemPowerFactor(String systemPowerFactor) {
		this.systemPowerFactor = systemPowerFactor;
	}
	public Integer getSystemEnvMonitorCount() {
		return systemEnvMonitorCount;
	}
	public void setSystemEnvMonitorCount(Integer systemEnvMonitorCount) {
		this.systemEnvMonitorCount = systemEnvMonitorCount;
	}
	public String getTowerName() {
		return towerName;
	}
	public void setTowerName(String towerName) {
		this.towerName = towerName;
	}
	public Integer getTowerInfeedCount() {
		return towerInfeedCount;
	}
	public void setTowerInfeedCount(Integer towerInfeedCount) {
		this.towerInfeedCount = towerInfeedCount;
	}
	public String getTowerModelNumber() {
		return towerModelNumber;
	}
	public void setTowerModelNumber(String towerModelNumber) {
		this.towerModelNumber = towerModelNumber;
	}
	public String getTowerCapabilities() {
		return towerCapabilities;
	}
	public void setTowerCapabilities(String towerCapabilities) {
		this.towerCapabilities = towerCapabilities;
	}
	public Integer getTowerActivePower() {
		return towerActivePower;
	}
	public void setTowerActivePower(Integer towerActivePower) {
		this.towerActivePower = towerActivePower;
	}
	public Integer getTowerApparentPower() {
		return towerApparentPower;
	}
	public void setTowerApparentPower(Integer towerApparentPower) {
		this.towerApparentPower = towerApparentPower;
	}
	public Integer getTowerPowerFactor() {
		return towerPowerFactor;
	}
	public void setTowerPowerFactor(Integer towerPowerFactor) {
		this.towerPowerFactor = towerPowerFactor;
	}
	public Integer getTowerEnergy() {
		return towerEnergy;
	}
	public void setTowerEnergy(Integer towerEnergy) {
		this.towerEnergy = towerEnergy;
	}
	
}
