package mxi.bridge.memory.messages;

/**
 * This class holds the information about a department.
 * 
 * 
 */
public class DepartmentMsg {
	private long inMemoryId;
	private long dbId;
	private String deptId;
	private String sdeptId;
	private String name;

	/**
	 * Returns the unique id in database.
	 * 
	 * @return Unique id in database
	 */
	public long getDbId() {
		return this.dbId;
	}

	/**
	 * Returns the dept Id, which is different from the dbId.
	 * 
	 * @return Department id
	 */
	public String getDeptId() {
		return this.deptId;
	}

	/**
	 * Returns the unique id in memory.
	 * 
	 * @return Unique id in memory
	 */
	public long getInMemoryId() {
		return this.inMemoryId;
	}

	/**
	 * Returns the name of the department
	 * 
	 * @return The name of the department
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Sets the unique id in database.
	 * 
	 * @param dbId
	 */
	public void setDbId(final long dbId) {
		this.dbId = dbId;
	}

	/**
	 * Sets the dept Id, which is different from the dbId.
	 * 
	 * @param deptId
	 */
	public void setDeptId(final String deptId) {
		this.deptId = deptId;
	}

	/**
	 * Sets the unique id in memory.
	 * 
	 * @param inMemoryId
	 */
	public void setInMemoryId(final long inMemoryId) {
		this.inMemoryId = inMemoryId;
	}

	/**
	 * Sets the name of the department
	 * 
	 * @param name
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * @return the sdeptId
	 */
	public String getSdeptId() {
		return this.sdeptId;
	}

	/**
	 * @param sdeptId
	 *            the sdeptId to set
	 */
	public void setSdeptId(final String sdeptId) {
		this.sdeptId = sdeptId;
	}

}
