/*
 * Converts a Date to and from a JSON string using the pattern given at construction, for
 * registration as a Gson type adapter. A new SimpleDateFormat is built on every call, so no
 * formatter state is shared between threads. Text that does not match the pattern surfaces as a
 * JsonParseException wrapping the ParseException.
 */
package com.elbevo.mpc.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 지정한 패턴으로 Date 를 읽고 쓰는 Gson 어댑터
 */
public class GsonDateFormatAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
    private final String pattern;

    public GsonDateFormatAdapter(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(new SimpleDateFormat(pattern).format(date));
    }

    @Override
    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        try {
            // parse(String) reads from the start of the text and may leave trailing characters
            // unread; only a start that fails to match raises ParseException.
            return new SimpleDateFormat(pattern).parse(json.getAsString());
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
