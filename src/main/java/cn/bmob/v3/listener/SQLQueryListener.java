/*
 * Receives an SQL query's result, or the BmobException that ended it, in done.
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.datatype.BmobQueryResult;
import cn.bmob.v3.exception.BmobException;

public abstract class SQLQueryListener<T> extends AbsBaseListener {
    public abstract void done(BmobQueryResult<T> result, BmobException e);
}
