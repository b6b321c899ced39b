/*
 * Mutable bean for one outlet's identity, electrical readings and status codes, plus a
 * capabilities string whose first character is treated as a bit field. Each hasXCapability method
 * passes one fixed single-bit mask to hasCapability, which ANDs it with that character's code.
 * They all answer false until capabilities is set to a non-empty string.
 */
package com.cydavik.polaris.plugins.pdu.servertech.data;

public class OutletData {
	private String id;
	private String name;
	/**
	 * Readings are boxed Integers stored exactly as given, with no scaling, and stay null until
	 * set.
	 */
	private Integer current;
	private Integer capacity;
	private Integer voltage;
	private Integer activePower;
	private Integer apparentPower;
	private Integer powerFactor;
	private Integer energy;
	/**
	 * Null until set; only its first character is used by the capability checks, and any later
	 * characters are ignored.
	 */
	private String capabilities = null;
	private Integer controlState = null;
	private Integer status = null;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getCurrent() {
		return current;
	}
	public void setCurrent(Integer current) {
		this.current = current;
	}
	public Integer getCapacity() {
		return capacity;
	}
	public void setCapacity(Integer capacity) {
		this.capacity = capacity;
	}
	public Integer getVoltage() {
		return voltage;
	}
	public void setVoltage(Integer voltage) {
		this.voltage = voltage;
	}
	public Integer getActivePower() {
		return activePower;
	}
	public void setActivePower(Integer activePower) {
		this.activePower = activePower;
	}
	public Integer getApparentPower() {
		return apparentPower;
	}
	public void setApparentPower(Integer apparentPower) {
		this.apparentPower = apparentPower;
	}
	public Integer getPowerFactor() {
		return powerFactor;
	}
	public void setPowerFactor(Integer powerFactor) {
		this.powerFactor = powerFactor;
	}
	public Integer getEnergy() {
		return energy;
	}
	public void setEnergy(Integer energy) {
		this.energy = energy;
	}
	public String getCapabilities() {
		return capabilities;
	}
	public void setCapabilities(String capabilities) {
		this.capabilities = capabilities;
	}
	public Integer getControlState() {
		return controlState;
	}
	public void setControlState(Integer controlState) {
		this.controlState = controlState;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	/**
	 * Tests the given bit mask against the first character of the capabilities.
	 * @return true if any masked bit is set, false otherwise or when no capabilities are known
	 */
	private boolean hasCapability(int mask){
		if ((capabilities == null) || (capabilities.length() == 0))
			return false;	
		// Example: a first character with code 0xA0 has bits 0x80 and 0x20 set, so the on-sense
		// and power-control checks return true while load-sense returns false. Since every mask is
		// at most 0x80, bits above the low byte of the character never affect a result.
		return ((capabilities.charAt(0) & mask) != 0);
	};
	public boolean hasOnSenseCapability(){
		return hasCapability(0x80);
	};
	public boolean hasLoadSenseCapability(){
		return hasCapability(0x40);
	};
	public boolean hasPowerControlCapability(){
		return hasCapability(0x20);
	};
	public boolean hasShutDownCapability(){
		return hasCapability(0x10);
	};
	public boolean hasDefaultOnCapability(){
		return hasCapability(0x08);
	};
	public boolean hasOwnInFeedCapability(){
		return hasCapability(0x04);
	};	
	public boolean hasFusedBranchCapability(){
		// No accessor tests bit 0x01, so the lowest bit of the capabilities character is never
		// reported.
		return hasCapability(0x02);
	}
	
}
