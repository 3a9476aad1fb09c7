package com.jaltevia.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

public class JsonUtil {

    /**
     * Removes the characters that would break a JSON text (quotes, braces, brackets, back
     * slashes), for messages put inside one.
     */
    public static String deleteJsonFuhao(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[\"{}\\[\\]\\\\]", "");
    }

    /**
     * Sorts the keys of every object in the tree, in place.
     */
    public static void sort(JsonElement element) {
        if (element == null) {
            return;
        }
        if (element.isJsonArray()) {
            for (JsonElement item : (JsonArray) element) {
                sort(item);
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            TreeMap<String, JsonElement> sorted = new TreeMap<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                sorted.put(entry.getKey(), entry.getValue());
            }
            for (String key : sorted.keySet()) {
                object.remove(key);
            }
            for (Map.Entry<String, JsonElement> entry : sorted.entrySet()) {
                sort(entry.getValue());
                object.add(entry.getKey(), entry.getValue());
            }
        }
    }
}
