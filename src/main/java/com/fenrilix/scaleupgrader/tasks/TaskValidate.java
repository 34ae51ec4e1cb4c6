/*
 * Runs a task group only after a one-time validation check, whose result decides whether the first
 * step goes on to the group's normal stepping.
 */
package com.fenrilix.scaleupgrader.tasks;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "validateTask")
@XmlType(name = "TaskValidate", namespace = "http://taskengine.fenrilix.com/")
public class TaskValidate extends TaskGroup {

	@XmlTransient
	boolean bValidated;

	protected TaskValidate() {
		bValidated = false;
	}

	TaskValidate(TaskHandle overallHandle,
			String name,
			List<ITask> taskList,
			boolean bSerialise) {
		super(overallHandle, name, taskList, bSerialise);
		bValidated = false;
	}

	private TaskValidate(TaskValidate other) {
		super(other);
		bValidated = false;
	}

	@Override
	public Object clone() {
		return new TaskValidate(this);
	}

	@Override
	protected void DoNextStep() throws Throwable {
		// The flag is set before validate runs, so validation happens once per instance; a false
		// result ends this step without calling the group's step.
		if (!bValidated) {
			bValidated = true;
			if (!validate()) {
				return;
			}
		}

		super.DoNextStep();
	}
}
