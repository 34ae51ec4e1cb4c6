/*
 * Serializable bean holding one attempt's summary: ids, a numeric status code and error type, and
 * a text status, each set and read through plain accessors.
 */
package mxi.bridge.memory.messages;

import java.io.Serializable;

public class ScaleResponseSummaryDTO implements Serializable {
	private static final long serialVersionUID = -8653124311872358836L;
	/**
	 * These fields have no access modifier, so code in the same package may bypass the accessors;
	 * unset longs read as 0 and status reads as null.
	 */
	long id ;
	long attemptid;
	long attemptstatuscode;
	long attempterrortype;
	String status;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}

	public long getAttempterrortype() {
		return attempterrortype;
	}
	public void setAttempterrortype(long attempterrortype) {
		this.attempterrortype = attempterrortype;
	}
	public long getAttemptstatuscode() {
		return attemptstatuscode;
	}
	public void setAttemptstatuscode(long attemptstatuscode) {
		this.attemptstatuscode = attemptstatuscode;
	}
	public long getAttemptid() {
		return attemptid;
	}
	public void setAttemptid(long attemptid) {
		this.attemptid = attemptid;
	}
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	
}
