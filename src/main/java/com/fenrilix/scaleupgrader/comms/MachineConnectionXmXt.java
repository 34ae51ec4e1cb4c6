/*
 * Extends the M-series connection with SSH: each SSH type keeps one authenticated connection until
 * doClose and at most one session per task, while Data requests go to the parent with the Data
 * driver type.
 */
package com.fenrilix.scaleupgrader.comms;

import ch.ethz.ssh2.Connection;

import com.fenrilix.data.ValidationException;
import com.fenrilix.scaledriver.DriverType;
import com.fenrilix.scaledriver.MachineType;
import com.fenrilix.scaleupgrader.Config;
import com.fenrilix.scaleupgrader.tasks.TaskHandleInternal;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * A connection to an XM, XT or XTB machine: SSH sessions, normal or with elevated privileges, each on an SSH
 * connection of its own, and data connections through the XtraData driver.
 */
public class MachineConnectionXmXt extends MachineConnectionM {

	/**
	 * Keyed by SSH type, so normal and elevated logins each keep their own connection.
	 */
	private final Map<IProtocolConnection.type, Connection> sshConnections = new EnumMap<>(IProtocolConnection.type.class);
	private final Map<IProtocolConnection.type, ProtocolConnectionSSH> sshSessions = new EnumMap<>(IProtocolConnection.type.class);

	public MachineConnectionXmXt(String hostname, MachineType machineType) {
		super(hostname, machineType);
	}

	@Override
	DriverType getDataDriverType() {
		return DriverType.Data;
	}

	@Override
	IProtocolConnection doObtainProtocolConnection(TaskHandleInternal handle, IProtocolConnection.type protocalType,
			String userName, String password) throws IOException, ValidationException {
		// Any other type goes to the parent, which accepts only Data and throws otherwise.
		if (IProtocolConnection.type.SSH != protocalType && IProtocolConnection.type.SSHElevatedPrivileges != protocalType) {
			return super.doObtainProtocolConnection(handle, protocalType, userName, password);
		}
		// An existing session is returned as is, whatever user name and password this call gives.
		ProtocolConnectionSSH session = sshSessions.get(protocalType);
		if (null == session) {
			Connection connection = sshConnections.get(protocalType);
			if (null == connection) {
				connection = new Connection(hostname);
				try {
					// Config holds seconds, and the timeouts are passed in milliseconds, hence the
					// factor of 1000.
					connection.connect(null, Config.SSH_CONNECT_TIMEOUT_SECONDS * 1000, Config.SSH_KEY_EXCHANGE_TIMEOUT_SECONDS * 1000);
					if (!connection.authenticateWithPassword(userName, password)) {
						throw new IOException("SSH authentication failed for user=" + userName + " hostname=" + hostname);
					}
				} catch (IOException ex) {
					// Closes the half-built connection and stores nothing, so the next call starts
					// over.
					connection.close();
					throw ex;
				}
				sshConnections.put(protocalType, connection);
			}
			session = new ProtocolConnectionSSH(protocalType, connection);
			sshSessions.put(protocalType, session);
		}
		return session;
	}

	@Override
	void doReleaseProtocolConnectionAndForceClose(TaskHandleInternal handle, IProtocolConnection protocolConnection) {
		super.doReleaseProtocolConnectionAndForceClose(handle, protocolConnection);
		// Removing through the values view drops the map entry, so the next request for that type
		// opens a fresh session.
		sshSessions.values().remove(protocolConnection);
	}

	/**
	 * A session serves one task: the next task opens a new one.
	 */
	@Override
	protected void doEndTask() {
		// The SSH connections stay open, so the next task opens sessions without logging in again.
		for (ProtocolConnectionSSH session : sshSessions.values()) {
			session.dispose();
		}
		sshSessions.clear();
	}

	@Override
	void doClose() throws IOException {
		// Sessions are disposed before the connections under them close; the parent then closes
		// the data connection.
		doEndTask();
		for (Connection connection : sshConnections.values()) {
			connection.close();
		}
		sshConnections.clear();
		super.doClose();
	}
}
