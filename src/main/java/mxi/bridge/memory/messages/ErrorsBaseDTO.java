/*
 * Serializable base for error DTOs such as DataErrorsDTO, holding the error fields they share. It
 * has only plain getters and setters and no logic.
 */
package mxi.bridge.memory.messages;

import java.io.Serializable;

public class ErrorsBaseDTO implements Serializable {
	private static final long serialVersionUID = 7347404187486154553L;

	public ErrorsBaseDTO() {
	}

	/**
	 * Protected fields let subclasses read and write these values directly, whereas title is
	 * private and can be reached only through its accessors.
	 */
	protected Long errorCode;

	protected String errorcodeanddescription;

	/**
	 * The array is stored and returned by reference, so changes a caller makes to its elements are
	 * seen by this object.
	 */
	protected Long[] scaleIds;

	private String title;

	protected int affectedScales;

	protected long selectednodeid;

	/**
	 * @return the title
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(final String title) {
		this.title = title;
	}

	public String getErrorcodeanddescription() {
		return this.errorcodeanddescription;
	}

	public void setErrorcodeanddescription(
			final String errorcodeanddescription) {
		this.errorcodeanddescription = errorcodeanddescription;
	}

	/**
	 * errorCode is a boxed Long that stays null until it is set, whereas selectednodeid is a
	 * primitive long that defaults to 0.
	 */
	public Long getErrorCode() {
		return this.errorCode;
	}

	public void setErrorCode(final Long errorCode) {
		this.errorCode = errorCode;
	}

	public Long[] getScaleIds() {
		return this.scaleIds;
	}

	public void setScaleIds(final Long[] scaleIds) {
		this.scaleIds = scaleIds;
	}

	public long getSelectednodeId() {
		return this.selectednodeid;
	}

	public void setSelectednodeId(final long selectednode) {
		this.selectednodeid = selectednode;
	}

	/**
	 * getter for affectedScales.
	 * 
	 * @return the affectedScales
	 */
	public int getAffectedScales() {
		return this.affectedScales;
	}

	public void setAffectedScales(final int affectedcount) {
		this.affectedScales = affectedcount;
	}

}
