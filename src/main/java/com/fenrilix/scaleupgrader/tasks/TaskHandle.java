/*
 * A serializable random UUID naming a task; generate or fromString sets it.
 */
package com.fenrilix.scaleupgrader.tasks;

import java.io.Serializable;
import java.util.UUID;

/**
 * The handle of an overall task, as handed to the callers of {@link TaskManager}.
 */
public class TaskHandle implements Serializable {
	private UUID id;

	public TaskHandle() {
	}

	public final void generate() {
		id = UUID.randomUUID();
	}

	public void fromString(String name) {
		this.id = UUID.fromString(name);
	}

	@Override
	public String toString() {
		// Gives "null" before an id is set.
		return String.valueOf(id);
	}

	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (object instanceof TaskHandle) {
			// Two handles without an id are equal only when they are the same object, though both
			// hash to 0.
			return (null != id) && id.equals(((TaskHandle) object).id);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return (id != null ? id.hashCode() : 0);
	}
}
