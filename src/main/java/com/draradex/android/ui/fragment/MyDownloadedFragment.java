/*
 * Shows the user's finished downloads in a list and lets them play, open, select and delete
 * entries. The list comes from DownloadSharedPreference, and entries deleted here are also removed
 * there. An adapter binds each video row through setVideoData, and a storage bar shows cached
 * bytes against free phone memory. Edit mode, select-all and batch delete are driven by public
 * methods, which local broadcasts reach through FragmentReceiver. The view setup in onViewCreated
 * must finish before any refresh, because refreshes touch the adapter and views it creates.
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

/*
* 描述：我的下载页面（已下载）
*/

public class MyDownloadedFragment extends Fragment {
    /**
     * Set to the application instance in onViewCreated, so it stays null until the view exists;
     * used for the adapter, image loading, resources and toasts.
     */
    private Context context;
    //存放下载完的数据
    private ArrayList<DownloadBeanVideo> mDatas = new ArrayList<>();
    /**
     * Shown when there are downloads, and hidden by showEmptyView when the list is empty.
     */
    private ListView listview;
    //第一次没有数据 的时候的视图
    private LinearLayout mEmptyView;
    /**
     * Created once in initAdapter; every refresh and selection change rebinds rows through
     * notifyDataSetChanged on this instance.
     */
    private BaseAdapterHelper<DownloadBeanVideo> adapter;
    /**
     * Set by newInstance. It may be null, so every use is guarded.
     */
    private EditeStateChangeListener statelistener;
    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so it only receives
     * broadcasts while the view exists.
     */
    private FragmentReceiver receiver;
    /**
     * Stays false until the first onViewCreated has set up the views and adapter;
     * setUserVisibleHint checks it so a visibility change before that does not touch null views.
     */
    private boolean init;//第一次进入


    private RelativeLayout mRlMemory;
    //显示 已缓存
    private TextView mTvMemory;
    //内存大小展示
    private ProgressBar mPbMemory;

    /**
     * 创建新的fragment实例
     */
    public static MyDownloadedFragment newInstance( Bundle args, EditeStateChangeListener listener) {
        MyDownloadedFragment instance = new MyDownloadedFragment();
        instance.setArguments(args);
        // The listener is held only in this field, not in the Bundle, so it exists only on the
        // instance built here.
        instance.statelistener = listener;
        return instance;
    }
    /**
     * fragment 可见时刷新数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Skips the first time the fragment becomes visible, because onViewCreated already loads
        // data and memory then; later returns to the page reload both from storage.
        if (isVisibleToUser && init) {//不是第一次
            initData();
            initMemoryPercent();
        }
    }
    /*-----------------------------------初始化---------------------------------------*/

    /**
     * 创建fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * 创建View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_downloaded, container, false);
        return view;
    }


    /**
     * 初始化fragment
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The application context outlives this fragment, so the adapter and image loader do not
        // hold the host activity.
        context = TvboxApplication.getInstance();
        getArguments();
        // The four actions registered here are the four that FragmentReceiver handles; removing
        // one here silences its branch there.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("downloaded_det_delete");//p剧集下载列表被删除
        intentFilter.addAction("selected_state_chnaged");//全部选中
        intentFilter.addAction("delete_selected_item");//删除
        intentFilter.addAction("edit_state_change");//编辑状态改变
        receiver = new FragmentReceiver();
        TvboxUtil.registerAppReceiver(getContext(), receiver, intentFilter);
        // Order matters: views must exist before the adapter is attached, and the adapter must
        // exist before initData and initMemoryPercent use it.
        initView(view);
        initAdapter();
        initData();
        initMemoryPercent();
        init = true;
    }
    /**
     * 初始化View
     */
    private void initView(View view) {
        listview = (ListView) view.findViewById(R.id.listview);
        mEmptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        //当前内存情况
        mRlMemory = (RelativeLayout) view.findViewById(R.id.rl_memory);
        mPbMemory = (ProgressBar) view.findViewById(R.id.pb_memory);
        mTvMemory = (TextView) view.findViewById(R.id.tv_memory);

        //ListView 的滑动监听
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The adapter is marked busy during a touch scroll or fling and cleared on idle;
                // the idle case also rebinds every visible row.
                switch (scrollState) {
                    //停止滑动
                    case SCROLL_STATE_IDLE:
                        adapter.setBusy(false);
                        adapter.notifyDataSetChanged();
                        break;
                    //滚动做出了抛的动作
                    case SCROLL_STATE_FLING:
                        adapter.setBusy(true);
                        break;
                    //正在滚动
                    case SCROLL_STATE_TOUCH_SCROLL:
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
        // Each row is bound by setVideoData with the position it is drawn at; the click handlers
        // created there use that position.
        adapter = new BaseAdapterHelper<DownloadBeanVideo>(context, mDatas, R.layout.list_item_downloaded) {
            @Override
            public void convert(MyViewHolder helper, DownloadBeanVideo item,final int position) {
                setVideoData(helper, item,position);
            }
        };
        listview.setAdapter(adapter);
    }
    private void initData() {
        // Replaces the field with a fresh list from storage, so items changed elsewhere show up
        // here; edit and checked flags on the old items are not carried over.
        mDatas = DownloadSharedPreference.getInstance().getDownloadItemDoneArrayList(context);
        //有数据的时候显示下载记录
        if (mDatas != null && mDatas.size() > 0) {
            // The adapter only receives the new list when it is non-empty; for an empty or null
            // result only the empty view is shown.
            adapter.setmDatas(mDatas);
            adapter.notifyDataSetChanged();
            showEmptyView(false);
            //打印出所有的下载视频
            Observable.from(mDatas)
                    .subscribe(new Action1<DownloadBeanVideo>() {
                        @Override
                        public void call(DownloadBeanVideo downloadBeanVideo) {
                            Logs.i("已下载的剧集：" + downloadBeanVideo.toString());
                        }
                    });
        } else {
            //没有数据的时候显示无下载记录
            showEmptyView(true);
        }
    }
    /**
     * fragmeng计算内存的百分比
     * <p>
     * 已下载 + 未下载
     */
    private void initMemoryPercent() {
        // Lets the listener refresh its downloaded count before the size is computed.
        if (statelistener != null) {
            statelistener.setDownloadedVideoNum();
        } else {
            Logs.i("statelistener == null");
        }

        long bean_totalSize = 0;
        // A local list shadows the field, so the size is computed from storage rather than from
        // the list the adapter shows.
        ArrayList<DownloadBeanVideo> mDatas = DownloadSharedPreference.getInstance().getDownloadItemDoneArrayList(context);
        //有数据的时候计算已下载大小
        if (mDatas != null && mDatas.size() > 0) {
            for (int i = 0; i < mDatas.size(); i++) {
                //计算一级目录下面所有下载完的
                for (DownloadBean downloadBean : mDatas.get(i).getDownloadBeanList()) {
                    bean_totalSize = bean_totalSize + downloadBean.getBean_totalSize();
                }
            }
        }
        //显示 已缓存
        if (bean_totalSize == 0) {
            mTvMemory.setText("已缓存" + "0M , " + "剩余" + FileUtil.getInstance().formatFileSize(PublicMethod.getPhoneMemory(), FileUtil.FORMAT_FILE_SIZE_TYPE_ALL) + "可用");
        } else {
            mTvMemory.setText("已缓存" + FileUtil.getInstance().formatFileSize(bean_totalSize, FileUtil.FORMAT_FILE_SIZE_TYPE_ALL) + " , " + "剩余" + FileUtil.getInstance().formatFileSize(PublicMethod.getPhoneMemory(), FileUtil.FORMAT_FILE_SIZE_TYPE_ALL) + "可用");
        }
        //算出 手机存储总量 = 已缓存 + 未缓存
        //需要的内存/总内存 大小
        double allMemory = (double) bean_totalSize + PublicMethod.getPhoneMemory();
        double per = bean_totalSize / allMemory * 100;
        mPbMemory.setMax(100);
        mPbMemory.setProgress((int) per);
    }


    /**
     * 显示当没有下载完的数据的时候的无下载记录图片
     *
     * @param empty
     */
    private void showEmptyView(boolean empty) {
        // Only the page visible to the user reports to the listener through editInvisible, so a
        // hidden page cannot change the edit control for the page on screen.
        if (empty) {
            mEmptyView.setVisibility(View.VISIBLE);
            listview.setVisibility(View.INVISIBLE);
            mEmptyView.setVisibility(View.VISIBLE);
            if (getUserVisibleHint()) {
                if (statelistener != null) {
                    statelistener.editInvisible(true);
                }
            }
        } else {
            mEmptyView.setVisibility(View.INVISIBLE);
            listview.setVisibility(View.VISIBLE);
            if (getUserVisibleHint()) {
                if (statelistener != null) {
                    statelistener.editInvisible(false);
                }
            }
        }
    }


    /**
     * 给适配器中的信息赋值
     */
    private void setVideoData(MyViewHolder helper, final DownloadBeanVideo item,final  int position) {
        // Reads the first file of the video, so this line and the single-file branch need a
        // non-empty download list.
        Logs.i(FileUtil.getInstance().formatFileSize(PublicMethod.countTotalSize(item.getDownloadBeanList().get(0)), FileUtil.FORMAT_FILE_SIZE_TYPE_ALL));
        Logs.i(">>>>>>++++++DownloadBeanVideo ==" + item);

        ImageView iv = (ImageView) helper.getView(R.id.iv_movie_cover);
        GlideManager.loadCommonImg(context, item.getBean_video_image(), iv);
        helper.setText(R.id.tv_movie_title, item.getBean_video_name());
            //单个
            if(item.getType()!=Movie.MOVIE_TYPE_TV&&item.getType()!=Movie.MOVIE_TYPE_VARIETY&&item.getType()!=Movie.MOVIE_TYPE_ANIMATION){
                helper.setText(R.id.tv_size, FileUtil.getInstance().formatFileSize(item.getDownloadBeanList().get(0).getBean_totalSize(), FileUtil.FORMAT_FILE_SIZE_TYPE_ALL));
            }else{//多个
                long count=0;
                for (DownloadBean bean : item.getDownloadBeanList()){
                    count=count+ bean.getBean_totalSize();
                }
                helper.setText(R.id.tv_size, item.getDownloadBeanList().size() + "个视频" + "  " + FileUtil.getInstance().formatFileSize(count, FileUtil.FORMAT_FILE_SIZE_TYPE_ALL));
            }
        TextView cover = (TextView) helper.getView(R.id.tv_type_cover);

        /**
         * 影片类别  1：电影 2：电视剧 3：综艺 4：动漫 5：节目 其余：其他
         */
        setType(cover, item.getType());
        ImageView iv_selecte = (ImageView) helper.getView(R.id.iv_selecte);
        // The selection icon appears only in edit mode and reflects the item's checked flag.
        iv_selecte.setVisibility(item.isEditState() ? View.VISIBLE : View.GONE);
        Drawable drawable = getResources().getDrawable(item.isChecked() ? R.drawable.ic_film_selected : R.drawable.ic_film_non_select);
        iv_selecte.setImageDrawable(drawable);
        helper.setOnClickListener(R.id.root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode a tap only toggles selection, then reports whether anything is
                // checked and whether everything is checked. Outside edit mode it plays the file
                // or opens the details page.
                if (item.isEditState()) {
                    // Uses the position captured when the row was bound, so it relies on mDatas
                    // not having changed order since the last rebind.
                    mDatas.get(position).setChecked(!item.isChecked());
                    adapter.notifyDataSetChanged();
                    if (statelistener != null) {
                        statelistener.deleteBtnState(deleteAvailable());
                        statelistener.selecteAllBtnState(isAllSeletcted());
                    } else {
                        Logs.i("statelistener == null");
                    }
                } else {
                        //单个文件
                    if(item.getType()!=Movie.MOVIE_TYPE_TV&&item.getType()!=Movie.MOVIE_TYPE_VARIETY&&item.getType()!=Movie.MOVIE_TYPE_ANIMATION){
                        // Plays only when the first file has a non-empty m3u8 path that exists on
                        // disk; otherwise the entry is dropped from the list and from storage.
                        if (item.getDownloadBeanList() != null && null != item.getDownloadBeanList().get(0) && !TextUtils.isEmpty(item.getDownloadBeanList().get(0).getM3u8Filepath())) {
                            File file = new File(item.getDownloadBeanList().get(0).getM3u8Filepath());
                            if (null != file && file.exists()) {
                                JumpUtils.jumpToPlayerAc(item.get_id(),true,item.getDownloadBeanList().get(0).getM3u8Filepath(),item.getBean_video_name(),getActivity());
                            } else {
                                //文件已经被删除，删除列表，刷新页面
                                fileDelete(position, item.get_id());
                            }
                        } else {
                            //不存在文件，删除列表，刷新页面
                            fileDelete(position, item.get_id());
                        }
                    }else{//多个文件
                        // Multi-file videos open a separate details page, which can broadcast
                        // "downloaded_det_delete" back to this fragment.
                        JumpUtils.jumpToDownloadedDetAc(item.get_id());
                    }
                }
            }
        });

    }

    /**
     * Removes the row by position and the stored record by id, so both must refer to the same
     * entry.
     */
    private void fileDelete(int position, String _id) {
        ToastUtil.showShort(context, "文件已被删除");
        mDatas.remove(position);
        adapter.notifyDataSetChanged();
        DownloadSharedPreference.getInstance().deleteIndownloadDone(_id);
        // When the last row goes, edit mode is switched off through the listener so no edit
        // controls remain on an empty page.
        if (mDatas.size() == 0) {
            showEmptyView(true);
            if (statelistener != null) {
                statelistener.edit(false);
            } else {
                Logs.i("statelistener == null");
            }
        }
        // Recomputed from storage after the removal, so the cached size drops by the deleted
        // entry.
        initMemoryPercent();
    }


    /**
     * 电影类别
     *
     * @param cover
     * @param type
     */
    private void setType(TextView cover, int type) {
/*1：电影 2：电视剧 3：综艺 4：动漫 5：节目 其余：其他*/
        String typeStr = "";
        // Starts with the program colour; movie, TV and variety override it, while animation,
        // program and unknown types keep it.
        int color = context.getApplicationContext().getResources().getColor(R.color.color_movie_type_program);
        switch (type) {
            default:
                typeStr = "其他";
                break;
            case Movie.MOVIE_TYPE_MOVIE:
                typeStr = "电影";
                color = context.getApplicationContext().getResources().getColor(R.color.color_movie_type_movie);
                break;
            case Movie.MOVIE_TYPE_TV:
                typeStr = "电视剧";
                color = context.getApplicationContext().getResources().getColor(R.color.color_movie_type_tv);
                break;
            case Movie.MOVIE_TYPE_VARIETY:
                typeStr = "综艺";
                color = context.getApplicationContext().getResources().getColor(R.color.color_movie_type_zongyi);
                break;
            case Movie.MOVIE_TYPE_ANIMATION:
                typeStr = "动漫";
                break;
            case Movie.MOVIE_TYPE_PROGRAM:
                typeStr = "节目";
                break;
        }
        cover.setText(typeStr);
        cover.setBackgroundColor(color);
    }

    /**
     * 设置编辑状态
     *
     * @param edit
     */
    public void editState(boolean edit) {
        // Sets the flag on every item and rebinds; does nothing on a null or empty list.
        if (mDatas != null && mDatas.size() > 0) {
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.get(i).setEditState(edit);
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 全选or全不选
     */
    public void selectAll(boolean choose) {
        // Checks or clears every item, then rebinds so the icons follow; does nothing on a null or
        // empty list.
        if (mDatas != null && mDatas.size() > 0) {
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.get(i).setChecked(choose);
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 删除选中的数据
     */
    public void deleteItem() {
        // Removing through the iterator lets items be dropped during the loop without a
        // ConcurrentModificationException, and each checked item is also deleted from storage by
        // id.
        Iterator<DownloadBeanVideo> iterator = mDatas.iterator();
        while (iterator != null && iterator.hasNext()) {
            DownloadBeanVideo imDownloadBeanVideo = iterator.next();
            if (imDownloadBeanVideo.isChecked()) {
                //sharedPreference中移除
                DownloadSharedPreference.getInstance().deleteIndownloadDone(imDownloadBeanVideo.get_id());
                //列表中移除
                iterator.remove();
            }
        }
        adapter.notifyDataSetChanged();
        //没有数据时显示空视图
        if (mDatas.size() == 0) {
            showEmptyView(true);
            if (statelistener != null) {
                statelistener.edit(false);
            } else {
                Logs.i("statelistener == null");
            }
        }
        // The storage bar is refreshed after the batch delete, once for the whole batch.
        initMemoryPercent();
    }


    /*
    *是否有可删除的数据
    * */
    public boolean deleteAvailable() {
        // Returns true as soon as one checked item is found; a null or empty list gives false.
        boolean hadcheck = false;
        if (mDatas != null && mDatas.size() > 0) {
            for (int i = 0; i < mDatas.size(); i++) {
                if (mDatas.get(i).isChecked()) {
                    hadcheck = true;
                    break;
                }
            }
        }
        return hadcheck;
    }

    /**
     * 是否已全部选中
     *
     * @return
     */
    public boolean isAllSeletcted() {
        // An empty list gives false, because the loop never runs. Otherwise any unchecked item
        // ends with false, e.g. checked then unchecked sets true then false.
        boolean check = false;
        for (int i = 0; i < mDatas.size(); i++) {
            if (!mDatas.get(i).isChecked()) {
                check = false;
                break;
            } else {
                check = true;
            }
        }
        return check;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any exception from unregistering is caught and ignored, so destroying the view goes on
        // either way.
        try {
            if (null != receiver) {
                getContext().unregisterReceiver(receiver);
            }
        } catch (Exception e) {

        }
    }

    class FragmentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are compared ignoring case. This one reloads the list and storage bar even
            // when the page is hidden, so it is current when shown again.
            if (intent.getAction().equalsIgnoreCase("downloaded_det_delete")) {//P剧集下载列表被删除
                Logs.i("容量更新");
                initData();
                initMemoryPercent();

            } else if (intent.getAction().equalsIgnoreCase("selected_state_chnaged")) {//所有详情的勾选选项都改变了
                // The selection, delete and edit actions are acted on only by the page visible to
                // the user; a missing extra counts as false.
                if (getUserVisibleHint()) {
                    boolean selectAll = intent.getBooleanExtra("selectAll", false);
                    selectAll(selectAll);
                }
            } else if (intent.getAction().equalsIgnoreCase("delete_selected_item")) {//删除下载列表里被勾选的项
                if (getUserVisibleHint()) {
                    deleteItem();
                }
            } else if (intent.getAction().equalsIgnoreCase("edit_state_change")) {//编辑状态改变
                if (getUserVisibleHint()) {
                    boolean edit = intent.getBooleanExtra("edit", false);
                    editState(edit);
                }
            }
        }
    }

}
