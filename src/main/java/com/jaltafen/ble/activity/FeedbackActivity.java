/*
 * Sends a user feedback report to the Bmob backend. Filter data, an address and a screenshot path
 * come from the intent or the saved state. submitFeedback requires the content, serial number and
 * contact fields to be filled. An RxJava chain then uploads the screenshot, builds a Feedback
 * record from the form and filter data with the file attached, and saves it. The submit view is
 * disabled while the chain runs and re-enabled on success or error; success also clears the form.
 */
package com.jaltafen.ble.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.jaltafen.ble.R;
import com.jaltafen.ble.object.FilterState;
import com.jaltafen.ble.object.Feedback;
import com.jaltafen.ble.util.ErrorToaster;
import com.jaltafen.ble.util.ShakeAnimator;
import com.jaltafen.ble.util.ViewUtils;

import java.io.File;

public class FeedbackActivity extends AppCompatActivity {
    @BindView(R.id.edittext_content) EditText etContent;
    @BindView(R.id.edittext_serialNumber) EditText etSerialNumber;
    @BindView(R.id.edittext_contactInfo) EditText etContactInfo;
    @BindView(R.id.toolbar) Toolbar toolbar;
    /**
     * These three come from the launching intent on first start and from the saved bundle after
     * recreation.
     */
    private String address;
    private String imagePath;
    private FilterState filterData;

    /**
     * The keyboard's Done action on the contact field submits as if the submit button were tapped.
     * Returning true marks the action consumed; false lets other actions keep their default
     * handling.
     */
    @OnEditorAction boolean allFilled(int actionId) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitFeedback(ButterKnife.findById(this, R.id.btn_submit));
            return true;
        } else {
            return false;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        // A saved bundle takes precedence over the intent; onSaveInstanceState writes the same
        // three keys.
        if (savedInstanceState != null) {
            filterData = savedInstanceState.getParcelable("key_data");
            address = savedInstanceState.getString("key_addr");
            imagePath = savedInstanceState.getString("key_path");
        } else {
            Intent intent = getIntent();
            filterData = intent.getParcelableExtra("key_data");
            address = intent.getStringExtra("key_addr");
            imagePath = intent.getStringExtra("key_path");
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });

    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("key_data", filterData);
        outState.putString("key_addr", address);
        outState.putString("key_path", imagePath);
        // These keys must match the ones read in onCreate.
        super.onSaveInstanceState(outState);
    }

    /**
     * v is the submit button in both callers, so it can be disabled and re-enabled around the
     * request.
     */
    @OnClick void submitFeedback(final View v) {
        ViewUtils.hideKeyboard(this);
        // The checks run in form order and stop at the first empty field, which is shaken and
        // explained in a toast. Nothing is sent until all three fields are filled.
        if (TextUtils.isEmpty(etContent.getText().toString())) {
            ShakeAnimator.shakeView(this, etContent);
            Toast.makeText(this, R.string.toast_empty_feedback_content, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(etSerialNumber.getText().toString())) {
            ShakeAnimator.shakeView(this, etSerialNumber);
            Toast.makeText(this, R.string.toast_empty_feedback_serial_number, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(etContactInfo.getText().toString())) {
            ShakeAnimator.shakeView(this, etContactInfo);
            Toast.makeText(this, R.string.toast_empty_feedback_contact_info, Toast.LENGTH_SHORT).show();
            return;
        }
        // Each stage runs only after the previous one emits: the path becomes a BmobFile, the
        // upload emits that file on success, the form becomes a Feedback, and the save emits an
        // empty string. An error at any stage skips the rest and reaches the error callback below.
        Observable.just(imagePath).map(new Func1<String, BmobFile>() {
            @Override public BmobFile call(String s) {
                return new BmobFile(new File(s));
            }
        }).flatMap(new Func1<BmobFile, Observable<BmobFile>>() {
            @Override public Observable<BmobFile> call(final BmobFile file) {
                return Observable.create(new Observable.OnSubscribe<BmobFile>() {
                    @Override
                    public void call(final Subscriber<? super BmobFile> subscriber) {
                        subscriber.onStart();
                        // upload reports through a callback, and this Observable wraps it so the
                        // callback decides when the next stage runs.
                        file.upload(FeedbackActivity.this, new UploadFileListener() {
                            @Override
                            public void onSuccess() {
                                subscriber.onNext(file);
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                subscriber.onError(new BmobException(i, s));
                                subscriber.onCompleted();
                            }
                        });
                    }
                });
            }
        }).flatMap(new Func1<BmobFile, Observable<Feedback>>() {
            @Override public Observable<Feedback> call(BmobFile file) {
                // The form fields are read here, after the upload finishes, not when submit was
                // tapped.
                Feedback feedback = new Feedback();
                feedback.setSerialNumber(etSerialNumber.getText().toString());
                feedback.setContactInfo(etContactInfo.getText().toString());
                feedback.setContent(etContent.getText().toString());
                // Each filter stage contributes both its used and its left life, and the set and
                // measured TDS follow. The report records the device state passed in with the
                // intent.
                feedback.setPrefiltrationPPUsedLife(filterData.getPrefiltrationPPUsedLife());
                feedback.setPrefiltrationPPLeftLife(filterData.getPrefiltrationPPLeftLife());

                feedback.setPrefiltrationActivatedCarbonUsedLife(filterData.getPrefiltrationActivatedCarbonUsedLife());
                feedback.setPrefiltrationActivatedCarbonLeftLife(filterData.getPrefiltrationActivatedCarbonLeftLife());

                feedback.setReverseOsmosisMembraneUsedLife(filterData.getReverseOsmosisMembraneUsedLife());
                feedback.setReverseOsmosisMembraneLeftLife(filterData.getReverseOsmosisMembraneLeftLife());

                feedback.setRemineralizerControlPHFilterUsedLife(filterData.getRemineralizerControlPHFilterUsedLife());
                feedback.setRemineralizerControlPHFilterLeftLife(filterData.getRemineralizerControlPHFilterLeftLife());

                feedback.setUVLampUsedLife(filterData.getUVLampUsedLife());
                feedback.setUVLampLeftLife(filterData.getUVLampLeftLife());

                feedback.setSettedTDS(filterData.getSettedTDS());
                feedback.setRealTDS(filterData.getRealTDS());

                feedback.setAddr(address);
                // Attaching the uploaded file links the record to the screenshot stored by the
                // previous stage.
                feedback.setScreenshot(file);
                return Observable.just(feedback);
            }
        }).flatMap(new Func1<Feedback, Observable<String>>() {
            @Override public Observable<String> call(final Feedback feedback) {
                return Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(final Subscriber<? super String> subscriber) {
                        subscriber.onStart();
                        feedback.save(FeedbackActivity.this, new SaveListener() {

                            @Override
                            public void onSuccess() {
                                // The emitted string carries no data; its arrival only signals
                                // that the save succeeded.
                                subscriber.onNext("");
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                subscriber.onError(new BmobException(errorCode, errorMsg));
                                subscriber.onCompleted();
                            }
                        });
                    }
                });
            }
        }).doOnSubscribe(new Action0() {
            // Runs when subscribe is called, before the upload starts, so the button stays
            // disabled while the request is in flight.
            @Override public void call() {
                v.setEnabled(false);
            }
        }).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                // The form is cleared only on success, so a failed attempt keeps the user's text
                // for another try.
                etContent.setText("");
                etSerialNumber.setText("");
                etContactInfo.setText("");
                v.setEnabled(true);
                Toast.makeText(FeedbackActivity.this, R.string.toast_feedback_success, Toast.LENGTH_SHORT).show();
            }
        }, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
                v.setEnabled(true);
                // The upload and save stages report failures as BmobException, and its error code
                // is passed to ErrorToaster together with the toolbar.
                ErrorToaster.showErrorToast(FeedbackActivity.this, toolbar, ((BmobException) throwable).getErrorCode());
            }
        });
    }
}
