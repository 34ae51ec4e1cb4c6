package com.fenrilix.mxi.ws.router;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A {@code Response} is sent to a system when it has been asked to process
 * something.
 */
@XmlRootElement (name = "response", namespace = "http://ws.mxi.fenrilix.com/")
@XmlType(name = "Response", namespace = "http://ws.mxi.fenrilix.com/")
public class Response extends Record {

    private static final long serialVersionUID = -1L;

    /**
     * Creates a new instance of the {@code Response} class
     */
    public Response() {
    }
    /**
     * Copy instance of Response
     */
    public Response(Response src) {
        super(src);
    }
}
