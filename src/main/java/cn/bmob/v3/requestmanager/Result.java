/*
 * Read-only code and message of one server answer.
 */
package cn.bmob.v3.requestmanager;

public class Result {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
