/*
 * Extends ErrorsBaseDTO with a node type, an in-memory id, and a map from a long key to a list of
 * long values.
 */
package mxi.bridge.memory.messages;

import java.util.ArrayList;
import java.util.HashMap;

public class ScaleErrorsDTO extends ErrorsBaseDTO {
	
	private static final long serialVersionUID = -6695296703596981738L;
	private int nodetype;
	private int inmemoryid;
	/**
	 * addErrorMap replaces any list already stored under the same key rather than merging.
	 * setErrorMap swaps the whole map, and getErrorMap returns the live map.
	 */
	private HashMap<Long, ArrayList<Long>> errorMap = new HashMap<Long, ArrayList<Long>>();
	public int getInmemoryid() {
		return inmemoryid;
	}
	public void setInmemoryid(int inmemoryid) {
		this.inmemoryid = inmemoryid;
	}
	public int getNodetype() {
		return nodetype;
	}
	public void setNodetype(int nodetype) {
		this.nodetype = nodetype;
	}
	public HashMap<Long, ArrayList<Long>> getErrorMap() {
		return errorMap;
	}
	public void setErrorMap(HashMap<Long, ArrayList<Long>> errorMap) {
		this.errorMap = errorMap;
	}
	public void addErrorMap(long key, ArrayList<Long> values) {
		this.errorMap.put(key, values);
	}
	
	

}
