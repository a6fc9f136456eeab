/*
 * Shows the download management screen by adding a DownloadFragment to the frame layout when the
 * views are set up. When the activity is destroyed, it broadcasts an "edit_state_change" intent
 * with "edit" set to false.
 */
package com.draradex.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.draradex.android.R;
import com.draradex.android.TvboxApplication;
import com.draradex.android.ui.base.BaseActivity;
import com.draradex.android.ui.fragment.DownloadFragment;

public class DownloadActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    public void initViews() {

        Bundle bundle = new Bundle();
        // Arguments for DownloadFragment; this screen always passes "from" as FROM_DOWNLOAD_MANAGE.
        bundle.putInt("from", DownloadFragment.FROM_DOWNLOAD_MANAGE);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        DownloadFragment downloadFragment = DownloadFragment.newInstance(bundle);
        transaction.add(R.id.framelayout, downloadFragment);
        // Unlike commit(), this does not throw if the activity state has already been saved, but
        // the add can then be lost when the state is restored.
        transaction.commitAllowingStateLoss();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent();
        intent.setAction("edit_state_change");
        intent.putExtra("edit", false);
        // This is sent through the application instance after super.onDestroy(), so it still goes
        // out while the activity is being torn down.
        TvboxApplication.getInstance().sendBroadcast(intent);
    }
}
