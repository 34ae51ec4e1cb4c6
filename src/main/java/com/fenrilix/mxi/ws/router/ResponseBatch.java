package com.fenrilix.mxi.ws.router;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A {@code ResponseBatch} is a {@code Batch} used to store multiple {@code Response}s.
 */
@XmlRootElement (name = "responseBatch", namespace = "http://ws.mxi.fenrilix.com/")
@XmlType(name = "ResponseBatch", namespace = "http://ws.mxi.fenrilix.com/")
public class ResponseBatch extends Batch {

    private static final long serialVersionUID = -1L;

    /**
     * Creates a new instance of the {@code ResponseBatch} class
     */
    public ResponseBatch() {
    }
    
    /**
     * Copy instance of ResponseBatch
     */
    public ResponseBatch(ResponseBatch src) {
    	super(src);
    }
    
	public void addResponse(Response response) {
		Payload payload = getPayload();
		String name = Integer.toString(payload.size() + 1);
		payload.put(name, response);
	}
	
	@Override
	public boolean equals(Object other) {
		if(!(other instanceof ResponseBatch)) return false;
		if (this == other) return true;
		return super.equals(other);
	}

}
