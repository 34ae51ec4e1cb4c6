package com.fenrilix.scaleupgrader.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalTasksTest {

	@TempDir
	File dir;

	@Test
	void processDefinitionRunsToCompleteOk() throws Exception {
		assertEquals(ITask.TASK_STATE.CompleteOk, Tasks.run(dir,
				"<taskGroup serial='true' name='g'><tasks>"
				+ "<taskWait name='w'><parameters><parameter name='duration' value='1'/></parameters></taskWait>"
				+ "</tasks></taskGroup>"));
	}
}
