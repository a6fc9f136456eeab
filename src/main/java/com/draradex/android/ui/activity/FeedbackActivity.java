/*
 * Collects a contact and a feedback message, checks that both are filled in, and posts them with
 * channel and device details through the Retrofit ApiService. A send click validates the fields,
 * hides the keyboard and shows the sending overlay. On error, the request callback hides the
 * overlay so the user can retry. On success, it waits briefly, then hides the overlay, shows a
 * done toast and closes the screen.
 */
package com.draradex.android.ui.activity;

import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.draradex.android.R;
import com.draradex.android.TvboxApplication;
import com.draradex.android.retrofit.ApiService;
import com.draradex.android.retrofit.HttpRequest;
import com.draradex.android.retrofit.RetrofitUtil;
import com.draradex.android.ui.base.BaseActivity;
import com.draradex.android.utils.Logs;
import com.draradex.android.utils.PublicMethod;
import com.draradex.android.utils.ToastUtil;
import com.draradex.android.utils.TvboxUtil;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Observer;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.edt_contact)
    EditText mEdtcontact;
    @BindView(R.id.edt_content)
    EditText mEdtcontent;
    @BindView(R.id.tv_send)
    TextView mTvsend;
    @BindView(R.id.rl_sending)
    RelativeLayout mRlsending;
    @BindView(R.id.ll_transparent)
    LinearLayout mLltranslayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initViews() {
        initToolbar();
        initclick();
    }

    private void initToolbar() {
        mToolbar.setTitle("反馈");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setNavigationIcon(R.mipmap.ic_navbar_up);
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initclick() {
        mTvsend.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == mTvsend) {
            String contact = mEdtcontact.getText().toString().trim();
            String content = mEdtcontent.getText().toString().trim();
            // Contact is checked before content, so with both empty only the contact tip shows.
            if (TextUtils.isEmpty(contact)) {
                ToastUtil.showShort(this, R.string.feedback_contact_tip);
            } else if (TextUtils.isEmpty(content)) {
                ToastUtil.showShort(this, R.string.feedback_content_tip);
            } else {
                // The keyboard is closed and the overlay shown before the request starts, so the
                // send label is covered while it runs.
                PublicMethod.closeInputMethod(mTvsend, this);
                showSending(true);
                // Arguments go in as content then contact, and the contact becomes the link
                // parameter.
                startCommitFeedback(content, contact);
            }
        }
    }

    private void startCommitFeedback(String content, String link) {
        // The channel id, device model and Android release string are sent with the feedback; the
        // two trailing integers are passed unchanged.
        String channel = TvboxUtil.getChanelId(TvboxApplication.getInstance());
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        Observable responseBodyObservable = RetrofitUtil.getRetrofit().create(ApiService.class).commitUserFeedback(content, link, channel, model, version, 2, 2);
        HttpRequest.setSubscribe(responseBodyObservable, new Observer<ResponseBody>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logs.i("反馈失败：" + e.toString());
                ToastUtil.showShort(FeedbackActivity.this, R.string.feedback_commit_fail);
                // Hiding the overlay leaves the fields editable so the user can send again.
                showSending(false);
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                Logs.i("反馈成功：" + responseBody.byteStream());
                // The overlay stays up for 1500 ms after a reply, then the done toast shows and
                // the activity finishes. Posting on mTvsend runs this on the UI thread.
                mTvsend.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSending(false);
                        ToastUtil.showShort(FeedbackActivity.this, R.string.feedback_commit_done);
                        finish();
                    }
                }, 1500);
            }
        });
    }

    private void showSending(boolean sending) {
        // The sending panel and the transparent layout are always shown or hidden together.
        mRlsending.setVisibility(sending ? View.VISIBLE : View.GONE);
        mLltranslayout.setVisibility(sending ? View.VISIBLE : View.GONE);
    }
}
