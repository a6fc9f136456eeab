/*
 * Splash screen that requests an InitValue from the server, passes a number from it to
 * JumpUtils.jumpNonData and then closes itself. onCreate starts the request. A response passes its
 * download value to jump, while an error passes 0, so either outcome leaves the splash. jump
 * schedules finish() 100 ms later and keeps that timer's Subscription so onDestroy can cancel it.
 */
package com.draradex.android;

import android.os.Bundle;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.draradex.android.bean.InitValue;
import com.draradex.android.retrofit.ApiService;
import com.draradex.android.retrofit.HttpRequest;
import com.draradex.android.retrofit.RetrofitUtil;
import com.draradex.android.ui.base.BaseActivity;
import com.draradex.android.utils.JumpUtils;
import com.draradex.android.utils.Logs;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Action1;

public class SplashActivity extends BaseActivity {

    /**
     * Null until jump runs, which is why onDestroy checks it before use.
     */
    private Subscription mFinishThis;

    /** 根布局为RelativeLayout */
    @BindView(R.id.rl_root)
    RelativeLayout mRlroot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initValue();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initViews() {}

    private void initValue() {
        Observable<InitValue> observable = RetrofitUtil.getRetrofit().create(ApiService.class).getInitValue();
        HttpRequest.setSubscribe(observable, new Observer<InitValue>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                jump(0);
            }

            @Override
            public void onNext(InitValue response) {
                Logs.i("是否debug模式：" + response.toString());
                jump(response.getDownload());
            }
        });
    }

    private void jump(int debug) {
        JumpUtils.jumpNonData(TvboxApplication.getInstance().getApplicationContext(), debug);
        mFinishThis = Observable.timer(100, TimeUnit.MILLISECONDS).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a finish still waiting on its 100 ms timer, so it does not run after the
        // activity is destroyed; a timer that has already fired or been cancelled is skipped.
        if (mFinishThis != null && !mFinishThis.isUnsubscribed())
            mFinishThis.unsubscribe();
    }
}
