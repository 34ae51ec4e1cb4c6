/*
 * Identifies a task by a random UUID paired with the overall TaskHandle it belongs to. The UUID
 * text round-trips through serialise and fromString, and JAXB unmarshalling fills in a missing id.
 */
package com.fenrilix.scaleupgrader.tasks;

import java.io.Serializable;
import java.util.UUID;

import javax.xml.bind.Unmarshaller;

/**
 * An internal task handle used to identify tasks internally.
 * 
 * 
 * 
 */
public class TaskHandleInternal implements Serializable {
	private UUID id;

	private TaskHandle overallTaskHandle = null;

	/**
	 * Leaves id null until generate, fromString or afterUnmarshal sets it.
	 */
	TaskHandleInternal() {
	};

	TaskHandleInternal(TaskHandle overallTaskHandle) {
		this.overallTaskHandle = overallTaskHandle;
		generate();
	}

	public TaskHandle getOverallTaskHandle() {
		return overallTaskHandle;
	}

	void setOverallTaskHandle(TaskHandle taskHandle) {
		this.overallTaskHandle = taskHandle;
	}

	final void generate() {
		id = UUID.randomUUID();
	}

	@Override
	public String toString() {
		return "Overall:" + overallTaskHandle + " Internal:" + id;
	}

	/**
	 * Writes only the UUID, not the overall handle; returns null before any id is set.
	 */
	public String serialise() {
		if (null == id) {
			return null;
		}
		return id.toString();
	}

	/**
	 * UUID.fromString throws IllegalArgumentException for text not in UUID form.
	 */
	void fromString(String name) {
		this.id = UUID.fromString(name);
	}

	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (object instanceof TaskHandleInternal) {
			TaskHandleInternal other = (TaskHandleInternal) object;

			return ((id.equals(other.id)) && (overallTaskHandle.equals(other.overallTaskHandle)));
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes id alone, which stays consistent with equals because equal objects share an id.
		return (id != null ? id.hashCode() : 0);
	}

	/**
	 * JAXB invokes this callback after unmarshalling, so a document lacking an id still yields a
	 * handle with a fresh one.
	 */
	void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
		if (null == id) {
			generate();
		}
	}
}
