/*
 * Error DTO that adds an error type, an instance count and a map from batch id to instruction ids
 * to the fields inherited from ErrorsBaseDTO; all of these are serialized together.
 */
package mxi.bridge.memory.messages;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataErrorsDTO extends ErrorsBaseDTO implements Serializable {

	private static final long serialVersionUID = 7542056735197517994L;

	private long errortype;

	/**
	 * Starts as an empty HashMap, so addBatchAndInstructions works on a new object; once
	 * setBatchAndInstructions has been given null, addBatchAndInstructions can no longer be
	 * called.
	 */
	private Map<Long, List<Long>> batchAndInstructions = new HashMap<Long, List<Long>>();
	private int instances = 0;

	public int getInstances() {
		return this.instances;
	}

	public void setInstances(final int instances) {
		this.instances = instances;
	}

	public long getErrortype() {
		return this.errortype;
	}

	public void setErrortype(final long errortype) {
		this.errortype = errortype;
	}

	/**
	 * @return the batchAndInstructions
	 */
	public Map<Long, List<Long>> getBatchAndInstructions() {
		return this.batchAndInstructions;
	}

	/**
	 * @param batchAndInstructions
	 *            the batchAndInstructions to set
	 */
	public void setBatchAndInstructions(
			final Map<Long, List<Long>> batchAndInstructions) {
		this.batchAndInstructions = batchAndInstructions;
	}

	/**
	 * @param ubid
	 * @param instructions
	 */
	public void addBatchAndInstructions(final long ubid,
			final ArrayList<Long> instructions) {

		// Putting an existing ubid replaces its earlier list instead of merging them; for example,
		// adding ubid 5 twice keeps only the second list.
		this.batchAndInstructions.put(ubid, instructions);

	}
}
