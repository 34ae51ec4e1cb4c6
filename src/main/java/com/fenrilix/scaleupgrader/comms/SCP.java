package com.fenrilix.scaleupgrader.comms;

import ch.ethz.ssh2.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The scp protocol over an SSH session, a step at a time, so that a task can send or receive a file block by block.
 * The remote side runs 'scp -t' to receive files and 'scp -f' to send one.
 */
public class SCP {

	private SCP() {
	}

	/**
	 * Starts the remote scp that receives files into remotePath.
	 */
	public static void putFilesStart(Session session, String remotePath, InputStream iStream) throws IOException {
		session.execCommand("scp -t -d " + remotePath);
		readAck(iStream);
	}

	/**
	 * Announces one file of the given length and mode (e.g. "0644").
	 */
	public static void putFileStart(OutputStream oStream, InputStream iStream, String name, long length, String mode)
			throws IOException {
		writeLine(oStream, "C" + mode + " " + length + " " + name);
		readAck(iStream);
	}

	public static void putFileBlock(OutputStream oStream, byte[] buffer, int offset, int length) throws IOException {
		oStream.write(buffer, offset, length);
	}

	/**
	 * Ends the file that is being sent.
	 */
	public static void putFileEnd(OutputStream oStream, InputStream iStream) throws IOException {
		oStream.write(0);
		oStream.flush();
		readAck(iStream);
	}

	/**
	 * Ends the transfer: the remote scp exits once its input is closed.
	 */
	public static void putFilesEnd(OutputStream oStream, InputStream iStream) throws IOException {
		oStream.close();
	}

	/**
	 * Starts the remote scp that sends the file at remotePath.
	 */
	public static void getFilesStart(Session session, String remotePath, OutputStream oStream) throws IOException {
		session.execCommand("scp -f " + remotePath);
		sendAck(oStream);
	}

	/**
	 * Reads the header of the file that is coming.
	 * @return the length of the file.
	 */
	public static long getFileStart(InputStream iStream, OutputStream oStream) throws IOException {
		int type = iStream.read();
		String line = readLine(iStream);
		if ('C' != type) {
			throw new IOException("scp failed: " + line);
		}
		// C<mode> <length> <name>
		String[] fields = line.split(" ", 3);
		sendAck(oStream);
		return Long.parseLong(fields[1]);
	}

	/**
	 * Reads the next block of the file into outputStream.
	 * @param remaining the number of bytes of the file still to come.
	 * @return the number of bytes of the file still to come after this block.
	 */
	public static long getFileBlock(OutputStream outputStream, InputStream iStream, byte[] buffer, long remaining)
			throws IOException {
		int count = iStream.read(buffer, 0, (int) Math.min(buffer.length, remaining));
		if (count < 0) {
			throw new IOException("scp connection closed with " + remaining + " bytes still to come.");
		}
		outputStream.write(buffer, 0, count);
		return remaining - count;
	}

	/**
	 * Ends the file that was received.
	 */
	public static void getFileEnd(InputStream iStream, OutputStream oStream) throws IOException {
		readAck(iStream);
		sendAck(oStream);
	}

	private static void sendAck(OutputStream oStream) throws IOException {
		oStream.write(0);
		oStream.flush();
	}

	private static void readAck(InputStream iStream) throws IOException {
		int ack = iStream.read();
		if (0 != ack) {
			throw new IOException("scp failed: " + (ack < 0 ? "connection closed" : readLine(iStream)));
		}
	}

	private static void writeLine(OutputStream oStream, String line) throws IOException {
		oStream.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		oStream.flush();
	}

	private static String readLine(InputStream iStream) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = iStream.read(); c >= 0 && '\n' != c; c = iStream.read()) {
			line.write(c);
		}
		return line.toString(StandardCharsets.UTF_8.name());
	}
}
