/*
 * Assembles an MPC request as a map of top-level parameters plus a nested data map, then
 * serializes it to JSON with Jackson. Builder methods return this so calls can be chained. build
 * serializes either the whole map or one entry, and logs only the length.
 */
package com.elbevo.mpc;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elbevo.cryptowallet.logging.Log;
import com.elbevo.cryptowallet.logging.LogFactory;
import com.elbevo.cryptowallet.utils.PcwfUtils;
import com.elbevo.mpc.exceptions.JsonProcessingException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MPCBuilder {
    private static Log log = LogFactory.getLog(MPCBuilder.class);

    /**
     * Top-level entries; once created, the "data" entry points to the same map as the data field.
     */
    private Map<String, Object> map = new HashMap<String, Object>();
    private Map<String, Object> data = null;

    public MPCBuilder(String name) {
        this.map.put("name", name);
    }
    /**
     * Wraps the caller's map without copying it, so later additions change that map as well; an
     * existing data entry must be a string-keyed map.
     */
    public MPCBuilder(Map<String, Object> _map) {
        this.map = _map;
        if(null != this.map.get("data")) {
            this.data = (Map<String, Object>) this.map.get("data");
        }
    }

    /**
     * map starts empty, with no name entry.
     */
    public MPCBuilder() {
        ;
    }

    /**
     * The whole string must be "0x" followed by hex digits; "0x1F" and even bare "0x" match, while
     * "1F" and "0xZZ" do not.
     */
    public static boolean isHex(String str) {
        return str.matches("0x[0-9a-fA-F]*");
    }
    public MPCBuilder addParam(String key, String value) {
        this.map.put(key, value);
        return this;
    }

    /**
     * The nested data map is made on first use, so a builder given no data produces JSON without a
     * data key.
     */
    public MPCBuilder addData(String key, Object value) {
        if(null == this.data) {
            this.data = new HashMap<String, Object>();
            this.map.put("data", this.data);
        }
        this.data.put(key, value);
        return this;
    }

    public MPCBuilder addDataFromMap(String key, Map<Integer, Object> map) {
        List<Object> listObject = findObject(key, map);
        addData(key, listObject);
        return this;
    }

    /**
     * Looks up integer keys 0 to size-1 in order: with keys {0,1,3} it visits 0, 1 and 2, so key 3
     * is never read. Each member found adds its value at data.<key>.
     */
    public List<Object> findObject(String key, Map<Integer, Object> map) {
        List<Object> listObject = new ArrayList<Object>();
        for (int idx = 0; idx < map.size(); idx++) {
            Map<String, Object> memberData = (Map<String, Object>) map.get(idx);
            if (null != memberData) {
                listObject.add(PcwfUtils.MapValue("data." + key, memberData));
            }
        }
        return listObject;
    }

    /**
     * Each key becomes a list under data; a repeated key replaces the earlier list.
     */
    public void addParmsFromMap(String[] keyList, Map<Integer, Object> map) {
        for (String key : keyList) {
            List<Object> listObject = findObject(key, map);
            addData(key, listObject);
        }
    }

    public String build() throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper();
        String jsonString = null;
        try {
            // Jackson's checked exception is wrapped in this package's own
            // JsonProcessingException.
            jsonString = mapper.writeValueAsString(this.map);
        } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
            throw new JsonProcessingException(e);
        }

        // the JSON may carry key shares, so only its size is logged
        log.trace(String.format("[MPCBuilder.build()] %d chars", jsonString.length()));
        return jsonString;
    }
    public String build(String key) throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper();
        String jsonString = null;

        try {
            // Serializes one top-level entry only; an absent key gives the text null.
            jsonString = mapper.writeValueAsString(this.map.get(key));
        } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
            throw new JsonProcessingException(e);
        }

        log.trace(String.format("[MPCBuilder.build()] %d chars", jsonString.length()));
        return jsonString;
    }
}
