package cn.bmob.v3.exception;

/**
 * A failed SDK call: the server's result code (or the SDK's own, 9001 and up) and its message.
 */
public class BmobException extends Exception {
    private final int errorCode;

    public BmobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public BmobException(Throwable cause) {
        super(cause.getMessage(), cause);
        this.errorCode = 9015;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
