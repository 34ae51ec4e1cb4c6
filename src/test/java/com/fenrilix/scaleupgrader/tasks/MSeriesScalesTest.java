package com.fenrilix.scaleupgrader.tasks;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrilix.scaledriver.DriverFactory;
import com.fenrilix.scaledriver.DriverType;
import com.fenrilix.scaledriver.IScaleDriver;
import com.fenrilix.scaledriver.MSeriesServicePort;
import com.fenrilix.scaledriver.MSeriesServicePortCommand.MSERIES_SERVICE_PORT_COMMAND;
import com.fenrilix.scaledriver.MachineType;
import com.fenrilix.mxi.ws.router.ResponseBatch;
import com.fenrilix.mxi.ws.router.ValueBinary;
import com.fenrilix.scaleupgrader.Config;
import com.fenrilix.standin.MSeriesScale;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * M, M2 and IM scales: the stand-ins on 127.0.0.4-6, files through the upgrader's TFTP server on UDP 69.
 */
class MSeriesScalesTest {

	static MSeriesScale m, m2, im;

	@TempDir
	File dir;

	@BeforeAll
	static void startScales() throws Exception {
		m = new MSeriesScale("127.0.0.4", "M");
		m2 = new MSeriesScale("127.0.0.5", "M2");
		im = new MSeriesScale("127.0.0.6", "IM");
	}

	@AfterAll
	static void stopScales() throws Exception {
		m.close();
		m2.close();
		im.close();
	}

	@Test
	void probeAndDataPortIdentifyEachType() throws Exception {
		String log = Tasks.runLog(dir, "<taskGroup serial='false' name='g'><tasks>"
				+ Tasks.task("taskProbe", "m", false, "hostname", "127.0.0.4", "machineType", "M")
				+ Tasks.task("taskProbe", "m2", false, "hostname", "127.0.0.5", "machineType", "M2")
				+ "<taskGroup serial='true' name='onehost'><tasks>" + Tasks.task("taskProbe", "im", false, "hostname", "127.0.0.6", "machineType", "IM")
				+ Tasks.task("taskProbe", "notm", false, "hostname", "127.0.0.6", "machineType", "M") + "</tasks></taskGroup>"
				+ "</tasks></taskGroup>");
		assertEquals("CompleteOk", Tasks.state(log, "m"));
		assertEquals("CompleteOk", Tasks.state(log, "m2"));
		assertEquals("CompleteOk", Tasks.state(log, "im"));
		assertEquals("CompleteError", Tasks.state(log, "notm"));
		MachineType[] types = {MachineType.M, MachineType.M2, MachineType.IM};
		for (int i = 0; i < types.length; i++) {
			MachineType type = types[i];
			IScaleDriver driver = DriverFactory.createDriver("127.0.0." + (4 + i), "0", type, DriverType.Data);
			driver.open();
			assertEquals(DriverFactory.getMachineTypeName(type), driver.getScaleType());
			assertEquals(MSeriesScale.VERSION + ".0", driver.getScaleVersion());
			driver.close();
		}
	}

	@Test
	void serviceCommandsAndTftpTransfers() throws Exception {
		File send = new File(Config.TFTP_READ_PATH, "upgrade-test.chs");
		send.getParentFile().mkdirs();
		Files.write(send.toPath(), "settings for the scale".getBytes());
		// Deleted first so that upload.exists() below proves this run uploaded atod-127.0.0.4.dat,
		// rather than finding a file left over from an earlier run.
		File upload = new File(Config.TFTP_WRITE_PATH, "atod-127.0.0.4.dat");
		upload.delete();
		String log = Tasks.runLog(dir, "<taskGroup serial='true' name='g'><parameters><parameter name='hostname' value='127.0.0.4'/></parameters><tasks>"
				+ Tasks.command("setconf", false, "CONFIGURATION", "WRITE", "2:A:B:C:D")
				+ "<taskDriverCommand name='getconf'><parameters><parameter name='TABLE_ID' value='CONFIGURATION'/>"
				+ "<parameter name='ACTION_ID' value='READ'/></parameters><tasks>"
				+ Tasks.task("taskWarning", "conf", false, "warningMessage", "bank2=${bank2}") + "</tasks></taskDriverCommand>"
				+ Tasks.command("datetime", false, "DATETIME", "WRITE", "18/02/15,13:01:06")
				+ Tasks.command("bleep", false, "BLEEP", "WRITE", "3")
				+ Tasks.command("file", false, "FILENAME", "WRITE", "upgrade-test.chs")
				+ Tasks.command("atod", false, "AD_FILE", "READ", "")
				+ Tasks.command("rejected", true, "CPUTYPE", "READ", "") + "</tasks></taskGroup>");
		assertEquals("CompleteWarning", Tasks.state(log, "conf"));
		assertTrue(log.contains("<additionalInfo>bank2=B</additionalInfo>"), log);
		assertEquals("18/02/15,13:01:06", m.held.get("DATETIME"));
		assertEquals("CompleteOk", Tasks.state(log, "bleep"));
		assertEquals("3", m.held.get("BLEEP"));
		assertEquals("CompleteOk", Tasks.state(log, "file"));
		assertEquals("settings for the scale", m.held.get("upgrade-test.chs"));
		assertEquals("CompleteOk", Tasks.state(log, "atod"));
		assertTrue(upload.exists());
		assertEquals("CompleteError", Tasks.state(log, "rejected"));
	}

	@Test
	void remoteDisplayAndBitmapsSentByTheScale() throws Exception {
		// Label blocks hold 560 bytes and display blocks 512, so 1500 bytes need three of each:
		// (1500 + 559) / 560 = 3 and (1500 + 511) / 512 = 3, with the last block only partly
		// filled.
		byte[] bitmap = new byte[1500]; // more than two blocks of a label, of a display
		new Random(1500).nextBytes(bitmap);
		File file = new File(Config.TFTP_READ_PATH, "async.bmp");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bitmap);
		String wait = Tasks.task("taskWait", "wait", false, "duration", "1");
		String log = Tasks.runLog(dir, "<taskGroup serial='true' name='g'><parameters><parameter name='hostname' value='127.0.0.4'/></parameters><tasks>"
				+ Tasks.command("enter", false, "REMOTEENTER", "WRITE", "") + Tasks.command("key", false, "KEYSTROKE", "WRITE", "7") + wait
				+ "<taskDriverCommand name='frame'><parameters><parameter name='TABLE_ID' value='ASYNC_COMMAND'/><parameter name='ACTION_ID' value='READ'/>"
				+ "</parameters><tasks>" + Tasks.task("taskWarning", "display", false, "warningMessage", "${commandName}:${value}") + "</tasks></taskDriverCommand>"
				+ Tasks.command("fetch", false, "FILENAME", "WRITE", "async.bmp") + Tasks.command("send", false, "SENDLABELBMP", "WRITE", "async.bmp") + wait
				+ "<taskDriverCommand name='label'><parameters><parameter name='TABLE_ID' value='ASYNC_COMMAND'/><parameter name='ACTION_ID' value='READ'/>"
				+ "</parameters><tasks>" + Tasks.task("taskWarning", "size", false, "warningMessage", "${commandName} ${width}x${height}")
				+ "</tasks></taskDriverCommand></tasks></taskGroup>");
		assertTrue(log.matches("(?s).*<additionalInfo>DISPFRAME:M 7 *</additionalInfo>.*"), log);
		// The label header carries the byte count and that count divided by 56, so 1500 / 56 = 26
		// rows; 448 is 56 × 8.
		assertTrue(log.contains("<additionalInfo>LABELBMP 448x26</additionalInfo>"), log);

		MSeriesServicePort driver = (MSeriesServicePort) DriverFactory.createDriver("127.0.0.5", "0", MachineType.M2, DriverType.ServicePort);
		driver.open();
		driver.runSimpleWriteCommand(MSERIES_SERVICE_PORT_COMMAND.FILENAME, true, "async.bmp");
		driver.runSimpleWriteCommand(MSERIES_SERVICE_PORT_COMMAND.SENDM2DISPLAYBMP, true, "async.bmp");
		assertArrayEquals(bitmap, readBitmap(driver, "DSPBMP"));
		// a label of exactly two blocks
		Files.write(file.toPath(), java.util.Arrays.copyOf(bitmap, 1120));
		driver.runSimpleWriteCommand(MSERIES_SERVICE_PORT_COMMAND.FILENAME, true, "async.bmp");
		driver.runSimpleWriteCommand(MSERIES_SERVICE_PORT_COMMAND.SENDLABELBMP, true, "async.bmp");
		assertArrayEquals(java.util.Arrays.copyOf(bitmap, 1120), readBitmap(driver, "LABELBMP"));
		driver.close();
	}

	/**
	 * Polls READ_ASYNC_COMMAND every 100 ms, at most 50 times (about five seconds), until a batch
	 * arrives. If none arrives, read stays null and the dereference below fails the test.
	 */
	static byte[] readBitmap(MSeriesServicePort driver, String commandName) throws Exception {
		ResponseBatch read = null;
		for (int i = 0; i < 50 && null == read; i++) {
			Thread.sleep(100);
			read = driver.runSimpleReadCommand(MSERIES_SERVICE_PORT_COMMAND.READ_ASYNC_COMMAND, false);
		}
		assertEquals(commandName, read.getRecords()[0].getMetadata().getValueString("commandName"));
		return ((ValueBinary) read.getRecords()[0].getPayload().get("bitmap")).getValue();
	}
}
