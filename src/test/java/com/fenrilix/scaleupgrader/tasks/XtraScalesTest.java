package com.fenrilix.scaleupgrader.tasks;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrilix.standin.XtraDataScale;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * XM, XT and XTB scales: the XtraData stand-ins on 127.0.0.1-3 and the sshd stand-in on 127.0.0.1
 * (stubs/sshd-setup.sh, user and password scaletest).
 */
class XtraScalesTest {

	static XtraDataScale xm, xt, xtb;

	@TempDir
	File dir;

	@BeforeAll
	static void startScales() throws Exception {
		xm = new XtraDataScale("127.0.0.1", "XM");
		xt = new XtraDataScale("127.0.0.2", "XT");
		xtb = new XtraDataScale("127.0.0.3", "XTB");
	}

	@AfterAll
	static void stopScales() throws Exception {
		xm.close();
		xt.close();
		xtb.close();
	}

	static String onXm(String tasks) {
		return "<taskGroup serial='true' name='g'><parameters><parameter name='hostname' value='127.0.0.1'/>"
				+ "<parameter name='username' value='scaletest'/><parameter name='password' value='scaletest'/></parameters>"
				+ "<tasks>" + tasks + "</tasks></taskGroup>";
	}

	/**
	 * @return a folder the scale's user may write in.
	 */
	static File shared(File folder) throws Exception {
		// The SSH user may not be the user running the test, so the folder is opened to everyone;
		// callers share dir as well as remote so the user can reach inside.
		// setPosixFilePermissions needs a file system with POSIX attributes.
		folder.mkdirs();
		Files.setPosixFilePermissions(folder.toPath(), PosixFilePermissions.fromString("rwxrwxrwx"));
		return folder;
	}

	@Test
	void probeDetectsEachTypeAndAnAbsentScaleEndsInError() throws Exception {
		String log = Tasks.runLog(dir, "<taskGroup serial='false' name='g'><tasks>"
				+ Tasks.task("taskProbe", "xm", false, "hostname", "127.0.0.1", "machineType", "XM")
				+ Tasks.task("taskProbe", "xt", false, "hostname", "127.0.0.2", "machineType", "XT")
				+ "<taskGroup serial='true' name='onehost'><tasks>" + Tasks.task("taskProbe", "xtb", false, "hostname", "127.0.0.3", "machineType", "XTB")
				+ Tasks.task("taskProbe", "notxt", false, "hostname", "127.0.0.3", "machineType", "XT") + "</tasks></taskGroup>"
				+ Tasks.task("taskProbe", "absent", false, "hostname", "127.0.0.9", "machineType", "XM")
				+ "</tasks></taskGroup>");
		assertEquals("CompleteOk", Tasks.state(log, "xm"));
		assertEquals("CompleteOk", Tasks.state(log, "xt"));
		assertEquals("CompleteOk", Tasks.state(log, "xtb"));
		assertEquals("CompleteError", Tasks.state(log, "notxt"));
		assertEquals("CompleteError", Tasks.state(log, "absent"));
		assertTrue(log.contains("<parameter name=\"machineVersion\" value=\"" + XtraDataScale.SCALE_VERSION + "\"/>"), log);
	}

	@Test
	void sshCommandsEndAsTheirExitCodesSay() throws Exception {
		// &amp; is the XML escape that becomes & once parsed, so the shell sees 1>&2 and writes
		// err to standard error. Exit code 3 equals warningExitCode and gives CompleteWarning.
		// false exits with 1, which is an error unless ignoreErrors is true. sleep 20 outlasts the
		// timeout of 1 and its one retry.
		String log = Tasks.runLog(dir, onXm(Tasks.task("taskCmdSSH", "warning", false, "command", "echo out; echo err 1>&amp;2; exit 3", "warningExitCode", "3")
				+ Tasks.task("taskCmdSSH", "shellerror", true, "mode", "shell", "command", "echo in shell; false")
				+ Tasks.task("taskCmdSSH", "shellignored", true, "mode", "shell", "command", "false", "ignoreErrors", "true")
				+ Tasks.task("taskCmdSSH", "elevated", true, "privileges", "elevated", "command", "whoami")
				+ Tasks.task("taskCmdSSH", "timeout", true, "command", "sleep 20", "timeout", "1", "timeoutRetries", "1")));
		assertEquals("CompleteWarning", Tasks.state(log, "warning"));
		assertTrue(log.contains("<additionalInfo>out") && log.contains("<errorInfo>err"), log);
		assertEquals("CompleteError", Tasks.state(log, "shellerror"));
		assertTrue(log.contains("<additionalInfo>in shell"), log);
		assertEquals("CompleteOk", Tasks.state(log, "shellignored"));
		assertEquals("CompleteOk", Tasks.state(log, "elevated"));
		assertEquals("CompleteError", Tasks.state(log, "timeout"));
	}

	@Test
	void filesGoToTheScaleAndComeBackWhole() throws Exception {
		File remote = shared(new File(shared(dir), "remote"));
		byte[] data = new byte[100000];
		new Random(1).nextBytes(data);
		Files.write(new File(shared(new File(dir, "files")), "blob.bin").toPath(), data);
		new File(remote, "empty.txt").createNewFile();
		// fileMode 0600 must show on the remote file as rw-------. empty.txt has no bytes, and
		// fetching it is expected to end in CompleteWarning rather than CompleteOk.
		String log = Tasks.runLog(dir, onXm(Tasks.task("taskFilePut", "put", false, "fileName", "blob.bin", "localPath", dir + "/files", "remotePath", remote.getPath(), "fileMode", "0600")
				+ Tasks.task("taskPutParameters", "params", false, "remotePath", remote.getPath(), "colour", "red")
				+ Tasks.task("taskFileGet", "empty", true, "fileName", "empty.txt", "remotePath", remote.getPath(), "localPath", dir.getPath())));
		assertEquals("CompleteWarning", Tasks.state(log, "empty"), log);
		File put = new File(remote, "blob.bin");
		assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(put.toPath())));
		// taskPutParameters writes its remaining parameters into upgrade.properties in remotePath,
		// with each value in double quotes.
		assertTrue(new String(Files.readAllBytes(new File(remote, "upgrade.properties").toPath())).contains("colour=\"red\""));

		TaskHandle get = Tasks.start(Tasks.write(dir, "get.xml", Tasks.task("taskFileGet", "get", false, "hostname", "127.0.0.1",
				"username", "scaletest", "password", "scaletest", "fileName", "blob.bin", "remotePath", remote.getPath(), "localPath", dir.getPath())));
		assertEquals(ITask.TASK_STATE.CompleteOk, Tasks.await(get));
		assertArrayEquals(data, Files.readAllBytes(new File(dir, "127.0.0.1 blob.bin").toPath()));
		assertEquals(1000, TaskManager.getTaskStateAndPercentComplete(get).percentComplete);
	}

	@Test
	void remoteGetFetchesThroughTheScaleAndFailsWithoutWarningCode() throws Exception {
		File remote = shared(new File(shared(dir), "remote"));
		Files.write(new File(remote, "source.txt").toPath(), "fetched".getBytes());
		String fetch = "remoteHostname,127.0.0.1,remoteUsername,scaletest,remotePassword,scaletest,fileName,source.txt,localPath," + dir;
		// Name and value pairs are joined by commas and split back into the varargs that
		// Tasks.task takes, so no value, including the temporary path, may contain a comma.
		String log = Tasks.runLog(dir, onXm(Tasks.task("taskRemoteGet", "fetch", false, (fetch + ",remotePath," + remote).split(","))
				+ Tasks.task("taskRemoteGet", "missing", true, (fetch + ",remotePath,/nowhere").split(","))));
		assertEquals("CompleteOk", Tasks.state(log, "fetch"));
		// /nowhere holds no source.txt, so the second fetch must fail. The first fetch lands in
		// localPath under its plain name, with no host prefix.
		assertEquals("CompleteError", Tasks.state(log, "missing"));
		assertEquals("fetched", new String(Files.readAllBytes(new File(dir, "source.txt").toPath())));
	}

	@Test
	void driverCommandsWriteReadAndAreRefused() throws Exception {
		// TARE_NO 5 is written with WEIGHT 120 and read back into ${WEIGHT}. Writing TARE_NO 0 is
		// expected to be invalid, and TARE_NO 77 was not written here, so both end in
		// CompleteError.
		String log = Tasks.runLog(dir, onXm(Tasks.task("taskDriverCommand", "write", false, "TABLE_ID", "TARE", "ACTION_ID", "WRITE", "TARE_NO", "5", "WEIGHT", "120")
				+ "<taskDriverCommand name='read'><parameters><parameter name='TABLE_ID' value='TARE'/><parameter name='ACTION_ID' value='READ'/>"
				+ "<parameter name='TARE_NO' value='5'/></parameters><tasks>"
				+ Tasks.task("taskWarning", "readback", false, "warningMessage", "weight=${WEIGHT}") + "</tasks></taskDriverCommand>"
				+ Tasks.task("taskDriverCommand", "invalid", true, "TABLE_ID", "TARE", "ACTION_ID", "WRITE", "TARE_NO", "0")
				+ Tasks.task("taskDriverCommand", "notfound", true, "TABLE_ID", "TARE", "ACTION_ID", "READ", "TARE_NO", "77")));
		assertEquals("CompleteOk", Tasks.state(log, "write"));
		assertTrue(log.contains("<additionalInfo>weight=120</additionalInfo>"), log);
		assertEquals("CompleteError", Tasks.state(log, "invalid"));
		assertEquals("CompleteError", Tasks.state(log, "notfound"));
	}
}
