package com.jaltafen.ble.rxblemanager;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jaltafen.ble.R;

/**
 * Wires the sample activity's views to its fields and click methods. The three clickable views are
 * kept in fields.
 */
public class RxBleManagerSampleActivity_ViewBinding implements Unbinder {
    private RxBleManagerSampleActivity target;
    private View connectView;
    private View writeView;
    private View clearLogView;

    public RxBleManagerSampleActivity_ViewBinding(RxBleManagerSampleActivity target, View source) {
        this.target = target;

        // The same looked-up view feeds both the btnConnect field and its click handler, so the id
        // is resolved only once.
        View connectButtonView = butterknife.a.b_2.a(source, R.id.btn_connect, "field 'btnConnect' and method 'connect'");
        target.btnConnect = butterknife.a.b_2.c(connectButtonView, R.id.btn_connect, "field 'btnConnect'", Button.class);
        connectView = connectButtonView;
        connectButtonView.setOnClickListener(new butterknife.a.a_2() {
            @Override
            public void a(View view) {
                target.connect();
            }
        });
        // Plain fields with no click handler are bound straight from source.
        target.etWriteContent = butterknife.a.b_2.b(source, R.id.et_write_content, "field 'etWriteContent'", EditText.class);
        View writeButtonView = butterknife.a.b_2.a(source, R.id.btn_write, "field 'btnWrite' and method 'write'");
        target.btnWrite = butterknife.a.b_2.c(writeButtonView, R.id.btn_write, "field 'btnWrite'", Button.class);
        writeView = writeButtonView;
        writeButtonView.setOnClickListener(new butterknife.a.a_2() {
            @Override
            public void a(View view) {
                target.write();
            }
        });
        target.etReadByteLength = butterknife.a.b_2.b(source, R.id.et_read_byte_length, "field 'etReadByteLength'", EditText.class);
        target.tvLog = butterknife.a.b_2.b(source, R.id.tv_log, "field 'tvLog'", TextView.class);

        // The clear-log button has a click handler but no field in the activity.
        View clearLogButtonView = butterknife.a.b_2.a(source, R.id.btn_clear_log, "method 'clearLog'");
        clearLogView = clearLogButtonView;
        clearLogButtonView.setOnClickListener(new butterknife.a.a_2() {
            @Override
            public void a(View view) {
                target.clearLog();
            }
        });
    }

    @Override
    public void unbind() {
        RxBleManagerSampleActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnConnect = null;
        target.etWriteContent = null;
        target.btnWrite = null;
        target.etReadByteLength = null;
        target.tvLog = null;

        connectView.setOnClickListener(null);
        connectView = null;
        writeView.setOnClickListener(null);
        writeView = null;
        clearLogView.setOnClickListener(null);
        clearLogView = null;
    }
}
