package cn.bmob.v3.datatype.upload;

/**
 * The upload service's answer: on success a JSON object with the stored file's "path".
 */
public interface CompleteCallback {
    void onComplete(boolean isSuccess, String result);
}
