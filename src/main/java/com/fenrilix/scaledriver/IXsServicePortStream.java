package com.fenrilix.scaledriver;

/*
 * This interface defines additional methods implemented by the Stream object used by the service port driver
 * in order to support encrypted commands sent over the XS series service port.
 */
public interface IXsServicePortStream {
    char messageStartChar = '\002';
    char messageEndChar = '\003';

    void enableCrypt();
    void disableCrypt();
    void resetCrypt();

}
