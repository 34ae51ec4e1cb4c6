package com.fenrilix.scaledriver;

/**
 * The steps a driver command goes through, from the first send to the completed response.
 */
public enum COMMAND_STEP {
    intial, sendTransformation, sendPacking, waitingToSend, sending,
    waitingToReceive, receiving, receiveUnpacking, receiveTranformation, complete;

    /**
     * @return true while the command still has to be sent to the scale.
     */
    public boolean needsToSend() {
        return ordinal() <= sending.ordinal();
    }

    /**
     * @return true once the command was sent and its response is still to be read.
     */
    public boolean needsToRecieve() {
        return waitingToReceive == this || receiving == this;
    }
}
