package com.telreno.dto;

import com.telreno.model.Network;

/**
 * Input of GetStationsTask: the network, and whether the memory cache is skipped.
 */
public class StationsRequestDTO {
    private Network network;
    private boolean forced;

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public boolean isForced() {
        return forced;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }
}
