package com.telreno.dto;

/**
 * Input of GetNetworksTask: the networks API URL.
 */
public class NetworksRequestDTO {
    private String api;

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }
}
