package cn.bmob.v3.requestmanager;

import cn.bmob.v3.listener.XListener;

/**
 * A request waiting for the SDK's init, with its listener.
 */
public class PendingRequest {
    private final RequestSpec spec;
    private final XListener listener;

    public PendingRequest(RequestSpec spec, XListener listener) {
        this.spec = spec;
        this.listener = listener;
    }

    public RequestSpec getSpec() {
        return spec;
    }

    public XListener getListener() {
        return listener;
    }
}
