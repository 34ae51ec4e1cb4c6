package com.fenrilix.mxi.ws.router;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A {@code RoutedBatch} is a {@code Batch} used to store multiple {@code Record}s.
 */
@XmlRootElement (name = "routedBatch", namespace = "http://ws.mxi.fenrilix.com/")
@XmlType(name = "RoutedBatch", namespace = "http://ws.mxi.fenrilix.com/")
public class RoutedBatch extends Batch
{

    private static final long serialVersionUID = -1L;

    /**
     * Creates a new instance of the {@code RoutedBatch} class
     */
    public RoutedBatch() {
    }
    /**
     * Copy instance of RoutedBatch
     */
    public RoutedBatch(RoutedBatch src) {
    	super(src);
    }
    
    @Override
	public boolean equals(Object other) {
		if(!(other instanceof RoutedBatch)) return false;
		if (this == other) return true;
		return super.equals(other);
	}
    
}
