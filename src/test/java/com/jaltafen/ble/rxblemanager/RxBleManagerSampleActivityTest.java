/*
 * Drives the BLE sample screen end to end: the input checks on the write button, connecting,
 * writing a 28-byte query and reading the reply into the log, then clearing the log. The
 * controller is kept so the screen can be destroyed at the end.
 */
package com.jaltafen.ble.rxblemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltafen.ble.R;
import com.jaltafen.ble.Rx;
import com.jaltafen.ble.Screens;

import static com.jaltafen.ble.Screens.click;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RxBleManagerSampleActivityTest {

    @Test
    public void connectsWritesLogsAndClears() throws Throwable {
        Screens.blePhone();
        ActivityController<RxBleManagerSampleActivity> controller =
                Robolectric.buildActivity(RxBleManagerSampleActivity.class).setup();
        RxBleManagerSampleActivity activity = controller.get();
        Button connect = activity.findViewById(R.id.btn_connect);
        Button write = activity.findViewById(R.id.btn_write);
        EditText content = activity.findViewById(R.id.et_write_content);
        EditText length = activity.findViewById(R.id.et_read_byte_length);
        TextView log = activity.findViewById(R.id.tv_log);

        // The write button is enabled by hand so its input checks can be reached before any
        // connection; the reply length is checked before the content.
        write.setEnabled(true);
        click(write);
        assertEquals("请先设置写入后期望返回的字节长度", ShadowToast.getTextOfLatestToast());
        length.setText("28");
        click(write);
        assertEquals("写入内容不能为空", ShadowToast.getTextOfLatestToast());

        click(connect);
        // Connecting enables the write button and changes the connect button's label once the link
        // is up.
        Rx.idleUntil(() -> write.isEnabled() && "已连接".equals(connect.getText().toString()));

        // The query is the 0x55 header followed by 27 zero bytes, 56 hex digits in all, which
        // matches the length of 28 entered above.
        StringBuilder query = new StringBuilder("55");
        for (int i = 0; i < 27; i++) {
            query.append("00");
        }
        content.setText(query);
        click(write);
        Rx.idleUntil(() -> log.getText().toString().contains("接收:55"));
        // The log's first line echoes the written hex after its prefix. The second line is the
        // reply's prefix plus 56 hex digits, so exactly 28 bytes came back.
        String[] lines = log.getText().toString().split("\n");
        assertEquals("写入:" + query, lines[0]);
        assertEquals("接收:".length() + 56, lines[1].length());

        click(activity.findViewById(R.id.btn_clear_log));
        assertTrue(log.getText().toString().isEmpty());
        controller.destroy();
    }
}
