/*
 * Serializable holder that pairs a list of error type messages with a count of affected scales.
 * The list is kept by the reference passed in, so later changes to it by the caller show up here.
 */
package mxi.bridge.memory.messages;

import java.io.Serializable;
import java.util.List;

public class DataErrorTypes implements Serializable {
	private static final long serialVersionUID = 6568689695041092745L;
	private List<DataErrorTypeMsg> errorTypes;

	private int affectedScales;

	public DataErrorTypes() {
	}

	/**
	 * Both values are stored as given: a null list stays null, and the count is not checked
	 * against the list size.
	 */
	public DataErrorTypes(final List<DataErrorTypeMsg> errorTypes, final int affectedcount) {
		super();
		this.errorTypes = errorTypes;
		this.affectedScales = affectedcount;
	}

	/**
	 * @return the affectedScales
	 */
	public int getAffectedScales() {
		return this.affectedScales;
	}

	/**
	 * @param affectedcount
	 *            the affectedScales to set
	 */
	public void setAffectedScales(final int affectedcount) {
		this.affectedScales = affectedcount;
	}

	/**
	 * @return the errorTypes
	 */
	public List<DataErrorTypeMsg> getErrorTypes() {
		return this.errorTypes;
	}

	/**
	 * @param errorTypes
	 *            the errorTypes to set
	 */
	public void setErrorTypes(final List<DataErrorTypeMsg> errorTypes) {
		this.errorTypes = errorTypes;
	}
}
