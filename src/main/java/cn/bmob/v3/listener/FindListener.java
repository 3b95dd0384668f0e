package cn.bmob.v3.listener;

import java.util.List;

/**
 * The rows a query found. The row class is read from the subclass's type argument.
 */
public abstract class FindListener<T> extends AbsBaseListener {
    public abstract void onSuccess(List<T> list);

    public abstract void onError(int code, String msg);
}
