/*
 * Shows the remaining life, in days, of five water filter stages and lets online users reset the
 * used life of a stage through an edit screen. The filter state comes as a parcelable from the
 * launching intent or the saved state, and refreshLifeTexts turns it into the five texts. A click
 * on a stage button calls setParams, which starts EditActivity with request code 4 to 8.
 * onActivityResult turns the entered value into a framed command, and syncFilterData writes it
 * over BLE, stores the reply in the state and returns it to the caller as the result.
 */
package com.jaltafen.ble.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;

import cn.bmob.v3.exception.BmobException;

import com.jaltafen.ble.R;
import com.jaltafen.ble.auth.LoginVerifier;
import com.jaltafen.ble.object.FilterState;
import com.jaltafen.ble.rxblemanager.BleDataUtil;
import com.jaltafen.ble.rxblemanager.RxBleManager;
import com.jaltafen.ble.util.FrameCodec;

public class FilterDetailsActivity extends AppCompatActivity {
    @BindView(R.id.textview_life_prefiltration_PP)
    TextView tvLifePrefiltrationPP;
    @BindView(R.id.textview_life_prefiltration_activated_carbon)
    TextView tvLifePrefiltrationActivatedCarbon;
    @BindView(R.id.textview_life_reverse_osmosis_membrane)
    TextView tvLifeReverseOsmosisMembrane;
    @BindView(R.id.textview_life_remineralizer_control_PH_filter)
    TextView tvLifeRemineralizerControlPHFilter;
    @BindView(R.id.textview_life_UV_lamp)
    TextView tvLifeUVLamp;

    @BindView(R.id.btn_set_prefiltration_PP)
    ImageButton ibPrefiltrationPP;
    @BindView(R.id.btn_set_prefiltration_activated_carbon)
    ImageButton ibPrefiltrationActivatedCarbon;
    @BindView(R.id.btn_set_reverse_osmosis_membrane)
    ImageButton ibReverseOsmosisMembrane;
    @BindView(R.id.btn_set_remineralizer_control_PH_filter)
    ImageButton ibRemineralizerControlPHFilter;
    @BindView(R.id.btn_set_UV_lamp)
    ImageButton ibUVLamp;

    /**
     * Current filter data, updated from each valid BLE reply and written back in
     * onSaveInstanceState; it must be present in the intent or saved state, since onCreate reads
     * from it straight away.
     */
    private FilterState filterState;
    /**
     * Decides whether the five set buttons are shown; false when the intent has no such extra.
     */
    private boolean onlineUser;

    /**
     * Picks the singular string for 0 or 1 and the plural one above 1, so 1 gives numberOfDay and
     * 30 gives numberOfDays, each formatted with the count.
     */
    private void showLifeDays(TextView textView, int numberOfDays) {
        textView.setText(getString(numberOfDays > 1 ? R.string.numberOfDays : R.string.numberOfDay, numberOfDays));
    }

    /**
     * Sends one command frame to the device and handles its reply: a login check, then the write
     * and read, then a frame check and strip, and on success an update of state and screen; a
     * failure at any step goes to the error handler.
     */
    private void syncFilterData(final byte[] command) {
        Observable.just(true)
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean needLogin) {
                        // The source emits only true, so the login check always runs before the
                        // write; the next step ignores its value.
                        return needLogin ? LoginVerifier.getInstance(FilterDetailsActivity.this).checkLogin() : Observable.just(true);
                    }
                })
                .flatMap(new Func1<Boolean, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> call(Boolean aBoolean) {
                        return RxBleManager.getInstance().writeAndReadBytes(command, 28);
                    }
                })
                .map(new Func1<byte[], byte[]>() {
                    @Override
                    public byte[] call(byte[] bytes) {
                        // A reply that fails the frame check becomes a CrcException error, so
                        // filterState is never updated from it.
                        if (!FrameCodec.isValidFrame(bytes))
                            throw Exceptions.propagate(new FrameCodec.CrcException(bytes));
                        return BleDataUtil.extractBytes(bytes, 1);
                    }
                })
                .subscribe(new Action1<byte[]>() {
                    @Override
                    public void call(byte[] bytes) {
                        // The state is updated before the texts are refreshed, since
                        // refreshLifeTexts reads from it.
                        filterState.setData(bytes);
                        refreshLifeTexts();

                        // The stripped reply goes back as key_latest_data with RESULT_OK, so the
                        // caller gets the new data when this screen closes; the screen itself
                        // stays open.
                        final Intent intent = new Intent();
                        intent.putExtra("key_latest_data", bytes);
                        setResult(Activity.RESULT_OK, intent);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A BmobException passes its own error code back as the result code, and
                        // every other error uses 100000; the instanceof test also covers null. In
                        // both cases the screen then closes.
                        if (throwable != null && throwable instanceof BmobException) {
                            BmobException exception = (BmobException) throwable;
                            setResult(exception.getErrorCode());
                        } else {
                            setResult(100000);
                        }
                        finish();
                    }
                });
    }

    /**
     * Rewrites all five life texts from filterState; called at creation and after each successful
     * sync.
     */
    private void refreshLifeTexts() {
        showLifeDays(tvLifePrefiltrationPP, filterState.getPrefiltrationPPLeftLife());
        showLifeDays(tvLifePrefiltrationActivatedCarbon, filterState.getPrefiltrationActivatedCarbonLeftLife());
        showLifeDays(tvLifeReverseOsmosisMembrane, filterState.getReverseOsmosisMembraneLeftLife());
        showLifeDays(tvLifeRemineralizerControlPHFilter, filterState.getRemineralizerControlPHFilterLeftLife());
        showLifeDays(tvLifeUVLamp, filterState.getUVLampLeftLife());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only accepted edits are acted on; a cancelled edit falls through to super without
        // sending anything.
        if (resultCode == Activity.RESULT_OK) {
            // Request codes 4..8 map to the filter indexes 0..4
            int filterIndex;
            switch (requestCode) {
                case 4:
                    filterIndex = 0;
                    break;
                case 5:
                    filterIndex = 1;
                    break;
                case 6:
                    filterIndex = 2;
                    break;
                case 7:
                    filterIndex = 3;
                    break;
                case 8:
                    filterIndex = 4;
                    break;
                default:
                    // Unknown request codes return here without reaching super.
                    return;
            }
            // The edited value comes back as key_data, with -1 when the extra is missing.
            // withFilterLife builds the new data for one stage, which is then framed and sent; for
            // example request code 6 updates the membrane stage, index 2.
            int filterLife = data.getIntExtra("key_data", -1);
            byte[] command = FrameCodec.wrapFrame(filterState.withFilterLife(filterLife, filterIndex));
            syncFilterData(command);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_details);
        ButterKnife.bind(this);
        // Saved state takes priority over the intent, so a recreated screen keeps data synced
        // since launch.
        if (savedInstanceState != null) {
            filterState = savedInstanceState.getParcelable("purifilerstate");
            onlineUser = savedInstanceState.getBoolean("onlineuser");
        } else {
            filterState = getIntent().getParcelableExtra("purifilerstate");
            onlineUser = getIntent().getBooleanExtra("onlineuser", false);
        }
        // The set buttons appear only for online users, so offline users can see filter life but
        // not change it.
        ibPrefiltrationPP.setVisibility(onlineUser ? View.VISIBLE : View.GONE);
        ibPrefiltrationActivatedCarbon.setVisibility(onlineUser ? View.VISIBLE : View.GONE);
        ibReverseOsmosisMembrane.setVisibility(onlineUser ? View.VISIBLE : View.GONE);
        ibRemineralizerControlPHFilter.setVisibility(onlineUser ? View.VISIBLE : View.GONE);
        ibUVLamp.setVisibility(onlineUser ? View.VISIBLE : View.GONE);
        // Runs after ButterKnife.bind and after filterState is set, since it needs both.
        refreshLifeTexts();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the latest synced state, not the one from the launching intent.
        outState.putParcelable("purifilerstate", filterState);
        outState.putBoolean("onlineuser", onlineUser);
        super.onSaveInstanceState(outState);
    }

    @OnClick({R.id.btn_set_prefiltration_PP,
            R.id.btn_set_prefiltration_activated_carbon,
            R.id.btn_set_reverse_osmosis_membrane,
            R.id.btn_set_remineralizer_control_PH_filter,
            R.id.btn_set_UV_lamp})
    void setParams(View view) {
        // Each button maps to its own hint, current used-life value and request code from 4 to 8;
        // onActivityResult uses these codes to find the stage index.
        String hint, defaultValue;
        int requestCode;

        switch (view.getId()) {
            case R.id.btn_set_prefiltration_PP:
                hint = getString(R.string.hint_set_prefiltration_PP);
                // The edit box starts from the used life, not from the remaining life shown on
                // screen.
                defaultValue = String.valueOf(filterState.getPrefiltrationPPUsedLife());
                requestCode = 4;
                break;
            case R.id.btn_set_prefiltration_activated_carbon:
                hint = getString(R.string.hint_set_prefiltration_activated_carbon);
                defaultValue = String.valueOf(filterState.getPrefiltrationActivatedCarbonUsedLife());
                requestCode = 5;
                break;
            case R.id.btn_set_reverse_osmosis_membrane:
                hint = getString(R.string.hint_set_reverse_osmosis_membrane);
                defaultValue = String.valueOf(filterState.getReverseOsmosisMembraneUsedLife());
                requestCode = 6;
                break;
            case R.id.btn_set_remineralizer_control_PH_filter:
                hint = getString(R.string.hint_set_remineralizer_control_PH_filter);
                defaultValue = String.valueOf(filterState.getRemineralizerControlPHFilterUsedLife());
                requestCode = 7;
                break;
            case R.id.btn_set_UV_lamp:
                hint = getString(R.string.hint_set_UV_lamp);
                defaultValue = String.valueOf(filterState.getUVLampUsedLife());
                requestCode = 8;
                break;
            default:
                return;
        }

        // EditActivity gets the func_FL key, the hint and the default text; its reply arrives in
        // onActivityResult under the request code chosen above.
        final Intent intent = new Intent();
        intent.setClass(FilterDetailsActivity.this, EditActivity.class);
        intent.putExtra("key_func", "func_FL");
        intent.putExtra("key_hint", hint);
        intent.putExtra("key_default", defaultValue);
        startActivityForResult(intent, requestCode);
    }
}
