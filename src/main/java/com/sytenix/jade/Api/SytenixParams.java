/*
 * Collects request parameters in the order they are added and serializes them to JSON with Gson.
 */
package com.sytenix.jade.Api;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/** Request parameters, sent as one flat JSON object of strings. */
public class SytenixParams {
    /**
     * LinkedHashMap keeps the order of the put calls in the JSON. A repeated key keeps its first
     * position but takes the last value.
     */
    private final Map<String, String> map = new LinkedHashMap<>();

    public void put(String key, String value) {
        map.put(key, value);
    }

    public void putAll(Map<String, String> values) {
        map.putAll(values);
    }

    /**
     * Returns the live map, not a copy, so changes made through it show up in later toJson output.
     */
    public Map<String, String> toMap() {
        return map;
    }

    public String toJson() {
        return new Gson().toJson(map);
    }
}
