/*
 * Shows a cancelable dialog built from the dialog_download_idol layout, with a close icon and a
 * download text. The constructors are protected, so outside this package and its subclasses
 * Builder is the way to get one. Tapping close only hides the dialog. Tapping download hides it,
 * shows a short start toast through the application instance, and hands a server URL built by
 * RetrofitUtil.serverUrl to FileUtil.downloadIdolapk. create() only builds the dialog with the
 * dialog style, so callers still need to call show(), which triggers onCreate and wires the views.
 */
package com.draradex.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draradex.android.R;
import com.draradex.android.TvboxApplication;
import com.draradex.android.retrofit.RetrofitUtil;
import com.draradex.android.utils.FileUtil;
import com.draradex.android.utils.ToastUtil;

public class DownloadIdolDialog extends AlertDialog implements View.OnClickListener{
    private ImageView mIvClose;
    private TextView mTvDownload;

    protected DownloadIdolDialog(@NonNull Context context) {
        super(context);
    }

    protected DownloadIdolDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected DownloadIdolDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The layout must be set before initView, because findViewById searches the content view
        // and would return null otherwise, which would make the listener calls fail.
        setContentView(R.layout.dialog_download_idol);
        initView();
    }

    private void initView() {
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mTvDownload = (TextView) findViewById(R.id.tv_download);
        mIvClose.setOnClickListener(this);
        mTvDownload.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the two fields. hide() keeps the dialog object, so
        // it can be shown again without rebuilding.
        if (v == mIvClose) {
            hide();
        } else if (v == mTvDownload) {
            hide();
            ToastUtil.showShort(TvboxApplication.getInstance(), R.string.download_idol_start);
            FileUtil.downloadIdolapk(RetrofitUtil.serverUrl("http://download.example/android/app_download.php"));
        }
    }

    public static class Builder {
        private Context context;
        public Builder(Context context) {
            this.context = context;
        }

        public DownloadIdolDialog create(){
            DownloadIdolDialog dialog = new DownloadIdolDialog(context, R.style.dialog);
            return dialog;
        }
    }
}
