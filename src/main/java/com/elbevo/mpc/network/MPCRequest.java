/*
 * Gson-mapped wrapper that exposes the JSON "data" object as a string-keyed map.
 */
package com.elbevo.mpc.network;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class MPCRequest {
    @SerializedName("data")
    Map<String, Object> data;

    public Map<String, Object> getData() {
        return  data;
    }

}
