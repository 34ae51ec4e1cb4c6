package com.fenrilix.scaleupgrader.comms;

import com.fenrilix.data.ValidationException;
import com.fenrilix.scaledriver.DriverFactory;
import com.fenrilix.scaledriver.DriverType;
import com.fenrilix.scaledriver.MachineType;
import com.fenrilix.scaleupgrader.exceptions.UnsupportedProtocolException;
import com.fenrilix.scaleupgrader.tasks.TaskHandleInternal;

import java.io.IOException;

/**
 * A connection to an M, M2 or IM machine: data connections through its service-port driver.
 */
public class MachineConnectionM extends MachineConnection {

	/**
	 * The driver's own default port is used.
	 */
	private static final String DEFAULT_PORT = "0";

	ProtocolConnectionData dataConnection;

	public MachineConnectionM(String hostname, MachineType machineType) {
		super(hostname, machineType);
	}

	/**
	 * @return the driver type the data connections of this machine use.
	 */
	DriverType getDataDriverType() {
		return DriverType.ServicePort;
	}

	@Override
	IProtocolConnection doObtainProtocolConnection(TaskHandleInternal handle, IProtocolConnection.type protocalType,
			String userName, String password) throws IOException, ValidationException {
		if (IProtocolConnection.type.Data != protocalType) {
			throw new UnsupportedProtocolException(getClass(), protocalType);
		}
		if (null == dataConnection || !dataConnection.getScaleDriver().isOpen()) {
			closeDataConnection();
			dataConnection = new ProtocolConnectionData(
					DriverFactory.createDriver(hostname, DEFAULT_PORT, machineType, getDataDriverType()));
		}
		return dataConnection;
	}

	@Override
	void doReleaseProtocolConnection(TaskHandleInternal handle, IProtocolConnection protocolConnection) {
		// kept open for the next task on this machine
	}

	@Override
	void doReleaseProtocolConnectionAndForceClose(TaskHandleInternal handle, IProtocolConnection protocolConnection) {
		protocolConnection.dispose();
		if (protocolConnection == dataConnection) {
			dataConnection = null;
		}
	}

	private void closeDataConnection() {
		if (null != dataConnection) {
			dataConnection.dispose();
			dataConnection = null;
		}
	}

	@Override
	void doClose() throws IOException {
		closeDataConnection();
	}

	@Override
	protected void doDispose() {
		forceClose();
	}
}
