package com.elbevo.cryptowallet.utils;

import java.util.Map;

public class PcwfUtils {
    /**
     * 중첩된 Map 에서 "a.b.c" 경로의 값을 가져온다.
     *
     * @param path 점(.)으로 구분된 키 경로
     * @param map  중첩된 Map
     * @return 경로의 값, 없으면 null
     */
    public static Object MapValue(String path, Map<String, Object> map) {
        // Example: "data.memberidx" on {"data":{"memberidx":"2"}} gives "2". A missing key and a
        // stored null both give null.
        Object value = map;
        for (String key : path.split("\\.")) {
            // Stepping into a non-Map value ends the walk with null, not an exception.
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }
}
