package com.fenrilix.scaleupgrader.comms;

import com.fenrilix.scaleupgrader.util.Disposable;

import java.io.IOException;

import org.apache.log4j.Logger;

public abstract class IProtocolConnection extends Disposable
{
	protected static final Logger mLogger = Logger.getLogger(IProtocolConnection.class.getName());

	public enum type {
		unknown,
		SSH,
		SSHElevatedPrivileges,
		Data
	};

	/**
	 * @return type
	 */
	abstract type getType();

	/**
	 * Closes the connection
	 */
	abstract void close() throws IOException;

	/**
	 * Calls close on the connection
	 */
	@Override
	protected void doDispose(){
		try {
			this.close();
		} catch (Throwable ex) {
			mLogger.error("Exception while closing.", ex);
		}
	}

	/**
	 * Gets flag that indicates if connection is in use
	 */
	abstract boolean inUse();

	/**
	 * Sets flag that indicates if connection is in use
	 */
	abstract void setInUse(boolean inUse);
}
