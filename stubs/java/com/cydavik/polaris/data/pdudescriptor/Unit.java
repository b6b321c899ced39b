package com.cydavik.polaris.data.pdudescriptor;

import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseType;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's PDU descriptor model: the unit itself.
 */
public class Unit {
	private String manufacturer;
	private String model;
	private boolean isDefaultModel;
	private String name;
	private String contact;
	private String location;
	private String firmwareRevision;
	private String ipAddress;
	private Integer proxyIndex;
	private OperationalStatusTypes operationalStatus;
	private PhaseType phase;
	private List<Property> property = new ArrayList<Property>();

	public String getManufacturer() {
		return manufacturer;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public boolean isIsDefaultModel() {
		return isDefaultModel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getFirmwareRevision() {
		return firmwareRevision;
	}

	public void setFirmwareRevision(String firmwareRevision) {
		this.firmwareRevision = firmwareRevision;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public Integer getProxyIndex() {
		return proxyIndex;
	}

	public void setProxyIndex(Integer proxyIndex) {
		this.proxyIndex = proxyIndex;
	}

	public OperationalStatusTypes getOperationalStatus() {
		return operationalStatus;
	}

	public void setOperationalStatus(OperationalStatusTypes operationalStatus) {
		this.operationalStatus = operationalStatus;
	}

	public PhaseType getPhase() {
		return phase;
	}

	public void setPhase(PhaseType phase) {
		this.phase = phase;
	}

	public List<Property> getProperty() {
		return property;
	}

	public void setProperty(List<Property> property) {
		this.property = property;
	}

}
