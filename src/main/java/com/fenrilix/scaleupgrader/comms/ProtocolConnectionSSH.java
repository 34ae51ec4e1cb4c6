/*
 * Holds one SSH session opened on a shared connection, exposes its streams and a SessionState, and
 * reports the SSH type it was created for.
 */
package com.fenrilix.scaleupgrader.comms;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One SSH session on a machine's SSH connection.
 */
public class ProtocolConnectionSSH extends IProtocolConnection {

	private final type connectionType;
	private final Session session;
	private final SessionState sessionState = new SessionState();
	private boolean inUse;

	ProtocolConnectionSSH(type connectionType, Connection connection) throws IOException {
		this.connectionType = connectionType;
		// Several sessions may sit on one connection, and closing this one leaves the connection
		// open.
		this.session = connection.openSession();
	}

	public Session getSession() {
		return session;
	}

	public InputStream getInputStream() {
		return session.getStdout();
	}

	public InputStream getErrorStream() {
		return session.getStderr();
	}

	/**
	 * Named from this side: writing here feeds the remote command's standard input.
	 */
	public OutputStream getOutputStream() {
		return session.getStdin();
	}

	public SessionState getSessionState() {
		return sessionState;
	}

	@Override
	type getType() {
		return connectionType;
	}

	@Override
	void close() throws IOException {
		session.close();
	}

	@Override
	boolean inUse() {
		return inUse;
	}

	@Override
	void setInUse(boolean inUse) {
		this.inUse = inUse;
	}
}
