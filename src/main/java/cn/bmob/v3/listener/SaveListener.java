/*
 * Receives notice that a save or login succeeded, or its failure code and message.
 */
package cn.bmob.v3.listener;

public abstract class SaveListener extends AbsBaseListener {
    public abstract void onSuccess();

    public abstract void onFailure(int code, String msg);
}
