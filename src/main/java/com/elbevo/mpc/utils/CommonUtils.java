/*
 * Jackson helpers that convert between JSON text, maps and typed objects through one shared
 * ObjectMapper. The mapper skips JSON keys with no matching property instead of failing, so extra
 * server fields are ignored, while malformed JSON still throws IOException.
 */
package com.elbevo.mpc.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

public class CommonUtils {
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static Map<String, Object> JsonToMap(String json) throws IOException {
        return mapper.readValue(json, new TypeReference<Map<String, Object>>() {});
    }

    public static String ObjectToJson(Object object) throws IOException {
        return mapper.writeValueAsString(object);
    }

    public static <T> T JsonToObject(Class<T> type, String json) throws IOException {
        return mapper.readValue(json, type);
    }
}
