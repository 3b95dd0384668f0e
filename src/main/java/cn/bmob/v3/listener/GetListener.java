/*
 * Receives one fetched object of type T, or a failure code and message.
 */
package cn.bmob.v3.listener;

public abstract class GetListener<T> extends AbsBaseListener {
    public abstract void onSuccess(T object);

    public abstract void onFailure(int code, String msg);
}
