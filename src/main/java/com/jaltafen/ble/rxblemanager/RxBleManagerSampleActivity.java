/*
 * Sample screen that drives RxBleManager through a connect button, a hex input to write, an
 * expected reply length and a log view. connect checks BLE support and that Bluetooth is on, then
 * runs a chain that needs a true Boolean, calls RxBleManager.connect and follows the device's
 * connection state, switching the buttons as it goes. write parses the hex text, calls
 * writeAndReadBytes and logs the bytes sent and received. Leaving the screen fires the manager's
 * disconnect signal.
 */
package com.jaltafen.ble.rxblemanager;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

import com.jaltafen.ble.R;
import com.polidea.rxandroidble.RxBleConnection;

public class RxBleManagerSampleActivity extends AppCompatActivity {

    @BindView(R.id.btn_connect)
    Button btnConnect;
    @BindView(R.id.et_write_content)
    EditText etWriteContent;
    @BindView(R.id.btn_write)
    Button btnWrite;
    @BindView(R.id.et_read_byte_length)
    EditText etReadByteLength;
    @BindView(R.id.tv_log)
    TextView tvLog;

    /**
     * Holds every log line since the activity was created, until clearLog empties it; the whole
     * text is set on tvLog after each append.
     */
    private StringBuilder logBuffer = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rxblemanager_sample);
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fires the shared manager's disconnect signal so the connection does not outlive this
        // screen; getInstance throws if the manager was never built.
        RxBleManager.getInstance().disconnect();
    }

    private void appendLog(String log) {
        logBuffer.append(log);
        logBuffer.append("\n");
        tvLog.setText(logBuffer.toString());
    }

    @OnClick(R.id.btn_connect)
    void connect() {
        // Both checks run before anything is subscribed, so a failure only shows a toast.
        if (!RxBleManager.getInstance().isBluetoothLeSupported()) {
            Toast.makeText(this, "手机不支持蓝牙4.0", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!RxBleManager.getInstance().isBluetoothEnabled()) {
            Toast.makeText(this, "请先打开手机蓝牙", Toast.LENGTH_SHORT).show();
            return;
        }

        new com.h.a.b_2(this).b(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})
                .map(new Func1<Boolean, Void>() {
                    @Override
                    public Void call(Boolean granted) {
                        // A false value fails the chain; Exceptions.propagate wraps the Throwable
                        // in a RuntimeException that reaches the error handler below.
                        if (!granted) {
                            throw Exceptions.propagate(new Throwable());
                        }

                        return null;
                    }
                })
                .flatMap(new Func1<Void, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Void aVoid) {
                        // true lets the manager reuse the cached last device; 3 is the scan
                        // timeout in seconds.
                        return RxBleManager.getInstance().connect(true, 3).flatMap(new Func1<Boolean, Observable<RxBleConnection.RxBleConnectionState>>() {
                            @Override
                            public Observable<RxBleConnection.RxBleConnectionState> call(Boolean aBoolean) {
                                // After connect emits true, this switches to the device's
                                // connection state stream. Each state other than DISCONNECTED
                                // becomes a success, so the success handler can run more than
                                // once.
                                return RxBleManager.getInstance().getConnectionState();
                            }
                        }).map(new Func1<RxBleConnection.RxBleConnectionState, Void>() {
                            @Override
                            public Void call(RxBleConnection.RxBleConnectionState connectionState) {
                                // DISCONNECTED becomes an error, which resets the buttons through
                                // the error handler and ends the chain.
                                if (connectionState == RxBleConnection.RxBleConnectionState.DISCONNECTED) {
                                    throw Exceptions.propagate(new Throwable());
                                }
                                return null;
                            }
                        });
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Callbacks in this chain may arrive off the main thread, since the chain
                        // is never switched to it, so every view change goes through
                        // runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnConnect.setEnabled(false);
                                btnConnect.setText("正在连接");
                                btnWrite.setEnabled(false);
                            }
                        });
                    }
                })
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnConnect.setEnabled(false);
                                btnConnect.setText("已连接");
                                btnWrite.setEnabled(true);
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnConnect.setEnabled(true);
                                btnConnect.setText("点我连接");
                                btnWrite.setEnabled(false);
                                // One message covers a false check, no device found and a dropped
                                // connection alike.
                                Toast.makeText(RxBleManagerSampleActivity.this, "连接失败：定位权限未打开或未搜索到蓝牙设备,请重试！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    @OnClick(R.id.btn_write)
    void write() {
        // Empty text or 0 is refused here. Text that is not a whole number makes parseInt throw
        // NumberFormatException, and a negative number reaches writeAndReadBytes, which throws at
        // call time.
        if (TextUtils.isEmpty(etReadByteLength.getText())
                || Integer.parseInt(etReadByteLength.getText().toString()) == 0) {
            Toast.makeText(this, "请先设置写入后期望返回的字节长度", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(etWriteContent.getText())) {
            Toast.makeText(this, "写入内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // Parsed by BleDataUtil.hexToBytes; the same bytes are logged back through toHexString
        // when the chain is subscribed.
        final byte[] data = BleDataUtil.hexToBytes(etWriteContent.getText().toString());
        RxBleManager.getInstance().writeAndReadBytes(data, Integer.parseInt(etReadByteLength.getText().toString()))
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        appendLog("写入:" + BleDataUtil.toHexString(data));
                    }
                })
                .subscribe(new Action1<byte[]>() {
                    @Override
                    public void call(byte[] bytes) {
                        // Runs once, since writeAndReadBytes completes after its first reply
                        // chunk.
                        appendLog("接收:" + BleDataUtil.toHexString(bytes));
                    }
                }, new Action1<Throwable>() {
                    // Also reached when the manager is not connected, since writeAndReadBytes then
                    // returns an error.
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(RxBleManagerSampleActivity.this, "写入失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        // onComplete follows the reply, so this line closes each exchange in the
                        // log.
                        appendLog("读写操作结束");
                    }
                });
    }

    @OnClick(R.id.btn_clear_log)
    void clearLog() {
        // setLength(0) empties the buffer in place, so later appends start fresh.
        logBuffer.setLength(0);
        tvLog.setText("");
    }
}
