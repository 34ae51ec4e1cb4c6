/*
 * Serializable container for a scale response: one name/value metadata map plus two lists of
 * per-record maps, one for record metadata and one for record payloads. The add methods append to
 * whatever collections are current, and the setters replace those collections outright.
 * addResponseRecordPayloadTooBig appends a shared one-entry placeholder map in place of payload
 * data.
 */
package mxi.bridge.memory.messages;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScaleResponseRecordDTO   implements Serializable{
	private static final long serialVersionUID = -2088645618772418976L;
	/**
	 * One static map instance, filled once by the static block, is added by every object that
	 * records the placeholder. Modifying a payload map taken from the list would therefore change
	 * it for all of them.
	 */
	private static final Map<String, String> recordPayloadTooBigMap = new HashMap<String, String>();
	private static final String RECORD_PAYLOAD_TOO_BIG_NAME = "RECORD PAYLOAD";
	private static final String RECORD_PAYLOAD_TOO_BIG_VALUE = "PAYLOAD TOO BIG";
	/**
	 * Public limit of 10000 bytes. Nothing in this class checks it, so callers decide when to
	 * append the placeholder.
	 */
	public static final int RECORD_PAYLOAD_MAX_BYTES_TO_DISPLAY = 10000;
	private Map<String, String> ResponseMeta = new HashMap<String, String>();
	List<Map<String, String>> ResponseRecordMeta = new ArrayList<Map<String, String>>();
	List<Map<String, String>> ResponseRecordPayload = new ArrayList<Map<String, String>>();
	
	
	static {
		recordPayloadTooBigMap.put(RECORD_PAYLOAD_TOO_BIG_NAME, RECORD_PAYLOAD_TOO_BIG_VALUE);
	}
	
	public Map<String, String> getResponseMeta() {
		return ResponseMeta;
	}
	
	public void setResponseMeta(Map<String, String> ResponseMeta) {
		this.ResponseMeta = ResponseMeta;
	}
	
	public void addResponseMetaData(String name , String value) {
		this.ResponseMeta .put(name , value);
	}
	public List<Map<String, String>> getResponseRecordMeta() {
		return ResponseRecordMeta;
	}
	
	public void setResponseRecordMeta(List<Map<String, String>> ResponseRecord) {
		this.ResponseRecordMeta = ResponseRecord;
	}
	
	public void addResponseRecordMeta(Map<String, String> ResponseRecordMeta) {
		this.ResponseRecordMeta.add(ResponseRecordMeta);
	}

	public List<Map<String, String>> getResponseRecordPayload() {
		return ResponseRecordPayload;
	}
	
	public void setResponseRecordPayload(List<Map<String, String>> ResponseRecord) {
		this.ResponseRecordPayload = ResponseRecord;
	}
	
	public void addResponseRecordPayload(Map<String, String> ResponseRecordMeta) {
		this.ResponseRecordPayload.add(ResponseRecordMeta);
	}
	
	public void addResponseRecordPayloadTooBig() {
		this.ResponseRecordPayload.add(recordPayloadTooBigMap);
	}
	
}
