/*
 * Shows the list of unfinished video downloads, lets the user pause, resume or retry each one, and
 * supports a multi-select edit mode for deleting entries. The list is loaded from
 * DownloadSharedPreference into mDatas, which the adapter also renders, so every change to mDatas
 * must be followed by notifyDataSetChanged. Row clicks and the pause-all button change the first
 * DownloadBean's state in memory and then ask DownloadSharedPreference to pause or resume it. A
 * broadcast receiver takes progress, speed, select-all, delete and edit-mode events and applies
 * them to the same list. The storage bar compares the total size of finished downloads with the
 * free phone memory.
 */
package com.draradex.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draradex.android.R;
import com.draradex.android.TvboxApplication;
import com.draradex.android.bean.Movie;
import com.draradex.android.downloader.DownloadBean;
import com.draradex.android.downloader.DownloadBeanVideo;
import com.draradex.android.downloader.DownloadSharedPreference;
import com.draradex.android.downloader.DownloadState;
import com.draradex.android.downloader.DownloadVideoService;
import com.draradex.android.interfaces.EditeStateChangeListener;
import com.draradex.android.manager.BaseAdapterHelper;
import com.draradex.android.manager.MyViewHolder;
import com.draradex.android.utils.FileUtil;
import com.draradex.android.utils.Logs;
import com.draradex.android.utils.TvboxUtil;
import com.draradex.android.utils.PublicMethod;
import com.draradex.android.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.Iterator;

import rx.Observable;
import rx.functions.Action1;

/**
 * Each entry of mDatas is a DownloadBeanVideo whose state, title, size and progress are read from
 * the first element of its download bean list.
 */
public class MyDownloadingFragment extends Fragment implements OnClickListener {

    private Context context;
    /**
     * Set at the end of onViewCreated, so setUserVisibleHint reloads data only once the views and
     * adapter exist.
     */
    private boolean init;
    /**
     * Host callback that drives the edit, delete and select-all buttons; it is only assigned in
     * newInstance, so a fragment built any other way logs instead of calling it.
     */
    private EditeStateChangeListener statelistener;
    // 防止快速点击
    private static long lastClickTime;
    private TextView mTvPauseAll;
    private RelativeLayout mRlMemory;
    private ProgressBar mPbMemory;
    private TextView mTvMemory;
    /**
     * Latest speed text from the rate broadcast; it is shown only on the next rebind of a started
     * row.
     */
    private String downloadRate;

    private ListView listview;
    private BaseAdapterHelper<DownloadBeanVideo> adapter;

    private LinearLayout mEmptyView;
    /**
     * Shared with the adapter; initData replaces this reference and passes the new list to the
     * adapter through setmDatas.
     */
    private ArrayList<DownloadBeanVideo> mDatas = new ArrayList<>();
    // 广播接收者
    private FragmentReceiver receiver;


    /**
     * Used instead of a plain constructor so the host listener is attached before any lifecycle
     * callback runs.
     */
    public static MyDownloadingFragment newInstance(Bundle bundle, EditeStateChangeListener listener) {
        MyDownloadingFragment fragment = new MyDownloadingFragment();
        fragment.setArguments(bundle);
        fragment.statelistener = listener;
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads the list and the storage bar each time the page becomes visible again, but only
        // after the first view setup has finished.
        if (isVisibleToUser && init) {
            initData();
            initMemoryPercent();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_downloading, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The application context is used both to register the receiver and, in onDestroyView, to
        // unregister it, so the same context object is needed for both calls.
        context = TvboxApplication.getInstance();
        getArguments();
        // 注册广播接收者
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("idol_video_cache_status_update");// 注册广播接收更新界面action
        intentFilter.addAction("refresh_downloading_rate");// 注册下载速度action
        intentFilter.addAction("selected_state_chnaged");// 监听selectedAll状态改变

        intentFilter.addAction("delete_selected_item");// 删除选中的文件
        intentFilter.addAction("edit_state_change");// 编辑状态改变

        // The receiver lives from view creation until onDestroyView.
        receiver = new FragmentReceiver();
        TvboxUtil.registerAppReceiver(context, receiver, intentFilter);

        // 初始化界面
        initView(view);
        // The adapter must exist before initData, because initData hands the loaded list to it.
        initAdapter();
        initData();
        initMemoryPercent();
        // 故初始化启动下载
        if (mDatas != null && mDatas.size() > 0) {
            // Resumes at most one task: the first entry still marked STARTED, and only when the
            // service is not already downloading.
            for (DownloadBeanVideo downloadBeanvideo : mDatas) {
                if (downloadBeanvideo.getDownloadBeanList().get(0).getBean_downloadState() == DownloadState.STARTED && !DownloadVideoService.getInstance().isDownloading()) {
                    DownloadVideoService.getInstance().startDownload(downloadBeanvideo);
                    break;
                }
            }

        }
        init = true;
    }


    /**
     * 初始化界面
     */
    private void initView(View view) {
        listview = (ListView) view.findViewById(R.id.listview);
        mEmptyView = (LinearLayout) view.findViewById(R.id.empty_view);

        mRlMemory = (RelativeLayout) view.findViewById(R.id.rl_memory);
        mPbMemory = (ProgressBar) view.findViewById(R.id.pb_memory);
        mTvMemory = (TextView) view.findViewById(R.id.tv_memory);
        mTvPauseAll = (TextView) view.findViewById(R.id.tv_pause_all);
        mTvPauseAll.setOnClickListener(this);
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        // Each row is bound through setVideoData, which has access to this fragment's fields and
        // listener.
        adapter = new BaseAdapterHelper<DownloadBeanVideo>(context, mDatas, R.layout.list_item_downloading) {
            @Override
            public void convert(MyViewHolder viewHolder, DownloadBeanVideo item, int position) {
                setVideoData(viewHolder, item, position);
            }

        };
        listview.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v == mTvPauseAll) {
            pauseAll();
        }
    }


    /**
     * 给电影列表item赋值
     */

    private void setVideoData(MyViewHolder viewHolder, final DownloadBeanVideo downloadBeanVideo, final int position) {
        // The progress area is forced to a square of dp_progress_bar pixels, centred vertically
        // and right-aligned with a padding_10 right margin.
        int height = getResources().getDimensionPixelSize(R.dimen.dp_progress_bar);
        int marginRight = getResources().getDimensionPixelSize(R.dimen.padding_10);

        RelativeLayout rlBar = viewHolder.getView(R.id.rl_bar);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, 0, marginRight, 0);
        rlBar.setLayoutParams(params);

        // Only the first DownloadBean decides the row's title, size, state and progress; an empty
        // bean list would fail here.
        final DownloadBean item = downloadBeanVideo.getDownloadBeanList().get(0);
        // 这里需要判断类型
        if (item != null && item.getType() == Movie.MOVIE_TYPE_MOVIE) {
            viewHolder.setText(R.id.tv_title, downloadBeanVideo.getBean_video_name());
        } else {
            viewHolder.setText(R.id.tv_title, item.getBean_name());
        }
        // A total size of zero hides the size text instead of showing zero bytes.
        if (item.getBean_totalSize() == 0) {
            viewHolder.setVisibility(R.id.tv_size, View.GONE);
        } else {
            viewHolder.setText(R.id.tv_size, FileUtil.getInstance().formatFileSize(item.getBean_totalSize(), FileUtil.FORMAT_FILE_SIZE_TYPE_ALL));
            viewHolder.setVisibility(R.id.tv_size, View.VISIBLE);
        }
        // 编辑模式下显示选择按钮
        ImageView iv = viewHolder.getView(R.id.iv_selecte);
        iv.setVisibility(downloadBeanVideo.isEditState() ? View.VISIBLE : View.GONE);
        iv.setImageDrawable(downloadBeanVideo.isChecked() ? getResources().getDrawable(R.drawable.ic_film_selected) : getResources().getDrawable(R.drawable.ic_film_non_select));

        // 下载状态文字
        TextView tvState = viewHolder.getView(R.id.tv_downloading_state);
        // 下载状态按钮
        ImageView ivState = viewHolder.getView(R.id.iv_downloading_state);
        // 进度条
        RoundProgressBar pbar = viewHolder.getView(R.id.processbar);

        // 进行相应的UI改变设置
        downloadState(pbar, item, tvState, ivState, position, downloadBeanVideo);

        // 点击整个item选中与未选中状态的变化
        viewHolder.setOnClickListener(R.id.root, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadBeanVideo.isEditState()) {
                    // position is the row index captured at bind time; it indexes mDatas directly.
                    mDatas.get(position).setChecked(!downloadBeanVideo.isChecked());
                    adapter.notifyDataSetChanged();
                    if (statelistener != null) {
                        // After each toggle the host is told whether any row is checked and
                        // whether every row is checked, so its delete and select-all buttons stay
                        // in step.
                        statelistener.deleteBtnState(deleteAvailable());
                        statelistener.selecteAllBtnState(isAllSeletcted());
                    } else {
                        Logs.i("statelistener == null");
                    }
                }
            }
        });

        viewHolder.setOnClickListener(R.id.rl_bar, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside edit mode only; in edit mode the state button does nothing, so a tap
                // only changes the selection.
                if (!downloadBeanVideo.isEditState()) {
                    changeDownloadState(downloadBeanVideo, position);
                }
            }
        });
    }


    /**
     * 初始化数据
     */
    private void initData() {
        Logs.i("初始化数据");
        // Replaces the list with a fresh one from storage, so edit and checked flags set earlier
        // on the old list are not kept.
        mDatas = DownloadSharedPreference.getInstance().getDownloadItemOnArrayList(context);
        if (mDatas != null && mDatas.size() > 0) {
            adapter.setmDatas(mDatas);
            adapter.notifyDataSetChanged();

            showEmptyView(false);
            // 打印数据
            Observable.from(mDatas).subscribe(new Action1<DownloadBeanVideo>() {
                @Override
                public void call(DownloadBeanVideo downloadBean) {
                    Logs.i("正在下载的剧集：" + downloadBean.toString());
                }
            });

        } else {
            // With no data the adapter keeps its previous list and only the empty view is shown.
            showEmptyView(true);
        }
    }

    /**
     * 初始化内存进度、文字
     */
    private void initMemoryPercent() {
        // 第一设置已经下载的视频数量
        if (statelistener != null) {
            // The host updates the finished-download count first; the rest of this method only
            // updates the storage text and bar.
            statelistener.setDownloadedVideoNum();
        } else {
            Logs.i("statelistener == null");
        }

        // 从已经下载的task中计算占用总数
        long countSize = 0;
        // Sums the total size of every bean of every finished download.
        ArrayList<DownloadBeanVideo> downloadBeens = DownloadSharedPreference.getInstance().getDownloadItemDoneArrayList(context);
        if (downloadBeens != null && downloadBeens.size() > 0) {
            for (int i = 0; i < downloadBeens.size(); i++) {
                for (DownloadBean downloadBean : downloadBeens.get(i).getDownloadBeanList()) {
                    countSize += downloadBean.getBean_totalSize();
                }
            }
        }

        if (countSize == 0) {
            mTvMemory.setText("已缓存0M , 剩余" + FileUtil.getInstance().formatFileSize(PublicMethod.getPhoneMemory(), FileUtil.FORMAT_FILE_SIZE_TYPE_ALL) + "可用");
        } else {
            mTvMemory.setText("已缓存" + FileUtil.getInstance().formatFileSize(countSize, FileUtil.FORMAT_FILE_SIZE_TYPE_ALL) + " , 剩余" + FileUtil.getInstance().formatFileSize(PublicMethod.getPhoneMemory(), FileUtil.FORMAT_FILE_SIZE_TYPE_ALL) + "可用");
        }

        // 计算占比
        double percent = ((countSize / ((double) countSize + PublicMethod.getPhoneMemory())) * 100);
        mPbMemory.setMax(100);
        mPbMemory.setProgress((int) percent);
    }

    private void showEmptyView(boolean show) {
        if (show) {
            mEmptyView.setVisibility(View.VISIBLE);
            listview.setVisibility(View.INVISIBLE);
            mEmptyView.setVisibility(View.VISIBLE);
            mTvPauseAll.setVisibility(View.GONE);
            // Only the visible page tells the host to hide or show its edit button, so a hidden
            // page does not override it.
            if (getUserVisibleHint()) {
                if (statelistener != null) {
                    statelistener.editInvisible(true);
                }
            }

        } else {
            mEmptyView.setVisibility(View.INVISIBLE);
            listview.setVisibility(View.VISIBLE);

            mTvPauseAll.setVisibility(View.VISIBLE);
            if (getUserVisibleHint()) {
                if (statelistener != null) {
                    statelistener.editInvisible(false);
                }
            }
        }
    }


    /**
     * 切换编辑状态
     */
    public void editState(boolean editState) {
        if (mDatas != null && mDatas.size() > 0) {
            // The pause-all button is hidden while editing; with an empty list nothing changes.
            mTvPauseAll.setVisibility(editState ? View.GONE : View.VISIBLE);
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.get(i).setEditState(editState);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 全选或者全不选
     */
    public void selectAll(boolean selectAll) {
        if (mDatas != null && mDatas.size() > 0) {
            for (int i = 0; i < mDatas.size(); i++) {
                // Checks or unchecks every row without notifying the host listener.
                mDatas.get(i).setChecked(selectAll);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除选中的item
     */
    public void deleteItem() {
        // An explicit iterator is used so that checked entries can be removed while looping over
        // the list.
        Iterator<DownloadBeanVideo> iterator = mDatas.iterator();
        while (iterator != null && iterator.hasNext()) {
            DownloadBeanVideo downloadBeanVideo = iterator.next();
            if (downloadBeanVideo != null && downloadBeanVideo.isChecked()) {
                // Deletes the stored entry by the id of the first bean.
                DownloadSharedPreference.getInstance().deleteIndownloadOn(downloadBeanVideo.getDownloadBeanList().get(0).get_id(), true);
                iterator.remove();
                // 还得停止下载
                if (downloadBeanVideo.getDownloadBeanList().get(0).getBean_downloadState() == DownloadState.STARTED) {
                    DownloadSharedPreference.getInstance().pauseIndownloadOn(downloadBeanVideo);
                }
            }
        }
        adapter.notifyDataSetChanged();

        // When the last entry is gone the empty view is shown and the host is asked to leave edit
        // mode.
        if (mDatas.size() == 0) {
            showEmptyView(true);
            if (statelistener != null) {
                statelistener.edit(false);
            } else {
                Logs.i("statelistener == null");
            }
        }
        // 重新设置占用内存进度
        initMemoryPercent();
    }

    /**
     * 删除是否有用的
     */
    public boolean deleteAvailable() {
        // True as soon as one checked row is found; false for a null or empty list.
        boolean available = false;
        if (mDatas != null && mDatas.size() > 0) {
            for (int i = 0; i < mDatas.size(); i++) {
                if (mDatas.get(i).isChecked()) {
                    available = true;
                    break;
                }
            }
        }
        return available;
    }

    /**
     * 是否全选了
     */
    public boolean isAllSeletcted() {
        // The loop stops at the first unchecked row; an empty list returns false, so select-all is
        // never reported as on with no rows.
        boolean isAllSelected = false;
        for (int i = 0; i < mDatas.size(); i++) {
            if (!mDatas.get(i).isChecked()) {
                isAllSelected = false;
                break;
            } else {
                isAllSelected = true;
            }
        }
        return isAllSelected;
    }

    /**
     * 设置下载状态
     */
    private void downloadState(RoundProgressBar pbar, final DownloadBean item, TextView tvState, ImageView ivState, final int position, final DownloadBeanVideo downloadBeanVideo) {
        // Defaults match the waiting state and are kept for any state the switch does not handle.
        String stateStr = getResources().getString(R.string.downloading_state_waiting);
        int stateColor = getResources().getColor(R.color.idol_normal_color_grey);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_download_waite);

        // 进度初始置零
        pbar.setMax(100);
        // Reset first, so only a STARTED row shows progress and a recycled row does not keep an
        // old value.
        pbar.setProgress(0);
        switch (item.getBean_downloadState()) {
            case DownloadState.NORMAL:
            case DownloadState.PREPARED:// 等待下载
                stateStr = getResources().getString(R.string.downloading_state_waiting);
                stateColor = getResources().getColor(R.color.idol_normal_color_grey);
                drawable = getResources().getDrawable(R.drawable.ic_download_waite);
                break;

            case DownloadState.STARTED:// 正在下载
                // 显示进度
                if (TextUtils.isEmpty(downloadRate)) {
                    // Before the first rate broadcast arrives, a started row shows zero speed.
                    stateStr = "0KB/S";
                } else {
                    stateStr = downloadRate;
                }
                stateColor = getResources().getColor(R.color.idol_normal_color_grey);
                drawable = getResources().getDrawable(R.drawable.ic_upload_start);

                // Progress is on a 0 to 100 scale, matching setMax above.
                pbar.setProgress(item.getDownloadPercent());
                break;
            case DownloadState.PAUSED:// 暂停下载
                // “已暂停”，按钮显示继续符号

                stateStr = getResources().getString(R.string.downloading_state_pause);
                stateColor = getResources().getColor(R.color.idol_normal_color_grey);
                drawable = getResources().getDrawable(R.drawable.ic_upload_pause);

                break;
            case DownloadState.COMPLETED:// 已删除
                mDatas.remove(position);
                adapter.notifyDataSetChanged();

                break;
            case DownloadState.FAILED:// 下载失败
                // “失败”，按钮显示重试

                stateStr = getResources().getString(R.string.downloading_state_fail);
                // Failure and lack of memory are both shown in red with the retry icon, and both
                // restart through changeItemState.
                stateColor = getResources().getColor(R.color.tvbox_red);
                drawable = getResources().getDrawable(R.drawable.ic_download_retry);
                break;

            case DownloadState.MEMORY_NOT_ENOUGH:// 下载错误
                stateStr = getResources().getString(R.string.downloading_state_error);
                stateColor = getResources().getColor(R.color.tvbox_red);
                drawable = getResources().getDrawable(R.drawable.ic_download_retry);

                break;
        }
        tvState.setText(stateStr);
        tvState.setTextColor(stateColor);
        ivState.setImageDrawable(drawable);
    }


    /**
     * 切换下载任务的状态
     */
    private void changeDownloadState(final DownloadBeanVideo downloadBeanVideo, final int position) {
        // COMPLETED has no case here, so tapping a finished row does nothing.
        final DownloadBean item = downloadBeanVideo.getDownloadBeanList().get(0);
        switch (item.getBean_downloadState()) {
            case DownloadState.NORMAL:
            case DownloadState.PREPARED:// 等待下载
                changeItemState(position);
                break;

            case DownloadState.STARTED:// 正在下载
                // 点击后暂停
                mDatas.get(position).getDownloadBeanList().get(0).setBean_downloadState(DownloadState.PAUSED);
                adapter.notifyDataSetChanged();
                DownloadSharedPreference.getInstance().pauseIndownloadOn(downloadBeanVideo);
                break;
            case DownloadState.PAUSED:// 暂停下载
                // “已暂停”，按钮显示继续符号
                changeItemState(position);
                break;

            case DownloadState.FAILED:// 下载失败
                // “失败”，按钮显示重试
                changeItemState(position);
                break;

            case DownloadState.MEMORY_NOT_ENOUGH:// 下载错误
                changeItemState(position);
                break;

        }
    }

    /**
     * 暂停所有任务
     */
    private void pauseAll() {
        if (mDatas != null && mDatas.size() > 0) {

            for (int i = 0; i < mDatas.size(); i++) {
                // Only STARTED and PREPARED tasks are paused; NORMAL, failed and memory-error
                // tasks keep their state.
                if (mDatas.get(i).getDownloadBeanList().get(0).getBean_downloadState() == DownloadState.STARTED
                        || mDatas.get(i).getDownloadBeanList().get(0).getBean_downloadState() == DownloadState.PREPARED) {
                    mDatas.get(i).getDownloadBeanList().get(0).setBean_downloadState(DownloadState.PAUSED);
                    DownloadSharedPreference.getInstance().pauseIndownloadOn(mDatas.get(i));

                }
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 切换item的状态
     */
    private void changeItemState(final int position) {
        // 600毫秒内的重复点击不处理
        if (!isFastDoubleClick(600)) {

            // 先暂停正在下载的任务，再开始当前任务
            for (int i = 0; i < mDatas.size(); i++) {
                if (mDatas.get(i).getDownloadBeanList().get(0).getBean_downloadState() == DownloadState.STARTED) {
                    mDatas.get(i).getDownloadBeanList().get(0).setBean_downloadState(DownloadState.PAUSED);
                    DownloadSharedPreference.getInstance().pauseIndownloadOn(mDatas.get(i));
                    break;
                }
            }

            // The tapped row is marked STARTED and redrawn before storage is asked to resume it.
            mDatas.get(position).getDownloadBeanList().get(0).setBean_downloadState(DownloadState.STARTED);
            adapter.notifyDataSetChanged();

            DownloadSharedPreference.getInstance().resumeIndownloadOn(mDatas.get(position));
        }
    }


    /**
     * 检查是否为快速点击
     *
     * @param intervalTime 上次点击与这次点击相差的毫秒数
     * @return true, 表明是快速点击，否则，不是快速点击
     */
    public boolean isFastDoubleClick(int intervalTime) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        boolean isFast;
        // A click counts as fast only when it comes 1 to interval-1 ms after the last accepted
        // click; e.g. last 1000, now 1400 with 600 gives 400, so fast. Fast clicks do not move
        // lastClickTime, so a click at 1700 gives 700 and is accepted. A zero or negative gap, as
        // after a clock change, is accepted.
        if (0 < timeD && timeD < intervalTime) {
            // 表示是快速点击
            isFast = true;
        } else {
            lastClickTime = time;
            isFast = false;
        }
        return isFast;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (receiver != null) {
                // Unregisters through the same application context used for registering; a second
                // unregister would throw, and the exception is caught.
                context.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 我的缓存页广播接收者
     */
    class FragmentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handled on every page, whether visible or not, so the list stays current in the
            // background.
            if (intent.getAction().equalsIgnoreCase("idol_video_cache_status_update")) {
                DownloadBeanVideo downloadBeanvideo = (DownloadBeanVideo) intent.getSerializableExtra("downloadBeanvideo");
                // Without a payload or a loaded list there is nothing to match, so the storage bar
                // is not refreshed either.
                if (downloadBeanvideo == null || mDatas == null || mDatas.size() <= 0) {

                    Logs.i("更新列表失败");
                    return;
                }

                // 打印看看下载状态
                if (downloadBeanvideo != null) {
                    Logs.i("更新列表item:" + downloadBeanvideo.toString());
                }

                for (int i = 0; i < mDatas.size(); i++) {
                    /* 本次下载的idolVideo与当前fragment的对应的位置匹配 */
                    if (mDatas.get(i).getDownloadBeanList().get(0).getBean_originalurl().equalsIgnoreCase(downloadBeanvideo.getDownloadBeanList().get(0).getBean_originalurl())) {
                        // The incoming object replaces the stored one, so its edit and checked
                        // flags are copied from the row it replaces to keep the user's selection.
                        downloadBeanvideo.setEditState(mDatas.get(i).isEditState());
                        downloadBeanvideo.setChecked(mDatas.get(i).isChecked());
                        // A completed download leaves this list instead of being updated.
                        if (downloadBeanvideo.getDownloadBeanList().get(0).getBean_downloadState() == DownloadState.COMPLETED) {
                            mDatas.remove(i);
                        } else {
                            mDatas.set(i, downloadBeanvideo);
                        }
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                if (mDatas.size() == 0) {
                    showEmptyView(true);
                    if (statelistener != null) {
                        statelistener.edit(false);
                    } else {
                        Logs.i("statelistener == null");
                    }
                }
                // 重新设置占用内存进度
                initMemoryPercent();
            } else if (intent.getAction().equalsIgnoreCase("refresh_downloading_rate")) {
                // The speed is only stored; started rows show it the next time they are bound.
                downloadRate = intent.getIntExtra("rate", 0) + "KB/S";
                Logs.i("下载速度更新" + downloadRate);

            } else if (intent.getAction().equalsIgnoreCase("selected_state_chnaged")) {
                // Select-all, delete and edit-mode broadcasts act only on the page visible to the
                // user.
                if (getUserVisibleHint()) {
                    boolean selectAll = intent.getBooleanExtra("selectAll", false);
                    selectAll(selectAll);
                }
            } else if (intent.getAction().equalsIgnoreCase("delete_selected_item")) {
                if (getUserVisibleHint()) {
                    deleteItem();
                }
            } else if (intent.getAction().equalsIgnoreCase("edit_state_change")) {
                if (getUserVisibleHint()) {
                    boolean edit = intent.getBooleanExtra("edit", false);
                    editState(edit);
                }
            }
        }
    }
}
