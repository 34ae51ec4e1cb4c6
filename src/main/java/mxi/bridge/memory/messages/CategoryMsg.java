package mxi.bridge.memory.messages;

/**
 * This class holds the information about a category.
 * 
 * 
 */
public class CategoryMsg {
	private long inmemoryId;
	private long dbId;
	private String catId;
	private String name;

	/**
	 * Returns the category Id, which is different from the dbId.
	 * 
	 * @return Category id
	 */
	public String getCatId() {
		return catId;
	}

	/**
	 * Returns the unique id in database.
	 * 
	 * @return Unique id in database
	 */
	public long getDbId() {
		return dbId;
	}

	/**
	 * Returns the unique id in memory.
	 * 
	 * @return Unique id in memory
	 */
	public long getInmemoryId() {
		return inmemoryId;
	}

	/**
	 * Returns the name of the category
	 * 
	 * @return The name of the category
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the CatId, which is different from the dbId.
	 * 
	 * @param catId
	 */
	public void setCatId(final String catId) {
		this.catId = catId;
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
	 * Sets the unique id in memory.
	 * 
	 * @param inmemoryId
	 */
	public void setInmemoryId(final long inmemoryId) {
		this.inmemoryId = inmemoryId;
	}

	/**
	 * Sets the name of the category
	 * 
	 * @param name
	 */
	public void setName(final String name) {
		this.name = name;
	}

}
