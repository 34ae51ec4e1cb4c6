/*
 * Serializable carrier of license state: a licensed scale count, independent feature flags, expiry
 * and support-expiry dates, and two version strings. Every member is a plain getter/setter pair
 * with no checks, so the object reflects only what the sender filled in. Unset flags read false,
 * the count reads 0, and dates and strings read null.
 */
package mxi.bridge.memory.messages;

import java.io.Serializable;
import java.util.Date;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class shape, and
 * changing fields or methods changes the id that serialized instances must match.
 */
public class LicensingMsg implements Serializable {

	private int licensedScaleCount;
	private boolean scaleCountLicensed;
	private boolean primaryDataLicensed;
	private boolean primaryDataManagementLicensed;
	private boolean secondaryDataLicensed;
	private boolean storeClientsLicensed;
	private boolean expired;
	/**
	 * Nothing here compares this date with expired, which is set separately, so the two agree only
	 * if the sender keeps them in step.
	 */
	private Date expiryDate;
	private Date supportExpiryDate;
	private String mxiVersion;
	private boolean macAddressLicensed;
	private boolean firmwareUpgradeView;
	private String basicVersion;
	public boolean isExpired() {
		return expired;
	}
	public void setExpired(boolean expired) {
		this.expired = expired;
	}
	public boolean isPrimaryDataLicensed() {
		return primaryDataLicensed;
	}
	public void setPrimaryDataLicensed(boolean primaryDataLicensed) {
		this.primaryDataLicensed = primaryDataLicensed;
	}
	public boolean isPrimaryDataManagementLicensed() {
		return primaryDataManagementLicensed;
	}
	public void setPrimaryDataManagementLicensed(
			boolean primaryDataManagementLicensed) {
		this.primaryDataManagementLicensed = primaryDataManagementLicensed;
	}
	public boolean isScaleCountLicensed() {
		return scaleCountLicensed;
	}
	public void setScaleCountLicensed(boolean scaleCountLicensed) {
		this.scaleCountLicensed = scaleCountLicensed;
	}
	public boolean isSecondaryDataLicensed() {
		return secondaryDataLicensed;
	}
	public void setSecondaryDataLicensed(boolean secondaryDataLicensed) {
		this.secondaryDataLicensed = secondaryDataLicensed;
	}
	public boolean isStoreClientsLicensed() {
		return storeClientsLicensed;
	}
	public void setStoreClientsLicensed(boolean storeClientsLicensed) {
		this.storeClientsLicensed = storeClientsLicensed;
	}
	/**
	 * The accessor pair is named FirmwareUpgradeViewLicensed while the field is
	 * firmwareUpgradeView, so bean-based tools see the property as firmwareUpgradeViewLicensed.
	 */
	public boolean isFirmwareUpgradeViewLicensed() {
		return firmwareUpgradeView;
	}
	public void setFirmwareUpgradeViewLicensed(boolean firmwareUpgradeView) {
		this.firmwareUpgradeView = firmwareUpgradeView;
	}
	/**
	 * Returns the stored Date reference itself, so a caller that mutates it also changes this
	 * message's expiry date.
	 */
	public Date getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}
	public Date getSupportExpiryDate() {
		return supportExpiryDate;
	}
	public void setSupportExpiryDate(Date supportExpiryDate) {
		this.supportExpiryDate = supportExpiryDate;
	}
	public int getLicensedScaleCount() {
		return licensedScaleCount;
	}
	public void setLicensedScaleCount(int licensedScaleCount) {
		this.licensedScaleCount = licensedScaleCount;
	}
	public String getMxiVersion() {
		return mxiVersion;
	}
	public void setMxiVersion(String mxiVersion) {
		this.mxiVersion = mxiVersion;
	}
	public boolean isMacAddressLicensed() {
		return macAddressLicensed;
	}
	public void setMacAddressLicensed(boolean macAddressLicensed) {
		this.macAddressLicensed = macAddressLicensed;
	}
	public String getBasicVersion() {
		return basicVersion;
	}
	public void setBasicVersion(String basicVersion) {
		this.basicVersion = basicVersion;
	}
	
}
