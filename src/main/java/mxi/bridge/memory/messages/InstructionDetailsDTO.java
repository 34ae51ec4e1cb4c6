/*
 * Serializable holder for one instruction's ids, line, size and status, plus a growing list of
 * scale response summaries. Values go in and come out through plain setters and getters, with no
 * checks or derived values.
 */
package mxi.bridge.memory.messages;

import java.io.Serializable;
import java.util.ArrayList;

public class InstructionDetailsDTO implements Serializable {
	private static final long serialVersionUID = 5003076792635583832L;
	private long id;
	private long scaleBatchId;
	private String tableid;
    private String  actionid;
	private long line;
	private int rsize;
	
	public int getRsize() {
		return rsize;
	}
	public void setRsize(int rsize) {
		this.rsize = rsize;
	}
	/**
	 * Package-private list created with each instance and never replaced. addScaleResponseList
	 * appends in call order, and getscaleresponselist returns this same list, so changes made
	 * through the returned list show up in the object.
	 */
	ArrayList<ScaleResponseSummaryDTO> scaleresponselist=new ArrayList<ScaleResponseSummaryDTO>();
	
	public void addScaleResponseList(ScaleResponseSummaryDTO record){
		scaleresponselist.add(record);
	}
	
	public ArrayList<ScaleResponseSummaryDTO> getscaleresponselist() {
		return scaleresponselist;
	}
	private int status;
	
	public String getActionid() {
		return actionid;
	}
	public long getId() {
		return id;
	}
	public long getLine() {
		return line;
	}
	public String getTableid() {
		return tableid;
	}
	public void setActionid(String actionid) {
		this.actionid = actionid;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setLine(long line) {
		this.line = line;
	}
	public void setTableid(String tableid) {
		this.tableid = tableid;
	}
	public int getStatus() {
		return status;
	}
	public long getScaleBatchId() {
		return scaleBatchId;
	}
	public void setScaleBatchId(long scaleBatchId) {
		this.scaleBatchId = scaleBatchId;
	}
	public void setStatus(int status) {
		this.status = status;
				
	}
}
