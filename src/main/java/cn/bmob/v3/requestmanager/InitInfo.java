/*
 * Value object filled once by its constructor. All fields are final, so it never changes after the
 * init answer is built. Each getter returns its field as passed in, with no defaults or checks, so
 * a null host given to the constructor comes back null.
 */
package cn.bmob.v3.requestmanager;

/**
 * What the init call returns: the service hosts, the server's time and the upload settings.
 */
public class InitInfo {
    private final String api;
    private final String file;
    private final String push;
    private final String io;
    private final String other;
    private final long timestamp;
    private final boolean isUp;
    private final int upyunVer;

    public InitInfo(String api, String file, String push, String io, String other, long timestamp, boolean isUp,
            int upyunVer) {
        this.api = api;
        this.file = file;
        this.push = push;
        this.io = io;
        this.other = other;
        this.timestamp = timestamp;
        this.isUp = isUp;
        this.upyunVer = upyunVer;
    }

    public String getApi() {
        return api;
    }

    public String getFile() {
        return file;
    }

    public String getPush() {
        return push;
    }

    public String getIo() {
        return io;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isUp() {
        return isUp;
    }

    public int getUpyunVer() {
        return upyunVer;
    }
}
