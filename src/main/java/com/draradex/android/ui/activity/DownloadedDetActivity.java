/*
 * Lists the finished episodes stored for one videoId and lets the user play or remove them.
 * initViews binds the views, builds the adapter and loads the list from DownloadSharedPreference,
 * and onRestart reloads it. mDatas is shared with the adapter, and each DownloadBean carries the
 * edit-state and checked flags that row binding, select-all and delete all read. Edit mode is
 * toggled by the edit label or the back key. Each deletion removes store records, broadcasts
 * "downloaded_det_delete", and closes the screen once the list is empty.
 */
package com.draradex.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draradex.android.R;
import com.draradex.android.downloader.DownloadBean;
import com.draradex.android.downloader.DownloadSharedPreference;
import com.draradex.android.manager.BaseAdapterHelper;
import com.draradex.android.manager.MyViewHolder;
import com.draradex.android.ui.base.BaseActivity;
import com.draradex.android.utils.JumpUtils;
import com.draradex.android.utils.Logs;
import com.draradex.android.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import rx.Observable;
import rx.functions.Action1;

public class DownloadedDetActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private TextView mTvTitle;
    private TextView mTvSelecteAll;
    private TextView mTvDelete;
    private TextView mTvEdit;
    private ImageButton mIbtnReturn;
    private RelativeLayout mRlDelete;
    private ListView listview;
    private LinearLayout mEmptyView;
    private ArrayList<DownloadBean> mDatas = new ArrayList<>(); // 已下载的剧集列表数据
    /**
     * After initData this holds the same list object as mDatas, so changes to mDatas show once
     * notifyDataSetChanged is called.
     */
    private BaseAdapterHelper<DownloadBean> adapter;
    private View mEditView;
    /**
     * Key for every store query and delete, read from the "videoId" intent extra.
     */
    private String videoId;
    private boolean mAllSelected = false; // 是否已全选

    @Override
    public int getLayoutId() {
        return R.layout.activity_downloaded_detail;
    }

    @Override
    public void initViews() {
        context = this;
        videoId = getIntent().getStringExtra("videoId");
        Logs.i("videoId == " + videoId);

        // Order matters: initView must find listview before initAdapter sets its adapter, and
        // initAdapter must create the adapter before initData hands it the loaded list.
        initView();
        initAdapter();
        initData();

    }

    private void initView() {
        mIbtnReturn = (ImageButton) findViewById(R.id.ibtn_return);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvEdit = (TextView) findViewById(R.id.tv_edit);
        mEditView = findViewById(R.id.view_edit);
        mEmptyView = (LinearLayout) findViewById(R.id.empty_view);
        listview = (ListView) findViewById(R.id.listview);

        // Must run before the listeners below, because it assigns mTvSelecteAll and mRlDelete,
        // which are null until then.
        initEditView(mEditView);

        mIbtnReturn.setOnClickListener(this);
        mTvEdit.setOnClickListener(this);
        mTvSelecteAll.setOnClickListener(this);
        mRlDelete.setOnClickListener(this);

    }

    private void initEditView(View v) {
        mTvSelecteAll = (TextView) v.findViewById(R.id.tv_select_all);
        mRlDelete = (RelativeLayout) v.findViewById(R.id.rl_delete);
        mTvDelete = (TextView) v.findViewById(R.id.tv_delete);
    }

    private void initAdapter() {
        adapter = new BaseAdapterHelper<DownloadBean>(this, mDatas, R.layout.list_item_downloaded_detail) {

            @Override
            public void convert(MyViewHolder holder, final DownloadBean item,final int position) {
                setVideoData(holder,item,position);
            }
        };
        listview.setAdapter(adapter);
    }

    private void setVideoData(MyViewHolder holder, final DownloadBean item, final int position) {
        holder.setText(R.id.tv_title, item.getBean_name());
        ImageView mIvSelecte = (ImageView) holder.getView(R.id.iv_selecte);
        // The selection icon appears only in edit state, and its image follows the checked flag.
        mIvSelecte.setVisibility(item.isEditState() ? View.VISIBLE : View.GONE);
        mIvSelecte.setImageDrawable(getResources().getDrawable(item.isChecked() ? R.drawable.ic_film_selected : R.drawable.ic_film_non_select));
        holder.setOnClickListener(R.id.rl_root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isEditState()) {// 是编辑状态
                    // Toggles the bean at this position, then recomputes the delete button and the
                    // select-all label; e.g. checking the last unchecked of three beans makes
                    // isAllSeletcted true, so the label becomes 全不选.
                    mDatas.get(position).setChecked(!item.isChecked());
                    adapter.notifyDataSetChanged();
                    deleteBtnState(deleteAvailable());
                    selecteAllBtnState(isAllSeletcted());
                } else {
                    File file = new File(item.getM3u8Filepath());
                    // Outside edit mode, a row whose m3u8 file is still on disk opens the player;
                    // otherwise the row and its store record are removed.
                    if (file != null && file.exists()) {
                        JumpUtils.jumpToPlayerAc(item.get_id(), true, item.getM3u8Filepath(), item.getBean_name(), DownloadedDetActivity.this);
                    } else {
                        fileDelete(position, item.get_id());
                    }
                }
            }
        });

    }

    private void initData() {
        // Replaces mDatas with a fresh list from the store and hands it to the adapter, so both
        // reference the same list.
        mDatas = DownloadSharedPreference.getInstance().queryIndownloadDoneDownloadbeanList(videoId);
        if (mDatas != null && mDatas.size() > 0) {
            adapter.setmDatas(mDatas);
            adapter.notifyDataSetChanged();
            showEmptyView(false);

            // Only logs each loaded bean.
            Observable.from(mDatas).subscribe(new Action1<DownloadBean>() {
                @Override
                public void call(DownloadBean downloadBean) {
                    Logs.i("已下载的剧集：" + downloadBean.toString());
                }
            });

        } else {
            showEmptyView(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mIbtnReturn) {
            finish();

        } else if (v == mTvEdit) {//编辑
            // Enters edit mode when the edit panel is hidden and leaves it when the panel is
            // visible.
            edit(mEditView.getVisibility() == View.VISIBLE ? false : true);

        } else if (v == mTvSelecteAll) {//全选
            // Trace from mAllSelected false: every bean is checked, delete turns enabled, and
            // selecteAllBtnState(true) sets the label to 全不选 and mAllSelected to true. The next
            // click reverses all of it, and selecteAllBtnState sets the final label text.
            selectAll(!mAllSelected);
            mTvSelecteAll.setText(mAllSelected ? "全选" : "全不选");
            deleteBtnState(!mAllSelected);
            selecteAllBtnState(mAllSelected ? false : true);

        } else if (v == mRlDelete) {//删除
            deleteItem();
            // Nothing checked is left after deleteItem, so the delete button is greyed out.
            deleteBtnState(false);
        }

    }

    /**
     * Setting edit state on every bean is what shows or hides each row's selection icon. Leaving
     * edit mode also clears every checked flag and resets the delete and select-all controls.
     */
    public void edit(boolean isVisible) {
        mEditView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mTvEdit.setText(isVisible ? " 取消" : "编辑");

        for (int i = 0; i < mDatas.size(); i++) {
            mDatas.get(i).setEditState(isVisible);
        }
        adapter.notifyDataSetChanged();

        if (!isVisible) {
            deleteBtnState(false);
            selecteAllBtnState(false);
            selectAll(false);
        }
    }

    public void editInvisible(boolean invisible) {
        mTvEdit.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
    }

    public void selectAll(boolean selected) {
        for (int i = 0; i < mDatas.size(); i++) {
            mDatas.get(i).setChecked(selected);
        }
        adapter.notifyDataSetChanged();
    }

    public void deleteItem() {
        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // list. Each checked bean is also deleted from the store under videoId and its own id.
        Iterator iterator = mDatas.iterator();
        while (iterator.hasNext()) {
            DownloadBean item = (DownloadBean) iterator.next();
            if (item.isChecked()) {
                DownloadSharedPreference.getInstance().deleteIndownloadDone(videoId, item.get_id());
                iterator.remove();
            }
        }
        adapter.notifyDataSetChanged();

        // Once nothing is left the screen closes, yet memoryUpdate still runs afterwards.
        if (mDatas.size() == 0) {
            showEmptyView(true);
            edit(false);
            editInvisible(true);
            finish();
        }

        memoryUpdate();
    }

    /**
     * position indexes mDatas, the list the adapter binds rows from; video_id is the bean's own
     * id, while the store key is the videoId field.
     */
    private void fileDelete(int position, String video_id) {
        ToastUtil.showShort(context, "文件已被删除");
        mDatas.remove(position);
        adapter.notifyDataSetChanged();
        DownloadSharedPreference.getInstance().deleteIndownloadDone(videoId, video_id);


        if (mDatas.size() == 0) {
            showEmptyView(true);
            edit(false);
            editInvisible(true);
            finish();
        }

        memoryUpdate();
    }

    /**
     * Both deletion paths end here, sending a "downloaded_det_delete" broadcast with no extras.
     */
    private void memoryUpdate() {
        Intent intent = new Intent();
        intent.setAction("downloaded_det_delete");
        sendBroadcast(intent);
    }

    private void showEmptyView(boolean isEmpty) {
        if (isEmpty) {
            mEmptyView.setVisibility(View.VISIBLE);
            listview.setVisibility(View.INVISIBLE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.INVISIBLE);
            listview.setVisibility(View.VISIBLE);
        }
    }

    public void deleteBtnState(boolean available) {
        if (available) {
            Drawable drawableTop = getResources().getDrawable(R.drawable.ic_film_delete);//这里拿到drawable
            // setCompoundDrawables draws nothing without bounds, so bounds are set to the
            // drawable's minimum size first; the drawable goes in the left slot.
            drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
            mTvDelete.setCompoundDrawables(drawableTop, null, null, null);
            mTvDelete.setTextColor(getResources().getColor(R.color.tvbox_red));
        } else {
            Drawable drawableTop = getResources().getDrawable(R.drawable.ic_film_non_delete);//这里拿到drawable
            drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
            mTvDelete.setCompoundDrawables(drawableTop, null, null, null);
            mTvDelete.setTextColor(getResources().getColor(R.color.tvbox_hint_text_color_ccc));
        }
    }

    public void selecteAllBtnState(boolean allSelected) {
        mTvSelecteAll.setText(allSelected ? "全不选" : "全选");
        mAllSelected = allSelected;
    }

    /**
     * Returns true as soon as one bean is checked, and false for an empty list.
     */
    public boolean deleteAvailable() {
        boolean available = false;
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).isChecked()) {
                available = true;
                break;
            }
        }
        return available;
    }

    /**
     * True only when the list is non-empty and every bean is checked. For [checked, unchecked],
     * the first pass sets true and the second breaks with false; an empty list never enters the
     * loop and returns false.
     */
    public boolean isAllSeletcted() {
        boolean allSelect = false;
        for (int i = 0; i < mDatas.size(); i++) {
            if (!mDatas.get(i).isChecked()) {
                allSelect = false;
                break;
            }
            allSelect = true;
        }
        return allSelect;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here; other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyDown();
            return true;
        } else {
            return false;
        }

    }

    private void backKeyDown() {
        // In edit mode, back only leaves edit mode instead of closing the screen.
        if (mEditView.getVisibility() == View.VISIBLE) {
            edit(false);
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads from the store each time the activity returns from being stopped, so records
        // removed meanwhile drop out of the list.
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
