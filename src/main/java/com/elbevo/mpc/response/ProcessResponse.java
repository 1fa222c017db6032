/*
 * Reads an MPCProcess from "data"; it stays null when the key is absent.
 */
package com.elbevo.mpc.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.elbevo.mpc.model.MPCProcess;

public class ProcessResponse extends CommonResponse {

    @JsonProperty("data")
    MPCProcess data = null;

    public MPCProcess getMPCProcess()
    {
        return data;
    }

}
