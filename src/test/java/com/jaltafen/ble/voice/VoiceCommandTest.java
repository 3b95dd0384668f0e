/*
 * Drives the voice button of a connected OfflineUserActivity with the stub speech recognizer,
 * where the system property speech.text is what the user says. Command frames are checked through
 * the RxBle log lines that the stub connection writes for each frame, and other outcomes through
 * toasts. The recognizer is also tested alone for listening again after stop. tearDown clears the
 * property and sets the US locale back, so one test's words or language do not leak into the next.
 */
package com.jaltafen.ble.voice;

import static com.jaltafen.ble.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.jaltafen.ble.R;
import com.jaltafen.ble.Rx;
import com.jaltafen.ble.Screens;
import com.jaltafen.ble.activity.OfflineUserActivity;
import com.jaltafen.ble.activity.OfflineUserActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VoiceCommandTest {
    /**
     * These are the open and close frames as the stub purifier recognises them: 0x55, 26 equal
     * bytes, then their sum, 26 × 1 = 0x1A and 26 × 2 = 52 = 0x34.
     */
    private static final String OPEN = "55" + "01".repeat(26) + "1A";
    private static final String CLOSE = "55" + "02".repeat(26) + "34";

    @Before
    public void setUp() {
        Screens.blePhone();
    }

    @After
    public void tearDown() {
        System.clearProperty("speech.text");
        Locale.setDefault(Locale.US);
    }

    private static boolean written(String frame) {
        return ShadowLog.getLogsForTag("RxBle").stream().anyMatch(log -> log.msg.equals("Write " + frame));
    }

    /** Says the words to the voice button of a connected user screen. */
    private static OfflineUserActivity say(String words) throws Exception {
        OfflineUserActivity activity = OfflineUserActivityTest.connected(OfflineUserActivity.class);
        // The stub recognizer reads speech.text when listening starts, so the property has to be
        // set before the click.
        System.setProperty("speech.text", words);
        click(activity.findViewById(R.id.iv_voice));
        return activity;
    }

    @Test
    public void openAndCloseSendTheirFrames() throws Exception {
        OfflineUserActivity activity = say("Open the water");
        Rx.idleUntil(() -> written(OPEN));
        Rx.settle(300);
        System.setProperty("speech.text", "stop the water please");
        click(activity.findViewById(R.id.iv_voice));
        Rx.idleUntil(() -> written(CLOSE));
    }

    @Test
    public void mandarinFollowsTheLocale() throws Exception {
        Locale.setDefault(Locale.CHINA);
        OfflineUserActivity activity = say("关闭");
        Rx.idleUntil(() -> written(CLOSE));
        Rx.settle(300);
        // With no text the stub reports no speech and puts its language parameter in the message,
        // so zh_cn in the toast shows that the language followed the Chinese locale.
        System.clearProperty("speech.text");
        click(activity.findViewById(R.id.iv_voice));
        Rx.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("zh_cn"));
    }

    @Test
    public void listensAgainAfterStop() throws Throwable {
        VoiceRecognizer recognizer = VoiceRecognizer.create(RuntimeEnvironment.getApplication());
        System.setProperty("speech.text", "open");
        assertEquals("open", Rx.first(recognizer.listen(true)));
        assertEquals(true, Rx.first(recognizer.stop()));
        assertEquals("open", Rx.first(recognizer.listen(true)));
    }

    @Test
    public void otherWordsSilenceAndDenialAreToasted() throws Exception {
        OfflineUserActivity activity = say("what a nice day");
        String unknown = activity.getString(R.string.toast_unknown_ifly_words);
        Rx.idleUntil(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));

        System.clearProperty("speech.text");
        click(activity.findViewById(R.id.iv_voice));
        Rx.idleUntil(() -> "You did not speak. (en_us)".equals(ShadowToast.getTextOfLatestToast()));

        // The permission toast is checked right after the click, with no waiting, so the denial
        // must be shown before the click returns.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        click(activity.findViewById(R.id.iv_voice));
        assertEquals(activity.getString(R.string.message_error_permission_denied_for_ify), ShadowToast.getTextOfLatestToast());
    }
}
