/*
 * Shows a splash screen, optionally loads a welcome image, then routes the user onward. onCreate
 * subscribes to loadWelcome, a one-shot Bmob query cut off after two seconds. The first Welcome
 * that has an image is drawn into ivWelcome, its link is kept in adUrl, and any failure is
 * ignored. When that stream ends either way, the stored user mode and current BmobUser decide
 * whether a delayed message goes to handler. Returns from login and from the ad browser re-enter
 * routing through onActivityResult.
 */
package com.jaltafen.ble.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;

import com.jaltafen.ble.R;
import com.jaltafen.ble.object.Welcome;
import com.jaltafen.ble.util.AppPreferences;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends AppCompatActivity {

    @BindView(R.id.ivWelcome)
    ImageView ivWelcome;
    @BindView(R.id.btn_offline)
    Button btnOffline;
    @BindView(R.id.btn_online)
    Button btnOnline;

    /**
     * Cleared when loading starts, so tapping the image does nothing until a Welcome with a link
     * arrives.
     */
    private String adUrl;
    private rx.Subscription welcomeSubscription;
    /**
     * What 1 opens the offline screen and what 2 the online screen, and both finish the splash.
     * What 3 opens login under request code 1 and keeps the splash alive.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) return;
            switch (msg.what) {
                case 1:
                    startActivity(new Intent(SplashActivity.this, OfflineUserActivity.class));
                    finish();
                    break;
                case 2:
                    startActivity(new Intent(SplashActivity.this, OnlineUserActivity.class));
                    finish();
                    break;
                case 3:
                    startActivityForResult(new Intent(SplashActivity.this, LoginActivity.class), 1);
                    break;
            }
        }
    };

    /**
     * Posts message 3 after 3000 ms when delay is true, else at once; gotoOffline and gotoOnline
     * follow the same pattern.
     */
    private void gotoLogin(boolean delay) {
        // 验证用户提示
        handler.sendEmptyMessageDelayed(3, delay ? 3000 : 0);
    }

    private void gotoOffline(boolean delay) {
        // 自动登录离线用户
        handler.sendEmptyMessageDelayed(1, delay ? 3000 : 0);
    }

    private void gotoOnline(boolean delay) {
        // 自动登录在线用户
        handler.sendEmptyMessageDelayed(2, delay ? 3000 : 0);
    }

    /**
     * The query runs at subscription. onCreate subscribes before onPostCreate clears the
     * first-launch flag, so the very first launch always queries the network. Later launches
     * accept a cached result up to one hour old.
     */
    private Observable<Welcome> loadWelcome() {
        return Observable.create(new Observable.OnSubscribe<Welcome>() {
            @Override
            public void call(final Subscriber<? super Welcome> subscriber) {
                subscriber.onStart();
                BmobQuery<Welcome> query = new BmobQuery<>();
                query.setCachePolicy(AppPreferences.isFirstLaunch(SplashActivity.this) ?
                        BmobQuery.CachePolicy.NETWORK_ONLY : BmobQuery.CachePolicy.CACHE_ELSE_NETWORK);
                query.setMaxCacheAge(TimeUnit.HOURS.toMillis(1));
                query.findObjects(SplashActivity.this, new FindListener<Welcome>() {
                    @Override
                    public void onSuccess(List<Welcome> list) {
                        // An empty or null list is reported as an error, so no image is shown but
                        // doOnTerminate still routes the user.
                        if (list == null || list.isEmpty()) {
                            subscriber.onError(new RuntimeException("Empty"));
                        } else {
                            subscriber.onNext(list.get(0));
                        }
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(int i, String s) {
                        subscriber.onError(new Throwable(s));
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * Removing all pending messages stops automatic routing while the browser is open. Routing
     * resumes in onActivityResult under request code 11.
     */
    @OnClick
    void gotoAdDetails() {
        if (TextUtils.isEmpty(adUrl)) return;
        handler.removeCallbacksAndMessages(null);
        BrowserActivity.launch(this, adUrl, 11);
    }

    @OnClick
    void offlineClicked() {
        AppPreferences.setUserMode(this, "usermode_offline");
        gotoOffline(false);
    }

    @OnClick
    void onlineClicked() {
        gotoLogin(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    gotoOnline(false);
                    break;
                // Repeats the launch routing without delay: offline mode goes offline, online mode
                // needs a current BmobUser, and any other state stays on the splash.
                case 11:
                    String userMode = AppPreferences.getUserMode(this);
                    BmobUser user = BmobUser.getCurrentUser(this);
                    if ("usermode_offline".equals(userMode)) {
                        gotoOffline(false);
                    } else if ("usermode_online".equals(userMode) && user != null) {
                        gotoOnline(false);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        final String userMode = AppPreferences.getUserMode(this);
        final BmobUser user = BmobUser.getCurrentUser(this);
        // timeout turns a query slower than two seconds into an error, and map throws for a
        // Welcome without an image; both end in the ignoring error handler.
        welcomeSubscription = loadWelcome()
                .timeout(2, TimeUnit.SECONDS)
                .map(new Func1<Welcome, Welcome>() {
                    @Override
                    public Welcome call(Welcome welcome) {
                        if (TextUtils.isEmpty(welcome.getImage(SplashActivity.this))) {
                            throw Exceptions.propagate(new Throwable());
                        }
                        return welcome;
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        adUrl = null;
                        // With no stored mode both buttons stay visible. They are hidden for
                        // offline mode or an existing user. For example, online mode with no
                        // current user keeps them visible.
                        if (TextUtils.isEmpty(userMode)) return;

                        if ("usermode_offline".equals(userMode)
                                || user != null) {
                            btnOffline.setVisibility(View.GONE);
                            btnOnline.setVisibility(View.GONE);
                        }
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        // Runs after completion and after error, so routing happens whether or not
                        // an image loaded. The three-second delay leaves time to tap the image.
                        if ("usermode_offline".equals(userMode)) {
                            gotoOffline(true);
                        } else if ("usermode_online".equals(userMode) && user != null) {
                            gotoOnline(true);
                        }
                    }
                })
                .subscribe(new Action1<Welcome>() {
                    @Override
                    public void call(Welcome welcome) {
                        adUrl = welcome.getLinkUrl();
                        com.bumptech.glide.Glide.with(SplashActivity.this)
                                .load(welcome.getImage(SplashActivity.this))
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                                .into(ivWelcome);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Ignored.
                    }
                });
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        welcomeSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // doOnSubscribe stores false as soon as the chain is subscribed, so this block runs only
        // once unless the flag is reset.
        if (AppPreferences.isFirstLaunch(this)) {
            new com.h.a.b_2(this)
                    .b(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.RECORD_AUDIO,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            AppPreferences.setFirstLaunch(SplashActivity.this, false);
                        }
                    })
                    .subscribe();
        }
    }
}
