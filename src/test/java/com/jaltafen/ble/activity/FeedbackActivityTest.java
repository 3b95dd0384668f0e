/*
 * Tests the feedback screen as the offline user screen opens it. open connects
 * OfflineUserActivity, clicks feedback, waits for the started intent, checks that the screenshot
 * file it names is not empty and that a loading dialog showed, then builds FeedbackActivity from
 * that intent. The tests cover which empty field is reported first, a full submission that uploads
 * the screenshot and saves a Feedback row with the purifier's readings, and a server failure that
 * is toasted.
 */
package com.jaltafen.ble.activity;

import static com.jaltafen.ble.Screens.click;
import static com.jaltafen.ble.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.jaltafen.ble.Cloud;
import com.jaltafen.ble.R;
import com.jaltafen.ble.Rx;
import com.jaltafen.ble.Screens;
import com.jaltafen.ble.object.Feedback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private String server;

    @Before
    public void setUp() throws Exception {
        Screens.blePhone();
        // The phone is readied before Cloud.start; the returned base URL lets cloud.server be put
        // back after it is changed.
        server = Cloud.start();
    }

    /** The feedback screen as the user screen opens it. */
    private static FeedbackActivity open() throws Exception {
        OfflineUserActivity user = OfflineUserActivityTest.connected(OfflineUserActivity.class);
        click(user.findViewById(R.id.btn_feedback));
        final Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is kept from inside
        // the condition rather than fetched a second time.
        Rx.idleUntil(() -> (intent[0] = shadowOf(user).getNextStartedActivity()) != null);
        assertTrue(new File(intent[0].getStringExtra("key_path")).length() > 0);
        assertEquals(user.getString(R.string.message_loading),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        return Robolectric.buildActivity(FeedbackActivity.class, intent[0]).setup().get();
    }

    @Test
    public void emptyFieldsAreShakenAndToasted() throws Exception {
        FeedbackActivity feedback = open();
        // Nobody logs in during this test, and key_addr arrives empty.
        assertEquals("", feedback.getIntent().getStringExtra("key_addr"));
        int[] fields = {R.id.edittext_content, R.id.edittext_serialNumber, R.id.edittext_contactInfo};
        int[] toasts = {R.string.toast_empty_feedback_content, R.string.toast_empty_feedback_serial_number,
                R.string.toast_empty_feedback_contact_info};
        // Fields are emptied one at a time in form order and refilled afterwards. Each pass
        // therefore has only that field empty, which shows that each field gets its own toast.
        for (int i = 0; i < 3; i++) {
            type(feedback, fields[i], "");
            // performClick is called directly instead of Screens.click so the animation is checked
            // before the looper runs.
            feedback.findViewById(R.id.btn_submit).performClick();
            assertTrue(feedback.findViewById(fields[i]).getAnimation() != null);
            // The toast is checked only after the looper has run.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(feedback.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            type(feedback, fields[i], "filled");
        }
    }

    @Test
    public void fullFormUploadsScreenshotAndSavesReadings() throws Exception {
        LoginActivityTest.logIn(org.robolectric.RuntimeEnvironment.getApplication());
        FeedbackActivity feedback = open();
        type(feedback, R.id.edittext_content, "The water tastes of plastic.");
        type(feedback, R.id.edittext_serialNumber, "JT-0042");
        type(feedback, R.id.edittext_contactInfo, "555-0100");
        ((EditText) feedback.findViewById(R.id.edittext_contactInfo)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        String success = feedback.getString(R.string.toast_feedback_success);
        Rx.idleUntil(() -> success.equals(ShadowToast.getTextOfLatestToast()));
        // After a successful submit, the content field is cleared.
        assertEquals("", ((EditText) feedback.findViewById(R.id.edittext_content)).getText().toString());

        final List<Feedback> rows = new ArrayList<>();
        new BmobQuery<Feedback>().findObjects(feedback, new FindListener<Feedback>() {
            @Override
            public void onSuccess(List<Feedback> list) {
                rows.addAll(list);
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        Rx.idleUntil(() -> !rows.isEmpty());
        // The last row returned is taken as the one this submission saved.
        Feedback saved = rows.get(rows.size() - 1);
        assertEquals("JT-0042", saved.getSerialNumber());
        assertEquals("purifier", saved.getAddr());
        // The saved readings are real TDS 35, set TDS 100 and UV lamp life 600, as the connected
        // user screen had them from the purifier.
        assertEquals(35, saved.getRealTDS());
        assertEquals(100, saved.getSettedTDS());
        assertEquals(600, saved.getUVLampLeftLife());
        // The screenshot's URL is under the server's /files/ path, which shows the upload went to
        // the same server.
        assertTrue(saved.getScreenshot().getFileUrl(feedback).startsWith(server + "/files/"));
    }

    @Test
    public void serverFailureIsToasted() throws Exception {
        FeedbackActivity feedback = open();
        type(feedback, R.id.edittext_content, "No water.");
        type(feedback, R.id.edittext_serialNumber, "JT-0042");
        type(feedback, R.id.edittext_contactInfo, "555-0100");
        // The server address changes only after the form is opened and filled, so only the submit
        // meets the failure.
        System.setProperty("cloud.server", "http://127.0.0.1:9");
        try {
            click(feedback.findViewById(R.id.btn_submit));
            String error = feedback.getString(R.string.toast_no_network);
            Rx.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            // After the failure, submit is enabled again so the user can retry.
            assertTrue(feedback.findViewById(R.id.btn_submit).isEnabled());
        } finally {
            // Restoring in finally keeps later tests on the working server even when an assert
            // fails.
            System.setProperty("cloud.server", server);
        }
    }
}
