package com.fenrilix.mxi.ws.router;

import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Used by client systems to track {@code Records}.
 * {@code Metadata} are set by the initial system and can be
 * used to perform routings.
 */
@XmlType(name = "Metadata",namespace = "http://ws.mxi.fenrilix.com/")
@XmlRootElement(name = "metadata", namespace = "http://ws.mxi.fenrilix.com/")
public class Metadata extends ValueMap {
	
    public Metadata() {
    }

    /**
     * Constructs an empty {@code Metadata} with the specified initial capacity.
     * @param       initialCapacity   the initial capacity of the {@code Metadata}.
     */
    public Metadata(int initialCapacity) {
    	super(initialCapacity);
    }

    /**
     * Constructs a new {@code Metadata} with the same mappings as the
     * specified {@code Metadata}.
     * @param   m the specified map.
     */
    public Metadata(Map <? extends java.lang.String,? extends Value> m) {
    	super(m);
    }
    
    @Override
    public boolean equals(Object other) {
    	if(!(other instanceof Metadata)) return false;
    	if (this == other) return true;
    	return super.equals(other);
    }
    
}
