package com.fenrilix.scaleupgrader.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrilix.standin.XsScale;
import com.fenrilix.standin.XtraDataScale;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * XS scales: the stand-in on 127.0.0.7, and an XM stand-in on 127.0.0.8 for the firmware update on another type.
 */
class XsScalesTest {

	static XsScale xs;
	static XtraDataScale xm;

	@TempDir
	File dir;

	@BeforeAll
	static void startScales() throws Exception {
		xs = new XsScale("127.0.0.7");
		xm = new XtraDataScale("127.0.0.8", "XM");
	}

	@AfterAll
	static void stopScales() throws Exception {
		xs.close();
		xm.close();
	}

	/**
	 * localPath is the test's temporary folder, where the firmware test writes fw.bin for the
	 * update task to read.
	 */
	String runLog(String host, String tasks) throws Exception {
		return Tasks.runLog(dir, "<taskGroup serial='true' name='g'><parameters>"
				+ "<parameter name='hostname' value='" + host + "'/><parameter name='localPath' value='" + dir + "'/></parameters>"
				+ "<tasks>" + tasks + "</tasks></taskGroup>");
	}

	@Test
	void probeAndServicePortCommands() throws Exception {
		// The tare written as 250 is read back into the child warning's ${value}. CAPACITY is
		// expected to be refused and end in CompleteError.
		String log = runLog("127.0.0.7", Tasks.task("taskProbe", "probe", false, "machineType", "XS")
				+ Tasks.command("settare", false, "TARE", "WRITE", "250")
				+ "<taskDriverCommand name='gettare'><parameters><parameter name='TABLE_ID' value='TARE'/><parameter name='ACTION_ID' value='READ'/>"
				+ "</parameters><tasks>" + Tasks.task("taskWarning", "tare", false, "warningMessage", "tare=${value}") + "</tasks></taskDriverCommand>"
				+ Tasks.command("loadcell", false, "LOAD_CELL_TEST", "READ", "")
				+ Tasks.command("diag", false, "DIAGNOSTIC_LOG", "READ", "")
				+ Tasks.command("key", false, "KEYSTROKE", "WRITE", "7")
				+ Tasks.command("rejected", true, "CAPACITY", "READ", ""));
		assertEquals("CompleteOk", Tasks.state(log, "probe"));
		assertTrue(log.contains("<parameter name=\"machineVersion\" value=\"" + XsScale.VERSION + "\"/>"), log);
		assertTrue(log.contains("<additionalInfo>tare=250</additionalInfo>"), log);
		assertTrue(log.contains("<parameter name=\"status2\" value=\"DONE\"/>"), log);
		assertEquals("CompleteOk", Tasks.state(log, "diag"));
		assertTrue(log.contains("<parameter name=\"start\" value=\"3\"/>"), log);
		assertEquals("CompleteOk", Tasks.state(log, "key"));
		assertEquals("7", xs.held.get("KEYSTROKE"));
		assertEquals("CompleteError", Tasks.state(log, "rejected"));
	}

	@Test
	void firmwareUpdateSendsTheWholeFileOnlyToAnXs() throws Exception {
		byte[] firmware = new byte[20000];
		new Random(2).nextBytes(firmware);
		Files.write(new File(dir, "fw.bin").toPath(), firmware);
		String log = runLog("127.0.0.7", Tasks.task("taskXsFirmwareUpdate", "fw", false, "fileName", "fw.bin", "fileType", "APP")
				+ Tasks.task("taskXsFirmwareUpdate", "refused", true, "fileName", "fw.bin", "fileType", "FONT"));
		assertEquals("CompleteOk", Tasks.state(log, "fw"));
		// held keeps the firmware as an ISO-8859-1 string, which maps each byte to exactly one
		// char, so decoding the sent bytes the same way compares all 20000 of them.
		assertEquals(new String(firmware, StandardCharsets.ISO_8859_1), xs.held.get("FIRMWARE"));
		assertEquals("CompleteError", Tasks.state(log, "refused"));

		assertEquals(ITask.TASK_STATE.CompleteOk, Tasks.await(Tasks.start(Tasks.write(dir, "other.xml",
				Tasks.task("taskXsFirmwareUpdate", "notxs", false, "hostname", "127.0.0.8", "localPath", dir.getPath(),
						"fileName", "fw.bin", "fileType", "APP")))));
	}
}
