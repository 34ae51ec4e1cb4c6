package mxi.bridge.memory.messages;

import com.fenrilix.mxi.constants.PagerButtonsEnum;

import java.io.Serializable;

public class DrillDownInstructionDTO implements Serializable {

	private static final long serialVersionUID = -3128175743905361236L;

	private int status;
	private PagerButtonsEnum buttonClicked;
	private int currentRowNumber;

	/**
	 * @return the status
	 */
	public int getStatus() {
		return this.status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(final int status) {
		this.status = status;
	}

	/**
	 * @return the buttonClicked
	 */
	public PagerButtonsEnum getButtonClicked() {
		return this.buttonClicked;
	}

	/**
	 * @param buttonClicked
	 *            the buttonClicked to set
	 */
	public void setButtonClicked(final PagerButtonsEnum buttonClicked) {
		this.buttonClicked = buttonClicked;
	}

	/**
	 * @return the currentRowNumber
	 */
	public int getCurrentRowNumber() {
		return this.currentRowNumber;
	}

	/**
	 * @param currentRowNumber
	 *            the currentRowNumber to set
	 */
	public void setCurrentRowNumber(final int currentRowNumber) {
		this.currentRowNumber = currentRowNumber;
	}
}
