package cn.bmob.v3.requestmanager;

import com.google.gson.JsonElement;

/**
 * A server answer: its result (code and message) and its data.
 */
public class ApiResult {
    private Result result;
    private JsonElement data;

    public Result getResult() {
        return result;
    }

    public JsonElement getData() {
        return data;
    }
}
