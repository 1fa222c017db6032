/*
 * Collects key/value pairs in a map and turns them into a JSON string with Jackson, either the
 * whole map or only the value stored under one key. Because add returns the same object, calls can
 * be chained before build.
 */
package com.elbevo.mpc.network;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elbevo.cryptowallet.logging.Log;
import com.elbevo.cryptowallet.logging.LogFactory;
import com.elbevo.mpc.exceptions.JsonProcessingException;

import java.util.HashMap;
import java.util.Map;

public class MPCRequestParam {
    private static Log log = LogFactory.getLog(MPCRequestParam.class);
    /**
     * HashMap keeps no insertion order, so the fields in the JSON from build may not follow the
     * order of the add calls.
     */
    private Map<String,Object> map = new HashMap<String, Object>();


    public Map<String, Object> getMap() {
        return map;
    }

    /**
     * Adding a key that is already present replaces its earlier value.
     */
    public MPCRequestParam add(String k, Object v){
        this.map.put(k,v);
        return this;
    }


    public String build() throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper();
        String requestBody = null;
        try {
            requestBody = mapper.writeValueAsString(map);
        } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
            // Jackson's checked exception is wrapped in the package's own JsonProcessingException.
            throw new JsonProcessingException(e);
        }
        log.trace(String.format("[MPCBuilder.build()] %s",requestBody));
        return requestBody;
    }

    public String build(String k) throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper();
        String requestBody = null;
        try {
            // A key that is not in the map gives null here, and Jackson writes that as the text
            // null.
            requestBody = mapper.writeValueAsString(map.get(k));
        } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
            throw new JsonProcessingException(e);
        }
        log.trace(String.format("[MPCRequestParam.build()] %s",requestBody));
        return requestBody;
    }
}
