/*
 * Serializable description of a device type: in-memory and database ids, application, platform,
 * version, protocol and two int flags. getDescription builds a display string from three of these
 * fields.
 */
package mxi.bridge.memory.messages;

import java.io.Serializable;

public class TypeMsg implements Serializable{
	
	private static final long serialVersionUID = -1253539223883314135L;
	
	/**
	 * The field's spelling differs from its accessors, which expose it as the property inMemoryId.
	 */
	private long inMLemoryId;
	private long dbId;
	private String application;
	private String platform;
	private String version;
	private String protocol;
	private int suffersLockout;
	/**
	 * New instances start with 1 here, while suffersLockout starts at 0.
	 */
	private int sdmCapable = 1;
	
	public long getDbId() {
		return dbId;
	}
	public void setDbId(long dbId) {
		this.dbId = dbId;
	}
	
	
	public long getInMemoryId() {
		return inMLemoryId;
	}
	public void setInMemoryId(long inmemoryId) {
		this.inMLemoryId = inmemoryId;
	}
	
	
	public String getApplication() {
		return application;
	}
	public void setApplication(String scaleType) {
		this.application = scaleType;
	}
	
	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	public int getSuffersLockout(){
		return suffersLockout;
	}
	public void setSuffersLockout(int suffersLockout){
		this.suffersLockout = suffersLockout;
	}
	
	public int getSdmCapable() {
		return sdmCapable;
	}
	public void setSdmCapable(int sdmCapable) {
		this.sdmCapable = sdmCapable;
	}
	
	public String getPlatform() {
		return this.platform;
	}
	public void setPlatform(String platform){
		this.platform = platform;
	}
	
	public String getProtocol() {
		return this.protocol;
	}
	public void setProtocol(String protocol){
		this.protocol = protocol;
	}
	
	public String getDescription() {
		// Concatenation turns null fields into the text null: application scale, version 2.1 and
		// no platform give scale-2.1-null.
		return this.application + "-" + this.version + "-" + this.platform;
	}
	
}
