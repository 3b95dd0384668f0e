package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * The SDK's own callback between its steps: a value, or the exception that ended the step.
 */
public abstract class InternalListener<T> {
    public abstract void done(T value, BmobException e);

    public final void internalDone(T value, BmobException e) {
        done(value, e);
    }

    public final void internalDone(BmobException e) {
        done(null, e);
    }
}
