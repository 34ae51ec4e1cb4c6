package com.fenrilix.mxi.ws.router;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An {@code Instruction} is to be processed by processes implemented in invoke/receive pairs.
*/
@XmlRootElement (name = "instruction", namespace = "http://ws.mxi.fenrilix.com/")
@XmlType(name = "Instruction", namespace = "http://ws.mxi.fenrilix.com/")
public class Instruction extends Record {

    private static final long serialVersionUID = -1L;

    /**
     * Creates a new instance of the {@code Instruction} class
     */
    public Instruction() {
    }
    /**
     * Copy instance of Instruction
     */
    public Instruction(Instruction src) {
    	super(src);
    }

}
