// Stand-in for the cloud speech recognizer (com.iflytek.cloud.SpeechRecognizer), which is not
// served here. There is no microphone: what the user says is the system property speech.text.
// Listening hands it to onResult in the service's JSON result form (a "ws" list of words, each with
// its "cw" candidates), or reports through onError that nothing was said. Recognizers need the app
// id given to SpeechUtility.createUtility; a destroyed one no longer listens.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
    private static final int ERROR_NO_APPID = 10111;
    private static final int ERROR_NO_SPEECH = 10118;
    private static final int ERROR_DESTROYED = 20999;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private RecognizerListener listener;
    private boolean destroyed;

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechUtility utility = SpeechUtility.getUtility();
        final int code = utility != null && utility.params.matches("appid=\\S+") ? 0 : ERROR_NO_APPID;
        final SpeechRecognizer recognizer = new SpeechRecognizer();
        recognizer.handler.post(() -> initListener.onInit(code));
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener recognizerListener) {
        if (destroyed) {
            return ERROR_DESTROYED;
        }
        listener = recognizerListener;
        final String text = System.getProperty("speech.text", "");
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            listener.onBeginOfSpeech();
            if (TextUtils.isEmpty(text)) {
                listener.onError(new SpeechError(ERROR_NO_SPEECH, "You did not speak. (" + parameters.get("language") + ")"));
            } else {
                listener.onEndOfSpeech();
                listener.onResult(new RecognizerResult(toJson(text)), true);
            }
            listener = null;
        });
        return 0;
    }

    public void stopListening() {
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        listener = null;
        destroyed = true;
        return true;
    }

    /** One "ws" entry a word, the spaces after it kept, as the service splits a sentence. */
    private static String toJson(String text) {
        try {
            JSONArray words = new JSONArray();
            Matcher matcher = Pattern.compile("\\S+\\s*").matcher(text);
            while (matcher.find()) {
                JSONObject candidate = new JSONObject().put("w", matcher.group()).put("sc", 0);
                words.put(new JSONObject().put("bg", 0).put("cw", new JSONArray().put(candidate)));
            }
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0).put("ws", words).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
