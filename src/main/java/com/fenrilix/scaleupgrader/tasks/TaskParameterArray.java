/*
 * JAXB holder for a list of task parameters, each written as a parameter element. The array starts
 * empty rather than null.
 */
package com.fenrilix.scaleupgrader.tasks;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

// an array of parameters
@XmlRootElement(name = "taskParameterArray")
@XmlType(name = "TaskParameterArray", namespace = "http://taskengine.fenrilix.com/")
class TaskParameterArray {

	@XmlElement(name = "parameter")
	@SuppressWarnings("PackageVisibleField")
	public TaskParameter[] paramArray = {};
}
