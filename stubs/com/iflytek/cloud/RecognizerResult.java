// Stand-in for the speech SDK's result (com.iflytek.cloud.RecognizerResult): the service's JSON.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
