package cn.bmob.v3.listener;

/**
 * Every SDK listener hears when its call starts and when it has finished.
 */
public abstract class AbsBaseListener {
    public void onStart() {
    }

    public void onFinish() {
    }
}
