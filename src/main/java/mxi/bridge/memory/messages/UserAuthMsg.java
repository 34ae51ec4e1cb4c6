/*
 * Serializable message carrying a user's session id, role, store id and the id of the last updated
 * event, each filled and read through plain getters and setters.
 */
package mxi.bridge.memory.messages;

import java.io.Serializable;

public class UserAuthMsg implements Serializable  {
	
	private static final long serialVersionUID = 239393017945927682L;
	/**
	 * sessionId and userRole stay null until their setters run, while the two long fields start at
	 * 0.
	 */
	private String sessionId;
	private UserRole userRole;
	private long storeId;
	private long lastUpdatedEventId;
	
	
	
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}	
	
	public UserRole getUserRole() {
		return userRole;
	}
	public void setUserRole(UserRole userRole) {
		this.userRole = userRole;
	}
	public long getStoreId() {
		return storeId;
	}
	public void setStoreId(long storeId) {
		this.storeId = storeId;
	}
	public long getLastUpdatedEventId() {
		return lastUpdatedEventId;
	}
	public void setLastUpdatedEventId(long lastUpdatedEventId) {
		this.lastUpdatedEventId = lastUpdatedEventId;
	}		
	
	
	
}
