/*
 * Immutable event carrying a single boolean: the new premium state.
 */
package com.telreno;

public class PremiumChangedEvent {

    public final boolean newState;

    public PremiumChangedEvent(boolean newState){
        this.newState = newState;
    }
}
