package cn.bmob.push;

/**
 * The push service's broadcast: its action and the extra that carries the message.
 */
public class PushConstants {
    public static final String ACTION_MESSAGE = "cn.bmob.push.action.MESSAGE";
    public static final String EXTRA_PUSH_MESSAGE_STRING = "msg";
}
