/*
 * Serializable customer record. The schema and the customer name derived from it are fixed at
 * construction, while the version and licence strings are set later through setters.
 */
package mxi.bridge.memory.messages;

import java.io.Serializable;

public class Customer implements Serializable {
	private static final long serialVersionUID = 239333017975927182L;

	private String schema;
	private CustomerEnum customerName;
	private String mxiVersion;
	private String licenceInfo;
	private String basicVersion;

	public Customer() {

	}

	public Customer(final String schema) {
		this.schema = schema;

		// CustomerEnum.get maps a null or unknown schema to GENERIC, so customerName is never null
		// after this constructor; the no-argument constructor leaves both schema and customerName
		// null.
		this.customerName = CustomerEnum.get(schema);
	}

	public String getSchema() {
		return this.schema;
	}

	public String getMxiVersion() {
		return this.mxiVersion;
	}

	public CustomerEnum getCustomerName() {
		return this.customerName;
	}

	public void setMxiVersion(final String version) {
		this.mxiVersion = version;
	}

	public String getLicenceInfo() {
		return this.licenceInfo;
	}

	public void setLicenceInfo(final String licence) {
		this.licenceInfo = licence;
	}

	public String getBasicVersion() {
		return this.basicVersion;
	}

	public void setBasicVersion(final String version) {
		this.basicVersion = version;
	}

}
