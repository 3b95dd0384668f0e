package cn.bmob.v3.datatype;

import java.util.List;

/**
 * The rows of an SQL query and the count the server gave.
 */
public class BmobQueryResult<T> {
    private final List<T> results;
    private final int count;

    public BmobQueryResult(List<T> results, int count) {
        this.results = results;
        this.count = count;
    }
}
