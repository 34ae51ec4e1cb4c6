/*
 * Tests of the TaskManager calls an embedding program uses: an upgrade with a completion callback,
 * inspected through its state, error summary, task info and log calls; schema generation; and
 * scale drivers that open after a first open has failed.
 */
package com.fenrilix.scaleupgrader.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrilix.scaledriver.DriverFactory;
import com.fenrilix.scaledriver.DriverType;
import com.fenrilix.scaledriver.IScaleDriver;
import com.fenrilix.scaledriver.MachineType;
import com.fenrilix.standin.MSeriesScale;
import com.fenrilix.standin.XsScale;
import com.fenrilix.standin.XtraDataScale;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * TaskManager's calls for a program that embeds the upgrader.
 */
class LibraryCallsTest {

	@TempDir
	File dir;

	@Test
	void upgradeNotifiesOnceAndReportsItsTask() throws Exception {
		// a package already unpacked beside its zip
		File pkg = Tasks.write(dir, "pkg/processDefinitions/proc.xml",
				"<taskError name='e' errorCode='7'><parameters><parameter name='errorMessage' value='no ${hostname}'/></parameters></taskError>");
		// calls counts how often the callback runs, and the latch releases the wait on its first
		// run.
		AtomicInteger calls = new AtomicInteger();
		CountDownLatch notified = new CountDownLatch(1);
		TaskManager.start();
		// The process is given as the zip path beside the unpacked pkg folder plus the process
		// name "proc". The host scale7 fills ${hostname}, giving "no scale7".
		TaskHandle handle = TaskManager.StartUpgradeWithCompleteNotification(new String[][] {{"", "scale7"}},
				new String[] {pkg.getParentFile().getParent() + ".zip", "proc"}, done -> {
					calls.incrementAndGet();
					notified.countDown();
				});
		assertTrue(notified.await(60, TimeUnit.SECONDS));
		// The half-second pause leaves time for a second callback to arrive, so a count of 1 shows
		// the callback ran once.
		Thread.sleep(500);
		assertEquals(1, calls.get());
		TaskStateAndPercentComplete state = TaskManager.getTaskStateAndPercentComplete(handle);
		// The taskError in proc.xml is expected to end the task as CompleteError with its
		// errorCode of 7.
		assertEquals(ITask.TASK_STATE.CompleteError, state.getState());
		assertEquals("7", state.getErrorCode());
		assertTrue(TaskManager.getTaskErrorSummary(handle).contains("no scale7"));
		assertEquals("validateTask", TaskManager.getTaskInfo(handle).getDocumentElement().getLocalName());
		TaskManager.Debug_LogAllQueues();
		// Once the task is removed, its handle is expected to give no log file.
		TaskManager.removeTask(handle);
		assertEquals(null, TaskManager.logTask(handle, false));
	}

	@Test
	void schemaFilesAreWritten() {
		assertTrue(TaskManager.generateSchema());
		// generateSchema is expected to write files named "schema" plus digits plus ".xsd" into
		// the working folder. The test checks that at least one exists, then deletes them.
		File[] schemas = new File(".").listFiles((folder, name) -> name.matches("schema\\d+\\.xsd"));
		assertTrue(schemas.length > 0);
		for (File schema : schemas) {
			schema.delete();
		}
	}

	@Test
	void eachDriverOpensAgainAfterAFailedOpen() throws Exception {
		MachineType[] types = {MachineType.XM, MachineType.M, MachineType.M, MachineType.XS};
		DriverType[] ports = {DriverType.Data, DriverType.Data, DriverType.ServicePort, DriverType.ServicePort};
		for (int i = 0; i < types.length; i++) {
			String host = "127.0.0." + (20 + i);
			IScaleDriver driver = DriverFactory.createDriver(host, "0", types[i], ports[i]);
			assertThrows(IOException.class, driver::open); // the scale is not there yet
			// The scale object matching the machine type is started on the same host, and
			// try-with-resources closes it through a method reference. Inside that block, the same
			// driver object that failed before must now open.
			try (Closeable scale = MachineType.XM == types[i] ? new XtraDataScale(host, "XM")::close
					: MachineType.XS == types[i] ? new XsScale(host)::close : new MSeriesScale(host, "M")::close) {
				driver.open();
				assertTrue(driver.isOpen());
				driver.close();
			}
		}
	}
}
