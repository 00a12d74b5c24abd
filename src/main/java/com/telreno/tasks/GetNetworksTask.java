package com.telreno.tasks;

import android.os.AsyncTask;

import com.telreno.dto.NetworksRequestDTO;
import com.telreno.dto.NetworksResponseDTO;
import com.telreno.logic.NetworkLogic;

/**
 * Gets the network list off the main thread (cached for an hour by NetworkLogic). The result is
 * null when it fails; screens override onPostExecute.
 */
public class GetNetworksTask extends AsyncTask<NetworksRequestDTO, Void, NetworksResponseDTO> {

    @Override
    protected NetworksResponseDTO doInBackground(NetworksRequestDTO... params) {
        try {
            return new NetworksResponseDTO(NetworkLogic.getInstance().getNetworks(params[0].getApi(), false));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
