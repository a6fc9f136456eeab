/*
 * Lets the user write a topic for one circle and send it to the server. The circle id arrives in
 * the launching Intent. The toolbar send action checks the network and that the title or the body
 * has text, shows a progress overlay and posts the fields through an RxJava Observable. The
 * optional title row and its add row swap visibility in onClick. On success a toast shows and the
 * screen closes; on failure the overlay hides and the typed text stays for another try.
 */
package com.draradex.android.ui.activity;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.draradex.android.R;
import com.draradex.android.bean.CommentResponse;
import com.draradex.android.retrofit.ApiService;
import com.draradex.android.retrofit.HttpRequest;
import com.draradex.android.retrofit.RetrofitUtil;
import com.draradex.android.ui.base.BaseActivity;
import com.draradex.android.utils.Logs;
import com.draradex.android.utils.PublicMethod;
import com.draradex.android.utils.ToastUtil;
import com.draradex.android.utils.TvboxUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Observer;

/**
 * 发布话题界面
 */

public class PublishActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.edt_text)
    EditText mEdttext;
    @BindView(R.id.edt_publish_title)
    EditText mEdtTitle;
    @BindView(R.id.rl_publish_title)
    RelativeLayout mLlPublishTitle;
    @BindView(R.id.tv_delete_title)
    TextView mTvDeleteTitle;
    @BindView(R.id.rl_add_title)
    RelativeLayout mRlAddTitle;
    @BindView(R.id.tv_add_title)
    TextView mTvAddTitle;
    @BindView(R.id.rl_publishing)
    RelativeLayout mRlPublishing;


    /**
     * Holds the activity itself so the Observer callbacks in startCommitHuati can pass a Context
     * to toasts, where this would refer to the anonymous observer.
     */
    private Context context;
    /**
     * Read once in initData from the Intent extra "qzid". If the extra is missing it stays null
     * and is put into the request map as null.
     */
    private String qzid;//圈子id

    @Override
    public int getLayoutId() {
        return R.layout.activity_publish;
    }

    @Override
    public void initViews() {
        context = this;
        initToolbar();
        initClick();
        initData();
    }

    private void initData() {
        qzid = getIntent().getStringExtra("qzid");
        Logs.i("发布的圈子id：" + qzid);
    }

    private void initClick() {
        mTvAddTitle.setOnClickListener(this);
        mTvDeleteTitle.setOnClickListener(this);
    }

    private void initToolbar() {
        mToolbar.setTitle("发布话题");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setNavigationIcon(R.mipmap.ic_navbar_up);
        // Registering the toolbar as the action bar is what makes onCreateOptionsMenu place the
        // send item on it.
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 添加标题与删除标题
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Add and delete swap visibility, so exactly one of the add row and the title row is
        // showing. Deleting hides the title and clears its text.
        if (view == mTvAddTitle) {
            //添加标题
            mRlAddTitle.setVisibility(View.GONE);
            mLlPublishTitle.setVisibility(View.VISIBLE);
        } else if (view == mTvDeleteTitle) {
            //删除标题
            mRlAddTitle.setVisibility(View.VISIBLE);
            mLlPublishTitle.setVisibility(View.GONE);
            mEdtTitle.setText("");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_menu_send, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Without a network the send is refused before any field is read, and returning true
            // marks the menu event as handled.
            case R.id.action_send:
                //发布
                if (!TvboxUtil.checkNet(context)) {
                    ToastUtil.showShort(this, getResources().getString(R.string.no_network_tips));
                    return true;
                }
                // Text is taken as typed, not trimmed, so a title or body of only spaces counts as
                // non-empty and passes the check below.
                String title = mEdtTitle.getText().toString();
                String text = mEdttext.getText().toString();
                // Publishing goes ahead when either field has text; only both empty is rejected.
                // Deleting the title clears it, so a deleted title is not sent.
                if (TextUtils.isEmpty(text) && TextUtils.isEmpty(title)) {
                    Logs.i("标题和内容都是空");
                    ToastUtil.showShort(this, getResources().getString(R.string.publish_huati_empty_tips));
                    return true;
                }
                // The overlay stays up until onCompleted or onError hides it; on success onNext
                // also finishes the activity.
                mRlPublishing.setVisibility(View.VISIBLE);
                startCommitHuati(title, text);
                PublicMethod.closeInputMethod(mEdttext, this);
                break;
        }
        // Every item returns true here, handled or not, so super.onOptionsItemSelected is never
        // reached.
        return true;
    }

    /**
     * Sends the title, body and circle id, with a fixed type of 0 and an app key, as a form map to
     * the commit endpoint. The title is sent even when empty, as an empty string.
     */
    private void startCommitHuati(String title, String text) {
        Map<String, Object> params = new HashMap<>();
        params.put("title", title);
        params.put("text", text);
        params.put("qzid", qzid);
        params.put("type", 0);
        params.put("app", "YOUR_APP_ID");
        Observable<CommentResponse> observable = RetrofitUtil.getRetrofit().create(ApiService.class)
                .commitHuati("https://update.api.example/api_moblie_idol_userquanzi.php?action=commit_message", params);
        HttpRequest.setSubscribe(observable, new Observer<CommentResponse>() {
            @Override
            public void onCompleted() {
                Logs.i("发布评论Completed()");
                mRlPublishing.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                Logs.i("发布异常：" + e.toString());
                mRlPublishing.setVisibility(View.GONE);
                ToastUtil.showShort(context, "发布失败");
            }

            @Override
            public void onNext(CommentResponse response) {
                Logs.i("发布评论onNext：" + response.toString());
                ToastUtil.showShort(context, "发布成功");
                finish();
            }
        });
    }
}
