package com.fenrilix.mxi.ws.router;

/**
 * Interface exposing all the methods of a {@code Record}.
 * It allows to write methods taking {@code Record} objects or {@code Response} object (or any other subclasses) in
 * arguments.
 */
public interface IRecord {

    public Metadata getMetadata();
    public void setMetadata(Metadata value);

    /**
     * Record decodes a pending binary payload on the first call of this getter.
     */
    public Payload getPayload();
    public void setPayload(Payload payload);

}
