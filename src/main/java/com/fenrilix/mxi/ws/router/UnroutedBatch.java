package com.fenrilix.mxi.ws.router;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A {@code UnroutedBatch} is a {@code Batch} used to store multiple {@code Instruction}s.
 */
@XmlRootElement (name = "unroutedBatch", namespace = "http://ws.mxi.fenrilix.com/")
@XmlType(name = "UnroutedBatch", namespace = "http://ws.mxi.fenrilix.com/")
public class UnroutedBatch extends Batch {

	private static final long serialVersionUID = -1L;

	/**
     * Creates a new instance of the {@code UnroutedBatch} class
     */
    public UnroutedBatch() {
    }
    
    /**
     * Copy instance of UnroutedBatch
     */
    public UnroutedBatch(UnroutedBatch src) {
    	super(src);
    }

    /**
     * Sets an instruction into the payload of this batch.
     * @param instruction the instruction appended under the next numeric key
     */
    public void addInstruction(Instruction instruction) {
        Payload payload = getPayload();
        String name = Integer.toString(payload.size() + 1);
        payload.put(name, instruction);
    }

    @Override
	public boolean equals(Object other) {
		if(!(other instanceof UnroutedBatch)) return false;
		if (this == other) return true;
		return super.equals(other);
	}
    
}
