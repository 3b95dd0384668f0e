/*
 * Wraps the iFlytek speech recognizer in RxJava observables. On first subscription, listen creates
 * the recognizer through initRecognizer, which caches it behind the initialized flag. It then
 * configures the recognizer and emits each recognition result as a String until the last one. stop
 * cancels and destroys the recognizer and clears the flag, so the next listen creates a new one.
 * initUtility is static and passes the app id to SpeechUtility without needing an instance.
 */
package com.jaltafen.ble.voice;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func1;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

public class VoiceRecognizer {

    private SpeechRecognizer recognizer;

    private Context context;

    /**
     * True only between a successful onInit and the next stop; it lets listen reuse the recognizer
     * instead of creating one per call.
     */
    private boolean initialized;

    private VoiceRecognizer(Context context) {
        this.context = context;
    }

    public static VoiceRecognizer create(Context context) {
        return new VoiceRecognizer(context);
    }

    public static void initUtility(Context context, String appid) {
        // The SDK takes its settings as a "key=value" string; only appid is given here.
        SpeechUtility.createUtility(context, "appid=" + appid);
    }

    private Observable<Boolean> initRecognizer() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                subscriber.onStart();
                // Reuse path: emits true synchronously and completes without calling the SDK.
                if (initialized) {
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                    return;
                }

                recognizer = SpeechRecognizer.createRecognizer(context, new InitListener() {
                    @Override
                    public void onInit(int code) {
                        // Init code 0 means success. Any other code becomes a RecognizerException,
                        // so listen fails before listening starts.
                        if (code == 0) {
                            initialized = true;
                            subscriber.onNext(true);
                        } else {
                            subscriber.onError(new RecognizerException(code, "createRecognizer failed."));
                        }
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * Runs before every listen, so each call's english flag takes effect. English clears the
     * accent and Chinese sets mandarin.
     */
    private void configure(boolean english) {
        recognizer.setParameter("params", null);
        recognizer.setParameter("engine_type", "cloud");
        recognizer.setParameter("result_type", "json");

        if (english) {
            recognizer.setParameter("language", "en_us");
            recognizer.setParameter("accent", null);
        } else {
            recognizer.setParameter("language", "zh_cn");
            recognizer.setParameter("accent", "mandarin");
        }

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        recognizer.setParameter("vad_bos", "5000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        recognizer.setParameter("vad_eos", "1200");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        recognizer.setParameter("asr_ptt", "0");
        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        recognizer.setParameter("audio_format","wav");
        recognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/msc/iat.wav");
    }

    public Observable<Boolean> stop() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                subscriber.onStart();
                boolean released;
                // A recognizer never created yields false with nothing to release; otherwise it
                // yields true after cancel and destroy.
                if (recognizer == null) {
                    released = false;
                } else {
                    recognizer.cancel();
                    recognizer.destroy();
                    // Clearing the flag makes the next initRecognizer create a new recognizer
                    // instead of reusing the destroyed one.
                    initialized = false;
                    released = true;
                }
                subscriber.onNext(released);
                subscriber.onCompleted();
            }
        });
    }

    public Observable<String> listen(final boolean english) {
        return initRecognizer()
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean status) {
                        return Observable.create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(final Subscriber<? super String> subscriber) {
                                subscriber.onStart();
                                configure(english);
                                int code = recognizer.startListening(new RecognizerListener() {
                                    @Override
                                    public void onVolumeChanged(int i, byte[] bytes) {
                                    }

                                    @Override
                                    public void onBeginOfSpeech() {
                                    }

                                    @Override
                                    public void onEndOfSpeech() {
                                    }

                                    @Override
                                    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                                        // Every result, partial or final, is emitted as parsed by
                                        // ResultParser; isLast marks the final one and completes
                                        // the stream.
                                        subscriber.onNext(ResultParser.parse(recognizerResult.getResultString()));
                                        if (isLast) {
                                            subscriber.onCompleted();
                                        }
                                    }

                                    @Override
                                    public void onError(SpeechError speechError) {
                                        subscriber.onError(new RecognizerException(speechError.getErrorCode(), speechError.getErrorDescription()));
                                        subscriber.onCompleted();
                                    }

                                    @Override
                                    public void onEvent(int i, int i1, int i2, Bundle bundle) {
                                    }
                                });
                                // A non-zero return code means listening did not start; it is
                                // reported as a RecognizerException carrying that code.
                                if (code != 0) {
                                    subscriber.onError(new RecognizerException(code, "startListening failed."));
                                    subscriber.onCompleted();
                                }
                            }
                        });
                    }
                })
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        recognizer.stopListening();
                    }
                });
    }

    /**
     * Extends Error, so it is unchecked and needs no throws clause; it keeps the SDK error code
     * beside the message.
     */
    public static class RecognizerException extends Error {
        private int errorCode;

        public RecognizerException(int errorCode, String detailMessage) {
            super(detailMessage);
            this.errorCode = errorCode;
        }
    }

}
