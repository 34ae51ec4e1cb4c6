/*
 * Wraps one scale driver as a Data protocol connection: the constructor opens it, instructions go
 * straight to the driver, and close closes it.
 */
package com.fenrilix.scaleupgrader.comms;

import com.fenrilix.data.ValidationException;
import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.ResponseBatch;
import com.fenrilix.scaledriver.CommandState;
import com.fenrilix.scaledriver.CommandStillExecutingException;
import com.fenrilix.scaledriver.IScaleDriver;

import java.io.IOException;

/**
 * A connection to a machine through one of its scale drivers, opened when it is created.
 */
public class ProtocolConnectionData extends IProtocolConnection {

	private final IScaleDriver scaleDriver;
	private boolean inUse;

	ProtocolConnectionData(IScaleDriver scaleDriver) throws IOException, ValidationException {
		this.scaleDriver = scaleDriver;
		// If open throws, construction fails and the caller gets no connection; MachineConnectionM
		// later checks isOpen on the driver to decide whether to reuse it.
		scaleDriver.open();
	}

	public IScaleDriver getScaleDriver() {
		return scaleDriver;
	}

	public String getScaleType() {
		return scaleDriver.getScaleType();
	}

	public String getScaleVersion() {
		return scaleDriver.getScaleVersion();
	}

	public ResponseBatch sendAndReceive(Instruction instruction) throws ValidationException, IOException {
		return scaleDriver.sendAndReceive(instruction);
	}

	public ResponseBatch sendAndReceive(Instruction instruction, CommandState state)
			throws ValidationException, IOException, CommandStillExecutingException {
		return scaleDriver.sendAndReceive(instruction, state);
	}

	@Override
	type getType() {
		return type.Data;
	}

	@Override
	void close() throws IOException {
		// Closes the driver only; the inUse flag is left as it was.
		scaleDriver.close();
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
