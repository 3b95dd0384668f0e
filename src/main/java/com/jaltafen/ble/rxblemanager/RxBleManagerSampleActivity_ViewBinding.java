/*
 * Connects the sample activity's fields and click handlers to its layout views. Each required
 * lookup fails with an error naming the field or method when the id is missing or the view has the
 * wrong type. Each button forwards clicks to connect, write or clearLog through
 * DebouncingOnClickListener, and unbind clears the fields and listeners and can run only once per
 * binding.
 */
package com.jaltafen.ble.rxblemanager;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltafen.ble.R;

public class RxBleManagerSampleActivity_ViewBinding implements Unbinder {
    private RxBleManagerSampleActivity target;
    /**
     * Kept only so unbind can remove the click listeners.
     */
    private View connectView;
    private View writeView;
    private View clearLogView;

    public RxBleManagerSampleActivity_ViewBinding(RxBleManagerSampleActivity target, View source) {
        this.target = target;

        View connectButtonView = Utils.findRequiredView(source, R.id.btn_connect, "field 'btnConnect' and method 'connect'");
        target.btnConnect = Utils.castView(connectButtonView, R.id.btn_connect, "field 'btnConnect'", Button.class);
        connectView = connectButtonView;
        // DebouncingOnClickListener ignores a click that comes right after another, so a quick
        // double tap does not start two connects.
        connectButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.connect();
            }
        });
        target.etWriteContent = Utils.findRequiredViewAsType(source, R.id.et_write_content, "field 'etWriteContent'", EditText.class);
        View writeButtonView = Utils.findRequiredView(source, R.id.btn_write, "field 'btnWrite' and method 'write'");
        target.btnWrite = Utils.castView(writeButtonView, R.id.btn_write, "field 'btnWrite'", Button.class);
        writeView = writeButtonView;
        writeButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.write();
            }
        });
        target.etReadByteLength = Utils.findRequiredViewAsType(source, R.id.et_read_byte_length, "field 'etReadByteLength'", EditText.class);
        target.tvLog = Utils.findRequiredViewAsType(source, R.id.tv_log, "field 'tvLog'", TextView.class);

        // The clear button has no field, only a click handler, so only its view is kept.
        View clearLogButtonView = Utils.findRequiredView(source, R.id.btn_clear_log, "method 'clearLog'");
        clearLogView = clearLogButtonView;
        clearLogButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clearLog();
            }
        });
    }

    @Override
    public void unbind() {
        RxBleManagerSampleActivity target = this.target;
        // target is nulled below, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnConnect = null;
        target.etWriteContent = null;
        target.btnWrite = null;
        target.etReadByteLength = null;
        target.tvLog = null;

        // Removing the listeners drops the views' references to the anonymous classes, and through
        // them to the activity.
        connectView.setOnClickListener(null);
        connectView = null;
        writeView.setOnClickListener(null);
        writeView = null;
        clearLogView.setOnClickListener(null);
        clearLogView = null;
    }
}
