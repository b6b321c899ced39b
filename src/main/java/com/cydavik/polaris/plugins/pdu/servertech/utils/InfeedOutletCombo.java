package com.cydavik.polaris.plugins.pdu.servertech.utils;

/**
 * Both indexes stay null when no infeed holds the requested outlet. The combo is still returned in
 * that case, so callers must check for null.
 */
public class InfeedOutletCombo {
	private Integer infeedIndex;
	private Integer outletIndex;
	/**
	 * @return the infeedIndex
	 */
	public Integer getInfeedIndex() {
		return infeedIndex;
	}
	/**
	 * @param infeedIndex the infeedIndex to set
	 */
	public void setInfeedIndex(Integer infeedIndex) {
		this.infeedIndex = infeedIndex;
	}
	/**
	 * @return the outletIndex
	 */
	public Integer getOutletIndex() {
		return outletIndex;
	}
	/**
	 * @param outletIndex the outletIndex to set
	 */
	public void setOutletIndex(Integer outletIndex) {
		this.outletIndex = outletIndex;
	}

}
