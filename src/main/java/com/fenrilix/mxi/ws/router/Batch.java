package com.fenrilix.mxi.ws.router;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A simple container that joins many records of the same type together.
 */
@XmlRootElement(name = "batch", namespace = "http://ws.mxi.fenrilix.com/")
@XmlType(name = "Batch", namespace = "http://ws.mxi.fenrilix.com/")
public abstract class Batch extends Record {

	/**
	 * Creates a new instance of the {@code Batch} class
	 */
	protected Batch() {
	}
	/**
	 * Copy instance of Batch
	 */
	protected Batch(Batch src) {
		super(src);
	}

	/**
	 * Get all Records stored inside batch.
	 * @return Record array of all values stored inside batch
	 */
	public Record[] getRecords() {
		return getRecords(Record.class);
	}
	
	/**
	 * Get all Records of class type T stored inside batch.
	 * @param clazz Class type
	 * @return array of specified class type
	 */
	@SuppressWarnings("unchecked")
	public <T extends Record> T[] getRecords(Class clazz) {
		List<T> records = new ArrayList<T>();
		final Payload payload = getPayload();
		final int payloadSize = payload.size();
		for(Map.Entry<String, Value> entry : payload.entrySet()) {
			if(clazz.isInstance(entry.getValue())) {
				//only add records that correspond to our desired class
				
				final String key = entry.getKey();
				T record = (T) entry.getValue();
				
				try {
					//Arrays (are fun!). When the list provided by the service is building the array (of records), we effectively
					//want to place that record at the same index in our array that the key value describes.
					//= absolute positions, keys start from 1, and are expected to be consecutive.
					final int index = Integer.parseInt(key) - 1;
					if(index < 0 || index >= payloadSize) {
						mLogger.error("unexpected key value for record='" + key + "'");
					} else if(records.size() == index) {
						records.add(record); //normal key ordering -> just append the record to the list
					} else if(index < records.size()) { //again simple -> duplicate key error
						if(null != records.set(index, record)) { //always replace the value at that current key.
							mLogger.error("unexpected duplicate key='" + key + "'");
						}
					} else { //value bigger than size -> pad the gap before appending
						while(index > records.size()) {
							records.add(null); //pad list
						}
						records.add(record); //must be one bigger than current size...
					}
				} catch(final NumberFormatException ex) {
					mLogger.error("unexpected key value for record='" + key + "'");
				}
			} else {
				mLogger.warn("unexpected mixture of class types in batch class encountered=" + entry.getValue().getClass().getCanonicalName());
			}
		}
		final T[] array = (T[])Array.newInstance(clazz, records.size());
		return records.toArray(array);
	}
	
	
	@Override
	public boolean equals(Object other) {
		if(!(other instanceof Batch)) return false;
		if (this == other) return true;
		return super.equals(other);
	}

}
