/*
 * Serializable summary of one scale batch: id, scale, status text, running status text and
 * instruction count, each exposed through plain accessors.
 */
package mxi.bridge.memory.messages;

import java.io.Serializable;

public class ScaleBatchDetailsDTO implements Serializable {
	private static final long serialVersionUID = 2577399797047120895L;
	long id;
	/**
	 * The capitalised field is exposed as the bean property scale. setScale can assign it without
	 * this. because the parameter differs in case.
	 */
	String Scale;
	String status;
	String runningstatus;
	int numInstructions;

	public int getNumInstructions() {
		return numInstructions;
	}
	public void setNumInstructions(int numInstructions) {
		this.numInstructions = numInstructions;
	}
	public String getScale() {
		return Scale;
	}
	public void setScale(String scale) {
		Scale = scale;
	}	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getRunningstatus() {
		return runningstatus;
	}
	public void setRunningstatus(String runningstatus) {
		this.runningstatus = runningstatus;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	
}
