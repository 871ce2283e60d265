/*
 * Mutable pair of a connection step code and a state message.
 */
package com.meltenor.vpn.models;

public class VpnConnectionStep {

    /**
     * Step codes in order: resolving host names, authenticating, connected. The constructor does
     * not check that a step is in this range.
     */
    public interface ConnectionSteps {
        int RESOLVING_HOST_NAMES = 0;
        int AUTHENTICATING = 1;
        int CONNECTED = 2;
    }

    int step;
    String stateMessage;

    public VpnConnectionStep(int step, String stateMessage) {
        this.step = step;
        this.stateMessage = stateMessage;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getStateMessage() {
        return stateMessage;
    }

    public void setStateMessage(String stateMessage) {
        this.stateMessage = stateMessage;
    }
}
