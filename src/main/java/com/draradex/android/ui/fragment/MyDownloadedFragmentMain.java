/*
 * Shows finished downloads read from DownloadSharedPreference as a list, with a bar of cached size
 * against free phone storage, and an edit mode for selecting and deleting entries. onViewCreated
 * registers a broadcast receiver, builds the views and adapter, loads the data and computes
 * storage, then sets init so later setUserVisibleHint calls can reload. mDatas is shared by the
 * adapter, the click handlers and the edit operations, so they all index the same list. Edit,
 * select-all and delete broadcasts act only while this fragment is visible to the user, while the
 * detail-delete broadcast always reloads.
 */
package com.draradex.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.draradex.android.interfaces.EditeStateChangeListener;
import com.draradex.android.manager.BaseAdapterHelper;
import com.draradex.android.manager.GlideManager;
import com.draradex.android.manager.MyViewHolder;
import com.draradex.android.utils.FileUtil;
import com.draradex.android.utils.JumpUtils;
import com.draradex.android.utils.Logs;
import com.draradex.android.utils.PublicMethod;
import com.draradex.android.utils.ToastUtil;
import com.draradex.android.utils.TvboxUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import rx.Observable;
import rx.functions.Action1;

/**
 * 已缓存的视频页面
 */
public class MyDownloadedFragmentMain extends Fragment {

    /**
     * Application instance assigned in onViewCreated; the adapter, image loading, toasts, colour
     * lookups and preference reads all go through it.
     */
    private Context context;
    private ListView listview;

    /**
     * Rows are bound by setVideoData; initData must call setmDatas after reassigning mDatas so the
     * adapter and the click handlers index the same list.
     */
    private BaseAdapterHelper<DownloadBeanVideo> adapter;
    private ArrayList<DownloadBeanVideo> mDatas = new ArrayList<>();

    /**
     * Assigned only in newInstance, so a fragment created any other way leaves it null; every use
     * checks for null first.
     */
    private EditeStateChangeListener statelistener;
    private LinearLayout mEmptyView;
    private RelativeLayout mRlMemory;
    private ProgressBar mPbMemory;
    private TextView mTvMemory;

    /**
     * Turns true only at the end of onViewCreated, so setUserVisibleHint never reloads before the
     * views and adapter exist.
     */
    private boolean init;

    public static MyDownloadedFragmentMain newInstance(Bundle args, EditeStateChangeListener listener) {
        MyDownloadedFragmentMain fragment = new MyDownloadedFragmentMain();
        fragment.setArguments(args);
        fragment.statelistener = listener;
        return fragment;
    }

    /**
     * May be called before the view is created; the init check skips the reload then, and
     * onViewCreated loads the data itself.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_my_downloaded, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = TvboxApplication.getInstance();

        getArguments();

        // Each of these four actions has a branch in FragmentReceiver; registration here is paired
        // with the unregister in onDestroyView.
        IntentFilter filter = new IntentFilter();
        filter.addAction("downloaded_det_delete");
        filter.addAction("selected_state_chnaged");
        filter.addAction("delete_selected_item");
        filter.addAction("edit_state_change");//编辑/完成
        receiver = new FragmentReceiver();
        TvboxUtil.registerAppReceiver(getContext(), receiver, filter);

        initView(view);
        initAdapter();
        initData();
        initMemoryPercent();

        init = true;
    }

    private void initView(View view) {
        listview = (ListView) view.findViewById(R.id.listview);
        mEmptyView = (LinearLayout) view.findViewById(R.id.empty_view);

        mRlMemory = (RelativeLayout) view.findViewById(R.id.rl_memory);
        mPbMemory = (ProgressBar) view.findViewById(R.id.pb_memory);
        mTvMemory = (TextView) view.findViewById(R.id.tv_memory);

        // While the list is touch-scrolling or flinging, the adapter is marked busy. At idle the
        // flag is cleared and the whole list is redrawn, so rows bound during the scroll are bound
        // again.
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        adapter.setBusy(false);
                        adapter.notifyDataSetChanged();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        adapter.setBusy(true);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        adapter.setBusy(true);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void initAdapter() {

        // Binding of each row is delegated to setVideoData, which also attaches that row's click
        // handler.
        adapter = new BaseAdapterHelper<DownloadBeanVideo>(context,
                mDatas, R.layout.list_item_downloaded) {
            @Override
            public void convert(MyViewHolder holder, final DownloadBeanVideo item, final int position) {
                setVideoData(holder, item, position);
            }
        };
        listview.setAdapter(adapter);
    }

    /**
     * 读取已下载列表，添加数据
     */
    private void initData() {
        // Reads a fresh list on every call and replaces the mDatas reference, so earlier check and
        // edit flags on items are not carried over.
        mDatas = DownloadSharedPreference.getInstance().getDownloadItemDoneArrayList(context);
        if (mDatas != null && mDatas.size() > 0) {
            // Required because mDatas now points to a new list; without this the adapter would
            // keep drawing the old one.
            adapter.setmDatas(mDatas);
            adapter.notifyDataSetChanged();
            showEmptyView(false);
            // Observable.from emits each item synchronously to the action; this only logs the
            // entries.
            Observable.from(mDatas).subscribe(new Action1<DownloadBeanVideo>() {
                @Override
                public void call(DownloadBeanVideo downloadBeanVideo) {
                    Logs.i("已下载的剧集：" + downloadBeanVideo.toString());
                }
            });

        } else {
            showEmptyView(true);
        }
    }

    /**
     * 已缓存视频占用空间百分比
     */
    private void initMemoryPercent() {
        long totalSize = 0;
        //更新已下载视频数
        if (statelistener != null) {
            // The listener is told to refresh its downloaded-video count before the size is
            // recomputed.
            statelistener.setDownloadedVideoNum();
        } else Logs.i("statelistener == null");

        // Reads the stored list again instead of using mDatas, so the total reflects what is
        // persisted.
        ArrayList<DownloadBeanVideo> items = DownloadSharedPreference.getInstance().getDownloadItemDoneArrayList(context);
        if (items != null && items.size() > 0) {
            DownloadBeanVideo bean;
            for (int i = 0; i < items.size(); i++) {
                bean = items.get(i);
                // Sums bean_totalSize across every episode of every item, so a series with 3
                // episodes of 200 MB adds 600 MB.
                for (DownloadBean item : bean.getDownloadBeanList()) {
                    totalSize = totalSize + item.getBean_totalSize();
                }
            }
        }

        // With nothing cached, a fixed "0M" is shown rather than a formatted zero size.
        if (totalSize == 0) {
            mTvMemory.setText("已缓存0M , 剩余" + FileUtil.getInstance().formatFileSize(PublicMethod.getPhoneMemory(), FileUtil.FORMAT_FILE_SIZE_TYPE_ALL) + "可用");

        } else {
            mTvMemory.setText("已缓存" + FileUtil.getInstance().formatFileSize(totalSize, FileUtil.FORMAT_FILE_SIZE_TYPE_ALL) + " , 剩余" + FileUtil.getInstance().formatFileSize(PublicMethod.getPhoneMemory(), FileUtil.FORMAT_FILE_SIZE_TYPE_ALL) + "可用");
        }
        // Share of cached size in cached plus free storage: 1 GB cached and 3 GB free gives 1/4 ×
        // 100 = 25. With both at zero the result is NaN, and the int cast below turns that into 0.
        double percent = (totalSize / ((double) totalSize + PublicMethod.getPhoneMemory())) * 100;
        mPbMemory.setMax((int) 100);
        mPbMemory.setProgress((int) percent);
    }

    /**
     * The listener's edit button is only toggled while this fragment is visible, so a hidden tab
     * does not change the shared toolbar.
     */
    private void showEmptyView(boolean show) {
        if (show) {
            mEmptyView.setVisibility(View.VISIBLE);
            listview.setVisibility(View.INVISIBLE);
            mEmptyView.setVisibility(View.VISIBLE);

            if (getUserVisibleHint()) {
                if (statelistener != null) statelistener.editInvisible(true);
            }
        } else {
            mEmptyView.setVisibility(View.INVISIBLE);
            listview.setVisibility(View.VISIBLE);
            if (getUserVisibleHint()) {
                if (statelistener != null) statelistener.editInvisible(false);
            }
        }
    }

    /**
     * 设置单个item数据
     */
    private void setVideoData(MyViewHolder holder, final DownloadBeanVideo item, final int position) {
        // get(0) is read for every row here, so each item is expected to hold at least one
        // DownloadBean.
        Logs.i(FileUtil.getInstance().formatFileSize(PublicMethod.countTotalSize(item.getDownloadBeanList().get(0)), FileUtil.FORMAT_FILE_SIZE_TYPE_ALL));
//       设置数据
        Logs.i(">>>>>>++++++DownloadBeanVideo ==" + item);
        GlideManager.loadCommonImg(context, item.getBean_video_image(), (ImageView) holder.getView(R.id.iv_movie_cover));
        holder.setText(R.id.tv_movie_title, item.getBean_video_name());
        // For TV, variety and animation, the row shows the episode count and the summed size;
        // every other type shows only the size of its first bean.
        if (item.getType() == Movie.MOVIE_TYPE_TV ||
                item.getType() == Movie.MOVIE_TYPE_VARIETY ||
                item.getType() == Movie.MOVIE_TYPE_ANIMATION) {
            //剧集类显示视频个数和总大小
            long bean_totalSize_total = 0;
            for (DownloadBean bean : item.getDownloadBeanList()) {
                bean_totalSize_total = bean_totalSize_total + bean.getBean_totalSize();
            }

            holder.setText(R.id.tv_size, item.getDownloadBeanList().size() + "个视频  " + FileUtil.getInstance().formatFileSize(bean_totalSize_total, FileUtil.FORMAT_FILE_SIZE_TYPE_ALL));

        } else {
            holder.setText(R.id.tv_size, FileUtil.getInstance().formatFileSize(item.getDownloadBeanList().get(0).getBean_totalSize(), FileUtil.FORMAT_FILE_SIZE_TYPE_ALL));

        }


        TextView tv = (TextView) holder.getView(R.id.tv_type_cover);
        setType(tv, item.getType());

        //编辑状态
        ImageView iv_selecte = (ImageView) holder.getView(R.id.iv_selecte);
        iv_selecte.setVisibility(item.isEditState() ? View.VISIBLE : View.GONE);
        // The icon reflects the item's checked flag and is visible only while the item is in edit
        // state.
        iv_selecte.setImageDrawable(getResources().getDrawable(item.isChecked() ? R.drawable.ic_film_selected : R.drawable.ic_film_non_select));

        // In edit mode a click toggles the check; otherwise it opens the series details or plays
        // the file.
        holder.setOnClickListener(R.id.root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isEditState()) {//编辑状态
                    // Toggles through mDatas at the bound position, which relies on the adapter
                    // showing this same list.
                    mDatas.get(position).setChecked(!item.isChecked());
                    adapter.notifyDataSetChanged();

                    if (statelistener != null) {
                        // After each toggle, the delete button and the select-all button are
                        // recomputed from all the check flags.
                        statelistener.deleteBtnState(deleteAvailable());
                        statelistener.selecteAllBtnState(isAllSeletcted());
                    } else {
                        Logs.i("statelistener == null");
                    }
                } else {//非编辑状态--播放

                    if (item.getType() == Movie.MOVIE_TYPE_TV ||
                            item.getType() == Movie.MOVIE_TYPE_VARIETY ||
                            item.getType() == Movie.MOVIE_TYPE_ANIMATION) {
                        //剧集类跳转已下载剧集详情
                        JumpUtils.jumpToDownloadedDetAc(item.get_id());

                    } else {
                        // A missing bean list, a missing first bean or an empty m3u8 path is
                        // treated like a deleted file, and the entry is dropped.
                        if (item.getDownloadBeanList() == null ||
                                item.getDownloadBeanList().get(0) == null ||
                                TextUtils.isEmpty(item.getDownloadBeanList().get(0).getM3u8Filepath())) {
                            fileDelete(position, item.get_id());
                            return;
                        }

                        File videoFile = new File(item.getDownloadBeanList().get(0).getM3u8Filepath());
                        // The entry is removed when the m3u8 file is gone from disk; otherwise its
                        // path is handed to the player.
                        if (videoFile == null || !videoFile.exists()) {

                            fileDelete(position, item.get_id());
                        } else {
                            // 播放视频
                            JumpUtils.jumpToPlayerAc(item.get_id(), true, item.getDownloadBeanList().get(0).getM3u8Filepath(), item.getBean_video_name(), getActivity());

                        }
                    }
                }

            }
        });

    }

    /**
     * 设置item 视频类别
     */
    private void setType(TextView tv, int type) {
        // Starts from the program colour, so animation, program and unknown types all keep it;
        // only movie, TV and variety get their own colours.
        String typestr = null;
        int typecolor = context.getApplicationContext().getResources().getColor(R.color.color_movie_type_program);
        switch (type) {
            case Movie.MOVIE_TYPE_MOVIE:
                typestr = "电影";
                typecolor = context.getApplicationContext().getResources().getColor(R.color.color_movie_type_movie);
                break;
            case Movie.MOVIE_TYPE_TV:
                typestr = "电视剧";
                typecolor = context.getApplicationContext().getResources().getColor(R.color.color_movie_type_tv);
                break;
            case Movie.MOVIE_TYPE_VARIETY:
                typestr = "综艺";
                typecolor = context.getApplicationContext().getResources().getColor(R.color.color_movie_type_zongyi);
                break;
            case Movie.MOVIE_TYPE_ANIMATION:
                typestr = "动漫";
                break;
            case Movie.MOVIE_TYPE_PROGRAM:
                typestr = "节目";
                break;
            default:
                typestr = "其他";
                break;
        }

        tv.setText(typestr);
        tv.setBackgroundColor(typecolor);

    }

    //编辑界面状态改变，恢复数据
    public void editState(boolean edit) {
        if (mDatas != null && mDatas.size() > 0) {
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.get(i).setEditState(edit);
            }
            adapter.notifyDataSetChanged();
        }
    }

    //全选
    public void selectAll(boolean selectAll) {
        if (mDatas != null && mDatas.size() > 0) {
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.get(i).setChecked(selectAll);
            }
            adapter.notifyDataSetChanged();
        }
    }

    //删除Item
    public void deleteItem() {
        if (mDatas == null) {
            return;
        }
        Iterator<DownloadBeanVideo> it = mDatas.iterator();
        while (it != null && it.hasNext()) {
            DownloadBeanVideo item = it.next();
            if (item.isChecked()) {
                DownloadSharedPreference.getInstance().deleteIndownloadDone(item.get_id());
                it.remove();
            }
        }

        adapter.notifyDataSetChanged();

        // When no items remain, the empty view is shown and the listener is asked to leave edit
        // mode.
        if (mDatas.size() == 0) {
            showEmptyView(true);
            if (statelistener != null) {
                statelistener.edit(false);
            } else {
                Logs.i("statelistener == null");
            }
        }

        // Recomputes the storage bar and the count after removal.
        initMemoryPercent();
    }

    //文件被删除了
    private void fileDelete(int position, String id) {
        ToastUtil.showShort(context, "文件已被删除");
        mDatas.remove(position);
        adapter.notifyDataSetChanged();
        DownloadSharedPreference.getInstance().deleteIndownloadDone(id);

        if (mDatas.size() == 0) {
            showEmptyView(true);
            if (statelistener != null) {
                statelistener.edit(false);
            } else {
                Logs.i("statelistener == null");
            }
        }

        initMemoryPercent();
    }

    //删除按钮是否可用(有选中的项)
    public boolean deleteAvailable() {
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
     * Stops at the first unchecked item; an empty list returns false because the loop never runs.
     */
    public boolean isAllSeletcted() {
        boolean isAllSelected = false;
        for (int i = 0; i < mDatas.size(); i++) {
            if (!mDatas.get(i).isChecked()) {
                isAllSelected = false;
                break;
            } else isAllSelected = true;
        }
        return isAllSelected;
    }


    FragmentReceiver receiver;

    /**
     * Unregisters the receiver registered in onViewCreated; any exception from unregistering is
     * swallowed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (receiver != null) {
                getContext().unregisterReceiver(receiver);
            }

        } catch (Exception e) {
        }
    }

    /**
     * downloaded_det_delete reloads the list and the storage bar whether or not this fragment is
     * visible; the other three actions are ignored unless it is visible to the user.
     */
    class FragmentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("downloaded_det_delete")) {
                Logs.i("容量更新");
                initData();
                initMemoryPercent();

            } else if (intent.getAction().equalsIgnoreCase("selected_state_chnaged")) {
                if (MyDownloadedFragmentMain.this.getUserVisibleHint()) {

                    // A missing selectAll extra defaults to false, which clears all checks.
                    boolean selectAll = intent.getBooleanExtra("selectAll", false);
                    selectAll(selectAll);
                }
            } else if (intent.getAction().equalsIgnoreCase("delete_selected_item")) {
                if (MyDownloadedFragmentMain.this.getUserVisibleHint()) {
                    deleteItem();
                }
            } else if (intent.getAction().equalsIgnoreCase("edit_state_change")) {
                if (MyDownloadedFragmentMain.this.getUserVisibleHint()) {
                    // A missing edit extra defaults to false, which leaves edit mode.
                    boolean edit = intent.getBooleanExtra("edit", false);
                    editState(edit);
                }

            }
        }
    }
}
