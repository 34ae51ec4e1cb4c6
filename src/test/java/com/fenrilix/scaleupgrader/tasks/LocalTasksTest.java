/*
 * Runs process definitions through TaskManager and checks their end states and logs. The cases
 * cover serial groups, conditionals, cleanup tasks after an error, packages with nested imports,
 * variable substitution, legacy task names, cancellation logged into a new folder, the
 * import/export round trip and the upgrader's usage output. Most tests write the XML into a
 * temporary folder, start it with Tasks.start and wait for its final state with Tasks.await.
 */
package com.fenrilix.scaleupgrader.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrilix.scaleupgrader.Config;
import com.fenrilix.scaleupgrader.importexport.ImportExport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalTasksTest {

	@TempDir
	File dir;

	/**
	 * A task that ends as CompleteWarning, used by several tests as a recognisable end state that
	 * is not an error.
	 */
	static final String WARNING = "<taskWarning name='warn'><parameters><parameter name='warningMessage' value='w'/></parameters></taskWarning>";

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void processDefinitionRunsToCompleteOk() throws Exception {
		// A serial group holding one wait with a duration of 1, expected to finish as CompleteOk.
		assertEquals(ITask.TASK_STATE.CompleteOk, Tasks.run(dir,
				"<taskGroup serial='true' name='g'><tasks>"
				+ "<taskWait name='w'><parameters><parameter name='duration' value='1'/></parameters></taskWait>"
				+ "</tasks></taskGroup>"));
	}

	@Test
	void conditionalReadFromXmlTakesTheBranchItsComparisonGives() throws Exception {
		// The group's colour parameter is red, and the comparison asks for blue with ==. The if
		// branch is therefore false, and the else warning gives CompleteWarning; the then error
		// would give CompleteError.
		TaskHandle handle = Tasks.start(Tasks.write(dir, "task.xml",
				"<taskGroup serial='true' name='g'><parameters><parameter name='colour' value='red'/></parameters><tasks>"
				+ "<taskConditional name='c'>"
				+ "<ifTask><taskCompareParameters name='cmp'><parameters><parameter name='colour' value='blue' comparison='=='/></parameters></taskCompareParameters></ifTask>"
				+ "<thenTask><taskError name='then'><parameters><parameter name='errorMessage' value='e'/></parameters></taskError></thenTask>"
				+ "<elseTask>" + WARNING + "</elseTask>"
				+ "</taskConditional></tasks></taskGroup>"));
		assertEquals(ITask.TASK_STATE.CompleteWarning, Tasks.await(handle));
		File log = TaskManager.logTask(handle, false);
		// The log is expected to hold the ifTask element but no parentParameters element.
		assertFalse(read(log).contains("parentParameters"));
		assertTrue(read(log).contains("<ifTask>"));
	}

	@Test
	void serialGroupStopsAtAnErrorButRunsCleanupTasks() throws Exception {
		// The error task with retries='1' is expected to fail the serial group. The task named
		// skipped is expected to stay Initial, while cleaned, which is marked cleanup, still runs
		// to CompleteWarning.
		TaskHandle handle = Tasks.start(Tasks.write(dir, "task.xml",
				"<taskGroup serial='true' name='g'><tasks>"
				+ "<taskError name='err' retries='1'><parameters><parameter name='errorMessage' value='broken'/></parameters></taskError>"
				+ "<taskWarning name='skipped'><parameters><parameter name='warningMessage' value='w'/></parameters></taskWarning>"
				+ "<taskWarning name='cleaned' cleanup='true'><parameters><parameter name='warningMessage' value='w'/></parameters></taskWarning>"
				+ "</tasks></taskGroup>"));
		assertEquals(ITask.TASK_STATE.CompleteError, Tasks.await(handle));
		String log = read(TaskManager.logTask(handle, false));
		// (?s) lets .* cross line breaks, and [^>]* skips the rest of the task's start tag up to
		// its state element.
		assertTrue(log.matches("(?s).*name=\"skipped\"[^>]*>\\s*<state>Initial.*"), log);
		assertTrue(log.matches("(?s).*name=\"cleaned\"[^>]*>\\s*<state>CompleteWarning.*"), log);
		assertTrue(TaskManager.getTaskErrorSummary(handle).contains("broken"));
	}

	@Test
	void packageRunsItsProcessAndItsNestedImports() throws Exception {
		File zip = new File(dir, "pkg.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// proc.xml sits at the zip root, while the imported inner and leaf sit under
			// processDefinitions. proc imports inner, which imports leaf, so the run ends with the
			// leaf's warning.
			String[][] entries = {{"proc.xml", "<taskGroup serial='true' name='proc'><tasks><importTask name='inner'/></tasks></taskGroup>"},
					{"processDefinitions/inner.xml", "<taskGroup serial='true' name='inner'><tasks><importTask name='leaf'/></tasks></taskGroup>"},
					{"processDefinitions/leaf.xml", WARNING}};
			for (String[] entry : entries) {
				out.putNextEntry(new ZipEntry(entry[0]));
				out.write(entry[1].getBytes(StandardCharsets.UTF_8));
			}
		}
		assertEquals(ITask.TASK_STATE.CompleteWarning,
				Tasks.await(TaskManager.startTask(TaskPackage.createTaskFromSingleFile(zip.getPath(), "proc.xml"))));
		TaskHandle upgrade = TaskManager.StartUpgrade(new String[][] {{"", "127.0.0.9"}}, new String[] {zip.getPath(), "inner"});
		assertEquals(ITask.TASK_STATE.CompleteWarning, Tasks.await(upgrade));
		assertTrue(read(TaskManager.logTask(upgrade, false)).contains("value=\"127.0.0.9\""));

		byte[] whole = Files.readAllBytes(zip.toPath());
		File broken = new File(dir, "broken.zip");
		// Keeps only the first 60 bytes of the zip. Building a task from this truncated archive is
		// expected to throw FileNotFoundException.
		Files.write(broken.toPath(), java.util.Arrays.copyOf(whole, 60));
		assertThrows(FileNotFoundException.class, () -> TaskPackage.createTaskFromSingleFile(broken.getPath(), "proc.xml"));
	}

	@Test
	void emptyParametersBlockAndNestedUndefinedVariable() throws Exception {
		// An empty parameters block is accepted, and ${a${undefined}} uses a variable that is
		// never defined. The message is expected to reach additionalInfo unchanged.
		TaskHandle handle = Tasks.start(Tasks.write(dir, "task.xml", "<taskGroup serial='true' name='g'><parameters/><tasks>"
				+ "<taskWarning name='w'><parameters><parameter name='warningMessage' value='${a${undefined}}'/></parameters></taskWarning>"
				+ "</tasks></taskGroup>"));
		assertEquals(ITask.TASK_STATE.CompleteWarning, Tasks.await(handle));
		assertTrue(Tasks.log(handle).contains("<additionalInfo>${a${undefined}}</additionalInfo>"));
	}

	@Test
	void legacyNamesLocalCopyDnsAndConfigSubstitution() throws Exception {
		Tasks.write(dir, "files/a.txt", "copied");
		// TaskWait and TaskClearDNS, with a capital T, are expected to load like the other tasks.
		// taskLocalCopyFile copies a.txt from dir/files into dir. ${config.tftp.read.path} is
		// expected to be replaced with Config.TFTP_READ_PATH.
		TaskHandle handle = Tasks.start(Tasks.write(dir, "task.xml",
				"<taskGroup serial='true' name='g'><tasks>"
				+ "<TaskWait name='legacy'><parameters><parameter name='duration' value='1'/></parameters></TaskWait>"
				+ "<TaskClearDNS name='dns'/>"
				+ "<taskLocalCopyFile name='copy'><parameters><parameter name='fileName' value='a.txt'/>"
				+ "<parameter name='localPath' value='" + dir + "/files'/><parameter name='remotePath' value='" + dir + "'/></parameters></taskLocalCopyFile>"
				+ "<taskWarning name='cfg'><parameters><parameter name='warningMessage' value='tftp ${config.tftp.read.path}'/></parameters></taskWarning>"
				+ "</tasks></taskGroup>"));
		assertEquals(ITask.TASK_STATE.CompleteWarning, Tasks.await(handle));
		assertEquals("copied", read(new File(dir, "a.txt")));
		// The security property networkaddress.cache.ttl is expected not to be "0" after the run.
		assertNotEquals("0", java.security.Security.getProperty("networkaddress.cache.ttl"));
		assertTrue(Tasks.log(handle).contains("<additionalInfo>tftp " + Config.TFTP_READ_PATH + "</additionalInfo>"));
	}

	@Test
	void cancelledTaskIsLoggedIntoAFolderThatDidNotExist() throws Exception {
		TaskHandle handle = Tasks.start(Tasks.write(dir, "task.xml",
				"<taskWait name='w'><parameters><parameter name='duration' value='60'/></parameters></taskWait>"));
		// The pause lets the 60-second wait start before it is cancelled.
		Thread.sleep(500);
		assertEquals(ITask.TASK_STATE.Cancelled, TaskManager.cancelTask(handle));
		String logPath = Config.LOG_FILE_PATH;
		// LOG_FILE_PATH is a shared static field. It is pointed at a folder that does not exist
		// yet for this one call, then restored in finally so other tests keep the usual path.
		Config.LOG_FILE_PATH = new File(dir, "new/log").getPath();
		try {
			assertTrue(TaskManager.logTask(handle, false).exists());
		} finally {
			Config.LOG_FILE_PATH = logPath;
		}
	}

	@Test
	void importExportRoundTripReadsBackWhatItWrote() throws Exception {
		// ImportExport's main is expected to read testImport01.xml from the folder and write three
		// files: testExport01.xml, testReExport01.xml holding the warning task, and
		// testReExport01withParam.xml.
		Tasks.write(dir, "testImport01.xml", "<taskConditional name='c'><ifTask>" + WARNING + "</ifTask></taskConditional>");
		assertEquals(0, Tasks.runMain(dir, ImportExport.class));
		assertTrue(new File(dir, "testExport01.xml").exists());
		assertTrue(read(new File(dir, "testReExport01.xml")).contains("<taskWarning"));
		assertTrue(new File(dir, "testReExport01withParam.xml").exists());
	}

	@Test
	void upgraderWithoutArgumentsPrintsUsage() throws Exception {
		// Run with no arguments, main is expected to exit with 255. Its output, read from out.txt,
		// should contain "usage:" and no exception text.
		assertEquals(255, Tasks.runMain(dir, TaskManager.class));
		String out = read(new File(dir, "out.txt"));
		assertTrue(out.contains("usage:"));
		assertFalse(out.contains("Exception"), out);
	}
}
