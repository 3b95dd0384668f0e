package com.jaltafen.ble.voice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the speech service's JSON result: the first candidate of each word, joined.
 */
public class ResultParser {

    public static String parse(String json) {
        StringBuilder words = new StringBuilder();
        try {
            JSONArray ws = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < ws.length(); i++) {
                words.append(ws.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return words.toString();
    }
}
