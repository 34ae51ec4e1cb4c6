/*
 * Stand-in for the maker's addition to commons-net (not served by any registry):
 * an error reply of a TFTP server.
 */
package org.apache.commons.net.tftp;

import java.io.IOException;

@SuppressWarnings("serial")
public class TFTPException extends IOException {

    public TFTPException(String message) {
        super(message);
    }
}
