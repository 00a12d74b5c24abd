/*
 * Carries the network list that GetNetworksTask gives to onPostExecute, holding the list as
 * passed.
 */
package com.telreno.dto;

import com.telreno.model.Network;

import java.util.List;

/**
 * Result of GetNetworksTask.
 */
public class NetworksResponseDTO {
    private List<Network> networks;

    /**
     * Stores the reference itself, so later changes to the list show through.
     */
    public NetworksResponseDTO(List<Network> networks) {
        this.networks = networks;
    }

    public List<Network> getNetworks() {
        return networks;
    }
}
