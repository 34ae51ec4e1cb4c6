/*
 * Immutable node id and integer type; the constructor parses the type text and throws
 * NumberFormatException on null or non-numeric input.
 */
package mxi.bridge.memory.messages;

public class NodeMsg {
	private long id;
	private int type;
	public NodeMsg(long id,String type){
		this.id = id;
		this.type=Integer.valueOf(type);
	}
	public long getId() {
		return id;
	}
	public int getType(){
		return type;
	}

}
