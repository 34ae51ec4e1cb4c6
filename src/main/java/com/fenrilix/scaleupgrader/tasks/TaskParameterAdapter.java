/*
 * Converts between the keyed parameter collection used in code and the flat array form written to
 * XML, returning null for null input in either direction.
 */
package com.fenrilix.scaleupgrader.tasks;

import javax.xml.bind.annotation.adapters.XmlAdapter;

class TaskParameterAdapter extends XmlAdapter<TaskParameterArray, TaskParameters> {

	@Override
	public TaskParameters unmarshal(TaskParameterArray value) {
		if (null == value) {
			return null;
		}
		TaskParameters map = new TaskParameters();

		// Entries are keyed by each parameter's name attribute.
		for (TaskParameter item : value.paramArray) {
			map.values.put(item.key, item);
		}
		return map;
	}

	@Override
	public TaskParameterArray marshal(TaskParameters value) {
		if (null == value) {
			return null;
		}
		TaskParameter[] array = new TaskParameter[value.values.size()];
		int index = 0;

		// Array order follows the collection's iteration order.
		for (TaskParameter entry : value.values.values()) {
			array[index++] = entry;
		}
		TaskParameterArray pArray = new TaskParameterArray();
		pArray.paramArray = array;

		return pArray;
	}

}
