/*
 * A mutable holder for one infeed's id, name, outlet count, capacity and electrical readings, with
 * one getter and setter per field and no logic.
 */
package com.cydavik.polaris.plugins.pdu.servertech.data;

/**
 * Holds one infeed's readings. Numeric fields are boxed, so null means the value was not set and
 * is distinct from zero.
 */
public class InletData {
	private String id;
	private String name;
	/**
	 * Every reading is an Integer, so a fractional value such as a power factor can only be held
	 * here as a scaled or whole number; any conversion happens in the code that fills or reads
	 * these fields.
	 */
	private Integer current;
	/**
	 * The outlet count is kept with the readings and, like them, stays null until it is set.
	 */
	private Integer numOutlets;
	private Integer capacity;
	private Integer voltage;
	private Integer activePower;
	private Integer apparentPower;
	private Integer powerFactor;
	private Integer energy;
	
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
	public Integer getNumOutlets() {
		return numOutlets;
	}
	public void setNumOutlets(Integer numOutlets) {
		this.numOutlets = numOutlets;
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
	
}
