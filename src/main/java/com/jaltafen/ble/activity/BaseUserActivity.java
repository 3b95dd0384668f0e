/*
 * Runs a water purifier screen over Bluetooth LE. After creation it checks BLE support and a
 * location permission, connects, and sends a status query; the reply is decoded into a FilterState
 * that drives the alarm, TDS, lock and filter-life views. Menu items, most click handlers, voice
 * commands and child-activity results go through sendCommand, which can check login first, writes
 * a frame and hands the reply to updateState. purifierState is the shared model: later command
 * frames are built from it, and it is passed to the feedback, details and edit screens. Subclasses
 * supply the layout in initLayout, which runs before the views are bound in onCreate.
 */
package com.jaltafen.ble.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;

import com.jaltafen.ble.App;
import com.jaltafen.ble.R;
import com.jaltafen.ble.loader.UserInfoLoader;
import com.jaltafen.ble.auth.LoginVerifier;
import com.jaltafen.ble.object.FilterState;
import com.jaltafen.ble.rxblemanager.BleDataUtil;
import com.jaltafen.ble.rxblemanager.RxBleManager;
import com.jaltafen.ble.util.DialogFactory;
import com.jaltafen.ble.util.ViewUtils;
import com.jaltafen.ble.util.FrameCodec;
import com.jaltafen.ble.util.ImageUtil;
import com.jaltafen.ble.util.ToastUtils;
import com.jaltafen.ble.view.GifView;
import com.jaltafen.ble.voice.VoiceRecognizer;
import com.polidea.rxandroidble.RxBleConnection;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BaseUserActivity extends com.trello.rxlifecycle.components.support.RxAppCompatActivity implements Toolbar.OnMenuItemClickListener {

    // Frames sent to the purifier: open, close and status query
    private static final byte[] openCommand = new byte[]{85, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 26};
    private static final byte[] closeCommand = new byte[]{85, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 52};
    /**
     * queryStatus sends queryCommand without a login check, and voice commands send the open and
     * close frames the same way; every other frame is built at run time with FrameCodec.wrapFrame
     * from purifierState.
     */
    private static final byte[] queryCommand = new byte[]{85, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * ButterKnife fills these in bindViews. updateState null-checks only tvTDS, ibAlarmLock and
     * tvFunctionLockState and uses the other views directly.
     */
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.content) ViewGroup content;
    @BindView(R.id.gifview_alarm_TDS) GifView gvAlarmTDS;
    @BindView(R.id.gifview_alarm_UV) GifView gvAlarmUV;
    @BindView(R.id.gifview_alarm_nowater) GifView gvAlarmNoWater;
    @BindView(R.id.gifview_alarm_leak) GifView gvAlarmLeak;
    @BindView(R.id.textview_TDS) TextView tvTDS;
    @BindView(R.id.container1) View container1;
    @BindView(R.id.container2) View container2;
    @BindView(R.id.textview_bad_waterquanlity_prompt) TextView tvBadWaterquanlityPrompt;
    @BindView(R.id.textview_left_filter_life) TextView tvLeftFilterLife;
    @BindView(R.id.btn_alarm_lock) ImageButton ibAlarmLock;
    @BindView(R.id.textview_left_filter_life_unit_label) TextView tvLeftFilterLifeUnitLabel;
    @BindView(R.id.textview_function_lock_state) TextView tvFunctionLockState;
    @BindView(R.id.textview_waterquanlity_description) TextView tvWaterquanlityDescription;

    /**
     * Created when connectDevice subscribes and dismissed on both its success and error paths.
     */
    private Dialog progressDialog;
    private VoiceRecognizer voiceRecognizer;
    /**
     * Null until the first status reply, or a request-9 result, reaches updateState. setLock,
     * setTDS, toggleFunctionLock and request-3 results all read from it.
     */
    private FilterState purifierState;
    /**
     * Passed to FilterDetailsActivity as "onlineuser"; nothing in this class assigns it.
     */
    protected boolean online;
    /**
     * requesting makes sendCommand drop a command while another is in flight rather than queue it.
     * titleSet limits the water-quality toast to the first reply per activity instance.
     */
    private boolean requesting, titleSet;

    /**
     * After the first call the same FilterState object is reused through setData, so references
     * given to other code keep seeing the latest data.
     */
    private void updateState(byte[] data) {
        if (purifierState == null) {
            purifierState = new FilterState(data);
        } else {
            purifierState.setData(data);
        }

        if(tvTDS!=null)
            tvTDS.setText(String.valueOf(purifierState.getRealTDS()));

        // Status flag 0 drives both the quality description and the TDS alarm gif, so the two
        // always agree.
        boolean alarmState = purifierState.getStatusFlag(0);
        tvWaterquanlityDescription.setText(alarmState ? R.string.bad_water_quanlity : R.string.good_water_quanlity);
        tvBadWaterquanlityPrompt.setVisibility(alarmState ? View.VISIBLE : View.INVISIBLE);

        // Shows the freshly set description once; later replies change only the views.
        if (!titleSet) {
            titleSet = true;
            ToastUtils.showToast(toolbar, tvWaterquanlityDescription.getText().toString());
        }

        // Shows the shortest remaining life among the five parts. For example, 120, 45, 200, 30
        // and 90 give 30.
        int days = ViewUtils.minOf(purifierState.getPrefiltrationPPLeftLife(),
                purifierState.getPrefiltrationActivatedCarbonLeftLife(),
                purifierState.getReverseOsmosisMembraneLeftLife(),
                purifierState.getRemineralizerControlPHFilterLeftLife(),
                purifierState.getUVLampLeftLife());

        tvLeftFilterLife.setText(String.valueOf(days));
        // The threshold is strict: 31 shows blue, while 30 (as in the example above) shows red.
        tvLeftFilterLife.setTextColor(days > 30 ? Color.parseColor("#3FBAFD") : Color.parseColor("#FF0000"));
        // Only values above 1 take the plural, so both 1 and 0 show the singular label.
        tvLeftFilterLifeUnitLabel.setText(days > 1 ? R.string.days : R.string.day);

        // getAlarmGifResource maps a set flag to the bad gif and a clear flag to the good one.
        // Flags 0 to 3 feed the four alarms in this order.
        gvAlarmTDS.setGifResource(getAlarmGifResource(purifierState.getStatusFlag(0)));
        gvAlarmUV.setGifResource(getAlarmGifResource(purifierState.getStatusFlag(1)));
        gvAlarmNoWater.setGifResource(getAlarmGifResource(purifierState.getStatusFlag(2)));
        gvAlarmLeak.setGifResource(getAlarmGifResource(purifierState.getStatusFlag(3)));

        // The lock button shows only while flag 5 is set; setLock is the click that clears that
        // flag.
        if (ibAlarmLock != null) {
            if (purifierState.getStatusFlag(5)) {
                ibAlarmLock.setImageResource(R.drawable.locked);
                ibAlarmLock.setVisibility(View.VISIBLE);
            } else {
                ibAlarmLock.setVisibility(View.GONE);
            }
        }

        if (tvFunctionLockState != null) {
            // Flag 6 is the bit that toggleFunctionLock inverts.
            boolean on = purifierState.getStatusFlag(6);
            tvFunctionLockState.setText(on ? R.string.function_lock_opened : R.string.function_lock_closed);
        }

        // The two containers are made visible here, so they become visible only after a reply has
        // been applied.
        container1.setVisibility(View.VISIBLE);
        container2.setVisibility(View.VISIBLE);
    }

    /**
     * Returns without doing anything if the BLE link is down or a request is pending. When login
     * is true, the write waits for LoginVerifier.checkLogin. Its Boolean is not inspected: any
     * emitted value leads to the write, and an error skips it and reaches the error handler.
     */
    private void sendCommand(final byte[] command, boolean login) {
        if (!RxBleManager.getInstance().isConnected() || requesting) return;

        Observable.just(login)
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean needLogin) {
                        return needLogin ? LoginVerifier.getInstance(BaseUserActivity.this).checkLogin() : Observable.just(true);
                    }
                })
                .flatMap(new Func1<Boolean, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> call(Boolean logined) {
                        // Whatever the login step emitted, the same command is written, with 28
                        // given as the second argument of writeAndReadBytes.
                        return RxBleManager.getInstance().writeAndReadBytes(command, 28);
                    }
                })
                .map(new Func1<byte[], byte[]>() {
                    @Override
                    public byte[] call(byte[] clientData) {
                        // The processed reply goes straight to updateState, which replaces the
                        // whole model with it.
                        return BleDataUtil.extractBytes(clientData, 1);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Set when the chain is subscribed and cleared on completion or error,
                        // which is what lets the next command through the guard above.
                        requesting = true;
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        requesting = false;
                    }
                })
                .subscribe(new Action1<byte[]>() {
                    @Override
                    public void call(byte[] bytes) {
                        updateState(bytes);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Bmob error codes map to the same handlers that onActivityResult uses for
                        // request 9: 9016 means no network, 9010 a timeout, 101 that the user info
                        // changed, and any other code a toast showing the code.
                        if (throwable != null && throwable instanceof BmobException) {
                            BmobException e = (BmobException)throwable;
                            switch (e.getErrorCode()) {
                                case 9016:
                                    showNoNetwork();
                                    break;
                                case 9010:
                                    showNetworkTimeout();
                                    break;
                                case 101:
                                    showUserInfoChanged();
                                    break;
                                default:
                                    showUnhandledError(e.getErrorCode());
                                    break;
                            }
                        } else if(throwable != null && throwable.getCause() != null && throwable.getCause() instanceof FrameCodec.CrcException && App.instance.isLoggedIn()) {
                            FrameCodec.CrcException crcException = (FrameCodec.CrcException) throwable.getCause();
                            // Shows the received data, the check byte the reply carried and the
                            // one computed from the data, each in hex, in one alert dialog.
                            String errorMessage = "读取数据:" + BleDataUtil.toHexString(crcException.getData()) + "\n返回的校验位：" + BleDataUtil.toHexString(new byte[]{crcException.getCrc()}) + "\n计算出来的校验位:" + BleDataUtil.toHexString(new byte[]{crcException.getSum()});
                            DialogFactory.createAlertDialog(BaseUserActivity.this, errorMessage, true, null, 0, null, 0, null, 0, null).show();
                        } else {
                            ToastUtils.showToastById(toolbar, R.string.toast_unhandled_error);
                        }
                    }
                });
    }

    /**
     * directConnect is only passed through to connectDevice, either here or through the retry
     * dialog's connect and scan buttons.
     */
    private void checkBleAndConnect(final boolean directConnect) {
        if (!RxBleManager.getInstance().isBluetoothLeSupported()) {
            // Without BLE support the screen cannot work, so dismissing this dialog finishes the
            // activity.
            DialogFactory.createDialogFromResource(this, R.string.message_error_ble_not_supported, true, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            }, R.string.exit, null, 0, null, 0, null).show();
        } else {
            new com.h.a.b_2(this)
                    .b(new String[]{"android.permission.ACCESS_COARSE_LOCATION"})
                    .map(new Func1<Boolean, Boolean>() {
                        @Override
                        public Boolean call(Boolean granted) {
                            // A false value is turned into an error so that the single error
                            // handler below finishes the activity.
                            if (granted) {
                                return RxBleManager.getInstance().isBluetoothEnabled();
                            } else {
                                throw Exceptions.propagate(new Throwable());
                            }
                        }
                    })
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean enabled) {
                            if (enabled) {
                                connectDevice(directConnect);
                            } else {
                                // Request code 10 is handled in onActivityResult: RESULT_OK
                                // connects directly, and any other result finishes.
                                BleDataUtil.requestEnableBluetooth(BaseUserActivity.this, 10);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            finish();
                        }
                    });
        }
    }

    private void showUnhandledError(int errorCode) {
        ToastUtils.showToast(toolbar, getString(R.string.toast_unhandled_error) + " - " + errorCode);
    }

    private void handleUnspecifiedError() {
    }

    /**
     * After connect emits, the chain switches to the connection-state stream. Each DISCONNECTED
     * state becomes an error, and every other state triggers the success handler, so each emitted
     * connected state repeats the toast and the status query.
     */
    private void connectDevice(boolean directConnect) {
        RxBleManager.getInstance().connect(directConnect, 6L)
                .flatMap(new Func1<Boolean, Observable<RxBleConnection.RxBleConnectionState>>() {
                    @Override
                    public Observable<RxBleConnection.RxBleConnectionState> call(Boolean connected) {
                        return RxBleManager.getInstance().getConnectionState();
                    }
                })
                .map(new Func1<RxBleConnection.RxBleConnectionState, Void>() {
                    @Override
                    public Void call(RxBleConnection.RxBleConnectionState connectionState) {
                        if (connectionState == RxBleConnection.RxBleConnectionState.DISCONNECTED) {
                            // Makes a disconnection look the same as a failed connect, so both end
                            // in the retry dialog.
                            throw Exceptions.propagate(new Throwable());
                        } else {
                            return null;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Shown when the chain is subscribed, so the "connecting" dialog covers
                        // both the connect and the wait for a connection state.
                        progressDialog = DialogFactory.createProgressDialog(BaseUserActivity.this, getString(R.string.connecting));
                        progressDialog.show();
                    }
                })
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        progressDialog.dismiss();
                        ToastUtils.showToastById(toolbar, R.string.connected);
                        // invalidateOptionsMenu makes onPrepareOptionsMenu run again, which shows
                        // the refresh item now that the link is up.
                        invalidateOptionsMenu();

                        queryStatus();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        progressDialog.dismiss();
                        invalidateOptionsMenu();

                        // Skips the dialog while the activity is finishing, for example after the
                        // location-permission path has already called finish().
                        if (!isFinishing()) {
                            // A non-cancelable choice: connect retries with directConnect true,
                            // scan retries with false, and exit finishes.
                            DialogFactory.createDialogFromResource(BaseUserActivity.this, R.string.disconnected, false,
                                    null,
                                    R.string.connect,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            checkBleAndConnect(true);
                                        }
                                    },
                                    R.string.scan,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            checkBleAndConnect(false);
                                        }
                                    },
                                    R.string.exit,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).show();
                        }
                    }
                });
    }

    private int getAlarmGifResource(boolean on) {
        return on ? R.drawable.gif_bad : R.drawable.gif_good;
    }

    private void queryStatus() {
        sendCommand(queryCommand, false);
    }

    /**
     * Dismissing the dialog logs the Bmob user out and finishes the activity. The login button
     * opens LoginActivity with request code 1, which onActivityResult does not act on.
     */
    private void showUserInfoChanged() {
        DialogFactory.createDialogFromResource(this, R.string.message_user_info_changed, false, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BmobUser.logOut(BaseUserActivity.this);
                finish();
            }
        }, R.string.login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivityForResult(new Intent(BaseUserActivity.this, LoginActivity.class), 1);
            }
        }, R.string.exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, 0, null).show();

    }

    private void showNetworkTimeout() {
        ToastUtils.showToastById(toolbar, R.string.toast_network_timeout);
    }

    private void showNoNetwork() {
        ToastUtils.showToastById(toolbar, R.string.toast_no_network);
    }

    /**
     * Settings uses request code 2; on RESULT_OK with extra_behavior "behavior_logout",
     * onActivityResult restarts at SplashActivity in a new task and finishes this screen.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                queryStatus();
                return true;
            case R.id.action_settings:
                startActivityForResult(new Intent(BaseUserActivity.this, SettingsActivity.class), 2);
                return true;
            default:
                return false;
        }
    }

    /**
     * Zips two sources that each turn errors into "", so the Intent is always built even when
     * loading the user info or saving the screenshot fails. purifierState goes in as it is, null
     * if no reply has arrived yet.
     */
    @OnClick void getFeedback() {
        final Dialog loadingDialog = DialogFactory.createProgressDialog(this, getString(R.string.message_loading));
        loadingDialog.show();

        Observable.zip(
                UserInfoLoader.load(this).onErrorReturn(new Func1<Throwable, String>() {
                    @Override
                    public String call(Throwable throwable) {
                        return "";
                    }
                }),

                Observable.create(new Observable.OnSubscribe<Bitmap>() {
                    // There is no subscribeOn, so the content view is captured on the thread that
                    // subscribes, the click thread. Only the file work after observeOn runs on the
                    // io scheduler.
                    @Override
                    public void call(Subscriber<? super Bitmap> subscriber) {
                        subscriber.onStart();
                        subscriber.onNext(ImageUtil.captureView(content));
                        subscriber.onCompleted();
                    }
                }).observeOn(Schedulers.io()).flatMap(new Func1<Bitmap, Observable<String>>() {
                    @Override
                    public Observable<String> call(Bitmap bitmap) {
                        // Screenshots go to cacheDir/ScreenShot, named from a 14-digit
                        // yyyyMMddHHmmss timestamp plus ".jpg". A second capture within the same
                        // second deletes and replaces the earlier file.
                        String path = getCacheDir().getPath()+ "/ScreenShot";
                        File screenDir = new File(path);
                        if (!screenDir.exists()) {
                            if (!screenDir.mkdirs()) {
                                // Every failure on the way to a saved file yields "" instead of an
                                // error, so FeedbackActivity receives an empty key_path.
                                return Observable.just("");
                            }
                        }

                        String imagePath;
                        imagePath = screenDir + "/" + new SimpleDateFormat("yyyyMMddHHmmss",
                                Locale.getDefault()).format(Calendar.getInstance().getTime()) + ".jpg";

                        File imageFile = new File(imagePath);
                        if (imageFile.exists()) {
                            if (!imageFile.delete()) {
                                return Observable.just("");
                            }

                        }

                        try {
                            if (!imageFile.createNewFile()) {
                                return Observable.just("");
                            }

                        } catch (IOException ex) {
                            ex.printStackTrace();
                            return Observable.just("");
                        }


                        if (ImageUtil.saveBitmap(bitmap, imageFile)) {
                            path = imageFile.getAbsolutePath();
                        } else {
                            path = "";
                        }

                        return Observable.just(path);
                    }
                }).onErrorReturn(new Func1<Throwable, String>() {
                    @Override
                    public String call(Throwable throwable) {
                        return "";
                    }
                }),

                new Func2<String, String, Intent>() {
                    @Override
                    public Intent call(String addr, String path) {
                        // addr is the string from UserInfoLoader and path is the screenshot path;
                        // each is "" when its source failed.
                        return new Intent(BaseUserActivity.this, FeedbackActivity.class).putExtra(
                                "key_data", purifierState).putExtra(
                                "key_addr", addr).putExtra("key_path", path);
                    }
                }
        ).subscribe(new Action1<Intent>() {
            @Override
            public void call(Intent intent) {
                loadingDialog.dismiss();
                startActivity(intent);
            }
        });

    }

    /**
     * Must run after the layout has been set, which is why onCreate calls initLayout first.
     */
    protected void bindViews() {
        ButterKnife.bind(this);
    }

    /**
     * Subclasses set their layout here, then call this.
     */
    protected void initLayout() {
    }

    /**
     * Request 10 without RESULT_OK finishes, but the switch below still runs. The other result
     * codes are acted on only for request 9.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Bluetooth was not enabled
        if (requestCode == 10 && resultCode != RESULT_OK) {
            finish();
        }
        // data is read without a null check for RESULT_OK on requests 2, 3 and 9, so those child
        // activities must return an Intent with that result.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 2:
                        String flag = data.getStringExtra("extra_behavior");
                        if ("behavior_logout".equals(flag)) {
                            Intent intent = new Intent(BaseUserActivity.this, SplashActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                        break;
                    case 3:
                        // A missing extra gives -1, which goes into withSettedTDS unchanged. The
                        // resulting frame is sent with a login check.
                        int tdsLevel = data.getIntExtra("key_data", -1);
                        sendCommand(FrameCodec.wrapFrame(purifierState.withSettedTDS(tdsLevel)), true);
                        break;
                    case 9:
                        // FilterDetailsActivity can return fresher bytes under "key_latest_data";
                        // they replace the model just as a BLE reply would.
                        updateState(data.getByteArrayExtra("key_latest_data"));
                        break;
                    case 10:
                        connectDevice(true);
                        break;
                }
                break;
            case RESULT_CANCELED:
                break;
            // The non-standard result codes mirror the Bmob error codes handled in sendCommand,
            // and they are acted on only when they come back from FilterDetailsActivity (request
            // 9).
            case 9010:  // network timeout
                if (requestCode == 9) {
                    showNetworkTimeout();
                }
                break;
            case 9016:  // no network
                if (requestCode == 9) {
                    showNoNetwork();
                }
                break;
            case 101:
                if (requestCode == 9) {
                    showUserInfoChanged();
                }
                break;
            case 100000:
                if (requestCode == 9) {
                    handleUnspecifiedError();
                }
                break;
            default:
                if (requestCode == 9) {
                    showUnhandledError(resultCode);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must exist before ButterKnife binds, and the toolbar must be
        // bound before it becomes the action bar.
        super.onCreate(savedInstanceState);
        initLayout();
        bindViews();
        setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(this);
        // The recognizer lives as long as the activity: startVoiceRecognize listens on it, and
        // onDestroy stops it.
        voiceRecognizer = VoiceRecognizer.create(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // RxBleManager is a shared singleton, so leaving this screen drops the BLE link for the
        // whole app.
        RxBleManager.getInstance().disconnect();
        // Subscribing with no handlers triggers the stop observable and ignores its result.
        voiceRecognizer.stop().subscribe();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first connection attempt is made after creation completes, with directConnect true.
        checkBleAndConnect(true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides refresh while disconnected; sendCommand would ignore a query then anyway.
        menu.findItem(R.id.action_refresh).setVisible(RxBleManager.getInstance().isConnected());
        return super.onPrepareOptionsMenu(menu);
    }

    @OnClick @Optional void setLock() {
        // Clears status flag 5 in a copy-derived frame and sends it with a login check. The reply
        // then refreshes the lock button.
        sendCommand(FrameCodec.wrapFrame(purifierState.withStatusFlag5Cleared()), true);
    }

    @OnClick @Optional void setTDS() {
        // Pre-fills EditActivity with the current set TDS. The entered level comes back as request
        // 3, where it is turned into a frame.
        startActivityForResult(new Intent(BaseUserActivity.this, EditActivity.class)
                .putExtra("key_func", "func_TDS")
                .putExtra("key_hint", getString(R.string.input_TDS_hint))
                .putExtra("key_default", String.valueOf(purifierState.getSettedTDS())), 3);
    }

    @OnClick void showMoreInfo() {
        // Request 9 lets the details screen return new data or the error codes handled in
        // onActivityResult.
        startActivityForResult(new Intent(this, FilterDetailsActivity.class)
                .putExtra("purifilerstate", purifierState)
                .putExtra("onlineuser", online), 9);
    }

    /**
     * A denied permission becomes a RuntimeException carrying a readable message, which the error
     * handler shows as a toast.
     */
    @OnClick void startVoiceRecognize() {
        final Dialog dialog = DialogFactory.createProgressDialog(this, getString(R.string.message_ifly_recognize));

        new com.h.a.b_2(this)
                .b("android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE")
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean granted) {
                        if (granted) {
                            return true;
                        } else {
                            throw Exceptions.propagate(new RuntimeException(getString(R.string.message_error_permission_denied_for_ify)));
                        }
                    }
                })
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean granted) {
                        // listen gets false when the device language is Chinese ("zh") and true
                        // otherwise.
                        return voiceRecognizer.listen(Locale.getDefault().getLanguage().equalsIgnoreCase("zh") ? false : true)
                                .doOnSubscribe(new Action0() {
                                    @Override
                                    public void call() {
                                        // The progress dialog appears only once listening starts,
                                        // after the permission step, and doOnTerminate dismisses
                                        // it.
                                        dialog.show();
                                    }
                                });
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        // Only results containing one of the eight keywords pass. If none pass,
                        // defaultIfEmpty emits "", which reaches the unknown-words toast below.
                        return s.toLowerCase().contains("water") || s.toLowerCase().contains("open") || s.toLowerCase().contains("stop") || s.toLowerCase().contains("close")
                                || s.toLowerCase().contains("开启") || s.toLowerCase().contains("喝水") || s.toLowerCase().contains("关闭") || s.toLowerCase().contains("停止");

                    }
                }).defaultIfEmpty("")
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        // Lowercasing here matches the lowercase keyword checks that follow; for
                        // example "Open water" becomes "open water" and sends openCommand.
                        return s.toLowerCase();
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        dialog.dismiss();
                    }
                })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // Close words are checked first, so "close the water" sends closeCommand.
                        if (s.contains("stop") || s.contains("close")|| s.contains("关闭")|| s.contains("停止")) {
                            sendCommand(closeCommand, false);
                        } else if (s.contains("water") || s.contains("open") || s.contains("开启")||s.contains("喝水")) {
                            sendCommand(openCommand, false);
                        } else {
                            ToastUtils.showToastById(toolbar, R.string.toast_unknown_ifly_words);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Only these two exception types produce a toast; any other error ends
                        // silently once the dialog is dismissed.
                        if (throwable instanceof VoiceRecognizer.RecognizerException || throwable instanceof RuntimeException) {
                            ToastUtils.showToast(toolbar, throwable.getMessage());
                        }
                    }
                });
    }

    @OnClick @Optional void toggleFunctionLock() {
        // Inverts status flag 6 and sends the result with a login check; the reply updates
        // tvFunctionLockState.
        sendCommand(FrameCodec.wrapFrame(purifierState.withInvertedStatusFlag6()), true);
    }


}
