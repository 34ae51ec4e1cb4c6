package com.fenrilix.mxi.ws.router;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Used to store content described in {@code Records}.
 */
@XmlType(name = "Payload",namespace = "http://ws.mxi.fenrilix.com/")
@XmlRootElement(name = "payload", namespace = "http://ws.mxi.fenrilix.com/")
public class Payload extends ValueMap {

    /**
     * JAXB needs a no-arg constructor to unmarshal.
     */
    public Payload() {
    }

    /**
     * Constructs an empty {@code Payload} with the specified initial capacity.
     *
     * @param       initialCapacity   the initial capacity of the {@code Payload}.
     */
    public Payload(int initialCapacity) {
    	super(initialCapacity);
    }

    /**
     * Constructs a new {@code Payload} with the same mappings as the
     * specified {@code Payload}.
     *
     * @param   m the specified map.
     */
    public Payload(Map <? extends java.lang.String,? extends Value> m) {
    	super(m);
    }
   
    /**
     * Serialised forms of this payload cached in memory, by key. 
     */
    private transient Map<String, byte[]> cachedSerialisedForm = null;
    
    /**
     * Returned cached serialised form if it exists.
     * @param hashKey key in which cached serialised form is stored
     * @return the cached serialised form, or null if none is stored
     */
    public synchronized byte[] getCachedSerialisedForm(String hashKey) {
    	// The map is created only on the first store, so until then every lookup misses.
    	if(null == cachedSerialisedForm) {
			return null;
		}		
    	return cachedSerialisedForm.get(hashKey);
    }
    
    /**
     * Creates a map to store encoding (using hashKey) and associates specified value in cached map
     * @param hashKey key in which cached serialised form is stored
     * @param value serialised form to be stored in map
     * @return The previous cachedSerialisedValue stored
     */
    public synchronized byte[] setCachedSerialisedForm(String hashKey, byte[] value) {
    	if(null == cachedSerialisedForm) {
    		cachedSerialisedForm = new HashMap<String, byte[]>();
    	}
    	// Returns the previous value or null. A stored null value reads back the same as a missing
    	// key.
    	return cachedSerialisedForm.put(hashKey, value);
    }
    
    @Override
	public boolean equals(Object other) {
    	// The type check comes first, so null and other map types are never equal, even with
    	// identical mappings. Equal Payloads are then compared by ValueMap.
    	if(!(other instanceof Payload)) return false;
    	if (this == other) return true;
    	return super.equals(other);
	}
    
}
