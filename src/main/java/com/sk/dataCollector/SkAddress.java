package com.sk.dataCollector;

/**
 * Holds one StructuredPostal row. Any field may be null when the provider has no value for that
 * column.
 */
public class SkAddress {
	private String sFormattedAddress;
	
	private String sPoBox;
	private String sStreet;
	private String sCity;
	private String sState;
	private String sPostalCode;
	private String sCountry;
	private String sType;
	
	public String getSFormattedAddress() {
		return sFormattedAddress;
	}
	public void setSFormattedAddress(String sFormattedAddress) {
		this.sFormattedAddress = sFormattedAddress;
	}
	public String getSPoBox() {
		return sPoBox;
	}
	public void setSPoBox(String sPoBox) {
		this.sPoBox = sPoBox;
	}
	public String getSStreet() {
		return sStreet;
	}
	public void setSStreet(String sStreet) {
		this.sStreet = sStreet;
	}
	public String getSCity() {
		return sCity;
	}
	public void setSCity(String sCity) {
		this.sCity = sCity;
	}
	public String getSState() {
		return sState;
	}
	public void setSState(String sState) {
		this.sState = sState;
	}
	public String getSPostalCode() {
		return sPostalCode;
	}
	public void setSPostalCode(String sPostalCode) {
		this.sPostalCode = sPostalCode;
	}
	public String getSCountry() {
		return sCountry;
	}
	public void setSCountry(String sCountry) {
		this.sCountry = sCountry;
	}
	public String getSType() {
		return sType;
	}
	public void setSType(String sType) {
		this.sType = sType;
	}
	/**
	 * Shows only the formatted address, so an address without one appears as "null" inside
	 * SkContact.toString.
	 */
	@Override
	public String toString() {
		return sFormattedAddress;
	}
}
