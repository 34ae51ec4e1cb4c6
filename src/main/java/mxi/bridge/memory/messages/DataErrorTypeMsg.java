/*
 * Describes one attempt error type: how many scales it affected, a map from Long keys to lists of
 * Long values, and a derived instance count. Nothing updates the instance count automatically when
 * the map changes. After replacing or editing batchInstructions, call setInstances() again,
 * otherwise getInstances() returns a stale total.
 */
package mxi.bridge.memory.messages;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataErrorTypeMsg implements Serializable {
	
	private static final long serialVersionUID = -6195175287186203327L;

	private int affectedScales;
	private int instances=0;
	private long attemptErrorType;
	private Map<Long, List<Long>> batchInstructions = new HashMap<Long, List<Long>>();

	/**
	 * @return the affectedScales
	 */
	public int getAffectedScales() {
		return this.affectedScales;
	}

	/**
	 * @param affectedScales
	 *            the affectedScales to set
	 */
	public void setAffectedScales(final int affectedScales) {
		this.affectedScales = affectedScales;
	}

	/**
	 * @return the attemptErrorType
	 */
	public long getAttemptErrorType() {
		return this.attemptErrorType;
	}

	/**
	 * @param attemptErrorType
	 *            the attemptErrorType to set
	 */
	public void setAttemptErrorType(final long attemptErrorType) {
		this.attemptErrorType = attemptErrorType;
	}

	/**
	 * @return the batchInstructions
	 */
	public Map<Long, List<Long>> getBatchInstructions() {
		return this.batchInstructions;
	}

	/**
	 * @param batchInstructions
	 *            the batchInstructions to set
	 */
	public void setBatchInstructions(
			final Map<Long, List<Long>> batchInstructions) {
		this.batchInstructions = batchInstructions;
	}

	public int getInstances() {
		return this.instances;
	}

	/**
	 * Resets to 0 first so repeated calls don't accumulate, then sums every list's size. For
	 * example, {1:[10,11], 2:[12]} gives 3, and an empty map gives 0.
	 */
	public void setInstances() {
		this.instances = 0;
		for (final Map.Entry<Long, List<Long>> entry : this.batchInstructions
				.entrySet()) {
			final List<Long> instructions = entry.getValue();
			this.instances = this.instances + instructions.size();
		}

	}
}
