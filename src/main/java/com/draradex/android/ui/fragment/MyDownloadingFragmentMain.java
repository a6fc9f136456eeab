/*
 * Shows the unfinished video downloads kept by DownloadSharedPreference. Each task can be paused,
 * resumed or retried from its status button, and in edit mode tasks can be selected and deleted.
 * initData loads mDatas and hands it to the adapter, whose rows are drawn by setVideoData and
 * downloadState. Clicks go through changeDownloadState, changeItemState and pauseAll, which change
 * the in-memory state first and then tell the backend. A FragmentReceiver registered in
 * onViewCreated keeps rows in step with progress and speed broadcasts and carries the host's
 * select, edit and delete commands, which act only while this page is visible.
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
import com.draradex.android.utils.PublicMethod;
import com.draradex.android.utils.TvboxUtil;
import com.draradex.android.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class MyDownloadingFragmentMain extends Fragment implements
		View.OnClickListener {
	/**
	 * Registered in onViewCreated and unregistered in onDestroyView, so it lives exactly as long
	 * as the fragment's view.
	 */
	private FragmentReceiver receiver;
	/**
	 * Holds the application context, not the activity; it is used both to register and to
	 * unregister the receiver and to build the adapter.
	 */
	private Context context;
	/**
	 * Static, so the double-click guard in isFastDoubleClick is shared by every instance of this
	 * fragment, not kept per page.
	 */
	private static long lastClickTime;
	/**
	 * Set only by newInstance, so it is null when the fragment is built any other way; each use
	 * checks for null and logs instead of calling.
	 */
	private EditeStateChangeListener statelistener;

	private ListView listview;
	/**
	 * Row data. For every DownloadBeanVideo only the first DownloadBean is read for state, size,
	 * progress and id. initData replaces this list wholesale.
	 */
	private ArrayList<DownloadBeanVideo> mDatas = new ArrayList<DownloadBeanVideo>();
	private BaseAdapterHelper<DownloadBeanVideo> adapter;
	private LinearLayout mEmptyView;
	private RelativeLayout mRlMemory;
	private ProgressBar mPbMemory;
	private TextView mTvMemory;
	private TextView mTvPauseAll;
	/**
	 * Last speed text from a refresh_downloading_rate broadcast, shown on any STARTED row the next
	 * time rows are redrawn.
	 */
	private String downloadRate;
	/**
	 * Becomes true only at the end of onViewCreated, so setUserVisibleHint never reloads before
	 * the views and adapter exist.
	 */
	private boolean init;

	public static MyDownloadingFragmentMain newInstance(Bundle extras,EditeStateChangeListener listener) {
		MyDownloadingFragmentMain fragment = new MyDownloadingFragmentMain();
		fragment.setArguments(extras);
		fragment.statelistener = listener;
		return fragment;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The visibility hint can arrive before the view is created, hence the init check; after
		// that, each time the page becomes visible both the list and the storage bar are reloaded.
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
		return inflater.inflate(R.layout.fragment_my_downloading, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = TvboxApplication.getInstance();
		getArguments();

		// The five actions below are the ones FragmentReceiver.onReceive branches on.
		IntentFilter filter = new IntentFilter();
		filter.addAction("idol_video_cache_status_update");
		filter.addAction("refresh_downloading_rate");
		filter.addAction("selected_state_chnaged");
		filter.addAction("delete_selected_item");
		filter.addAction("edit_state_change");
		receiver = new FragmentReceiver();
		TvboxUtil.registerAppReceiver(context, receiver, filter);

		// Order matters: initAdapter needs listview from initView, and initData calls
		// adapter.setmDatas, so the adapter must exist first.
		initView(view);
		initAdapter();

		initData();
		initMemoryPercent();

		/**
		 * 启动后如果列表中有处于下载中状态的任务且后台未在下载，则恢复该任务
		 */
		if (mDatas != null && mDatas.size() > 0) {
			// Resumes at most one task: the first STARTED one, and only when the service reports
			// it is not already downloading; the break stops after one start.
			for (DownloadBeanVideo downloadBeanVideo : mDatas) {
				if (downloadBeanVideo.getDownloadBeanList().get(0)
						.getBean_downloadState() == DownloadState.STARTED && !DownloadVideoService.getInstance().isDownloading()) {
					DownloadVideoService.getInstance().startDownload(
							downloadBeanVideo);
					break;
				}
			}
		}

		init = true;

	}

	private void initView(View view) {
		listview = (ListView) view.findViewById(R.id.listview);
		mEmptyView = (LinearLayout) view.findViewById(R.id.empty_view);
		mRlMemory = (RelativeLayout) view.findViewById(R.id.rl_memory);
		mPbMemory = (ProgressBar) view.findViewById(R.id.pb_memory);
		mTvMemory = (TextView) view.findViewById(R.id.tv_memory);
		mTvPauseAll = (TextView) view.findViewById(R.id.tv_pause_all);
		mTvPauseAll.setOnClickListener(this);

	}

	private void initAdapter() {
		// The adapter starts with the empty initial list; initData later points it at the freshly
		// loaded list through setmDatas.
		adapter = new BaseAdapterHelper<DownloadBeanVideo>(context, mDatas,
				R.layout.list_item_downloading) {
			@Override
			public void convert(MyViewHolder viewHolder,
					DownloadBeanVideo downloadBeanVideo, final int position) {
				setVideoData(viewHolder, downloadBeanVideo, position);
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

	private void setVideoData(MyViewHolder viewHolder,
			final DownloadBeanVideo downloadBeanVideo, final int position) {
		// Layout params for the round progress holder are rebuilt on each bind: a square of
		// dp_progress_bar pixels, centred vertically against the right edge with a padding_10
		// right margin.
		int dimensionPixelSize = getResources().getDimensionPixelSize(
				R.dimen.dp_progress_bar);
		int marginRight = getResources().getDimensionPixelSize(
				R.dimen.padding_10);
		RelativeLayout rlBar = viewHolder.getView(R.id.rl_bar);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				dimensionPixelSize, dimensionPixelSize);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.setMargins(0, 0, marginRight, 0);
		rlBar.setLayoutParams(layoutParams);
		DownloadBean item = downloadBeanVideo.getDownloadBeanList().get(0);

		//专题名称和集数
		if (item != null && item.getType() == Movie.MOVIE_TYPE_MOVIE) {
			viewHolder.setText(R.id.tv_title,
					downloadBeanVideo.getBean_video_name());
		} else {
			viewHolder.setText(R.id.tv_title, item.getBean_name());
		}

		//视频大小
		final long bean_totalSize = item.getBean_totalSize();
		// A total size of zero hides the size label, so a task whose size is not yet known shows
		// no "0" text.
		if (bean_totalSize == 0) {
			viewHolder.setVisibility(R.id.tv_size, View.GONE);

		} else {
			String size = FileUtil.getInstance().formatFileSize( bean_totalSize, FileUtil.FORMAT_FILE_SIZE_TYPE_ALL);
			viewHolder.setText(R.id.tv_size, size);
			viewHolder.setVisibility(R.id.tv_size, View.VISIBLE);
		}

		//视频选中状态
		ImageView iv = viewHolder.getView(R.id.iv_selecte);
		// The selection icon appears only in edit mode, and its drawable reflects the checked
		// flag.
		iv.setVisibility(downloadBeanVideo.isEditState() ? View.VISIBLE
				: View.GONE);
		iv.setImageDrawable(getResources().getDrawable(
				downloadBeanVideo.isChecked() ? R.drawable.ic_film_selected
						: R.drawable.ic_film_non_select));

		//视频下载状态，进度显示
		TextView tvState = viewHolder.getView(R.id.tv_downloading_state);
		ImageView ivState = viewHolder.getView(R.id.iv_downloading_state);
		RoundProgressBar pbar = viewHolder.getView(R.id.processbar);
		downloadState(pbar, item, tvState, ivState, position, downloadBeanVideo);

		// In edit mode a row tap flips that row's checked flag, redraws, and reports to the host
		// whether delete is available and whether everything is selected. Outside edit mode the
		// tap does nothing.
		viewHolder.setOnClickListener(R.id.root,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (downloadBeanVideo.isEditState()) {
							mDatas.get(position).setChecked(
									!downloadBeanVideo.isChecked());
							adapter.notifyDataSetChanged();
							if (statelistener != null) {
								statelistener
										.deleteBtnState(deleteAvailable());
								statelistener
										.selecteAllBtnState(isAllSeletcted());
							} else {
								Logs.i("statelistener == null");
							}
						}
					}
				});

		// The status button changes the download state only outside edit mode, so taps while
		// selecting never start or pause tasks.
		viewHolder.setOnClickListener(R.id.rl_bar,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!downloadBeanVideo.isEditState()) {
							changeDownloadState(downloadBeanVideo, position);
						}
					}
				});

	}

	/**
	 * 初始化下载列表
	 */
	private void initData() {
		Logs.i("初始化数据");
		// Reloads from storage on every call; the adapter is given the new list, so earlier row
		// flags such as edit or checked are not carried over.
		mDatas = DownloadSharedPreference.getInstance()
				.getDownloadItemOnArrayList(context);
		if (mDatas != null && mDatas.size() > 0) {
			adapter.setmDatas(mDatas);
			adapter.notifyDataSetChanged();
			showEmptyView(false);
			Observable.from(mDatas).subscribe(
					new Action1<DownloadBeanVideo>() {
						@Override
						public void call(DownloadBeanVideo downloadBean) {
							Logs.i("正在下载的剧集：" + downloadBean.toString());
						}
					});
		} else {
			showEmptyView(true);
		}

	}

	/**
	 * 初始化储存空间
	 */
	private void initMemoryPercent() {
		// Asks the host to refresh its count of finished downloads before the storage figures are
		// recomputed.
		if (statelistener != null) {
			statelistener.setDownloadedVideoNum();
		} else {
			Logs.i("statelistener == null");
		}

		// Sums the total size of every bean in every finished download; unfinished tasks are not
		// counted.
		long cached = 0;

		ArrayList<DownloadBeanVideo> list = DownloadSharedPreference
				.getInstance().getDownloadItemDoneArrayList(context);

		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				List<DownloadBean> downloadBeanList = list.get(i)
						.getDownloadBeanList();
				for (DownloadBean downloadBean : downloadBeanList) {
					cached = cached + downloadBean.getBean_totalSize();
				}
			}

		}
		if (cached == 0) {
			mTvMemory.setText("已缓存0M , 剩余"
					+ FileUtil.getInstance().formatFileSize(
							PublicMethod.getPhoneMemory(), FileUtil.FORMAT_FILE_SIZE_TYPE_ALL) + "可用");
		} else {
			mTvMemory.setText("已缓存"
					+ FileUtil.getInstance().formatFileSize(cached, FileUtil.FORMAT_FILE_SIZE_TYPE_ALL)
					+ " , 剩余"
					+ FileUtil.getInstance().formatFileSize(
							PublicMethod.getPhoneMemory(), FileUtil.FORMAT_FILE_SIZE_TYPE_ALL) + "可用");
		}

		// Share of used space against used plus free. Example: 1 GB cached and 3 GB free gives 1 /
		// (1 + 3) * 100 = 25. If both are 0 the result is NaN, and the int cast turns it into 0.
		double percent = cached / ((double) cached + PublicMethod.getPhoneMemory()) * 100;
		mPbMemory.setMax(100);
		mPbMemory.setProgress((int) percent);

	}

	private void showEmptyView(boolean show) {
		// The empty state hides the list and the pause-all button. A visible page also tells the
		// host whether to hide its edit control.
		if (show) {
			mEmptyView.setVisibility(View.VISIBLE);
			listview.setVisibility(View.INVISIBLE);
			mEmptyView.setVisibility(View.VISIBLE);
			mTvPauseAll.setVisibility(View.GONE);
			if (this.getUserVisibleHint() && statelistener != null) {
				statelistener.editInvisible(true);
			}
		} else {
			mEmptyView.setVisibility(View.INVISIBLE);
			listview.setVisibility(View.VISIBLE);
			mTvPauseAll.setVisibility(View.VISIBLE);
			if (this.getUserVisibleHint() && statelistener != null) {
				statelistener.editInvisible(false);
			}
		}
	}

	/**
	 * 全选
	 */

	public void selectAll(boolean selectAll) {
		// Sets the checked flag of every row to the given value; does nothing on an empty list.
		if (mDatas != null && mDatas.size() > 0) {
			for (int i = 0; i < mDatas.size(); i++) {
				mDatas.get(i).setChecked(selectAll);
			}
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 更改编辑状态
	 */

	public void editState(boolean edit) {
		// Pause-all is hidden while editing. Every row gets the edit flag so setVideoData shows
		// the selection icons.
		if (mDatas != null && mDatas.size() > 0) {
			mTvPauseAll.setVisibility(edit ? View.GONE : View.VISIBLE);
			for (int i = 0; i < mDatas.size(); i++) {
				mDatas.get(i).setEditState(edit);
			}
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 列表删除按钮
	 */
	public void deleteItem() {
		// Removes each checked task from storage and from mDatas through the iterator, which
		// allows removal during the loop. A task that was STARTED is also paused in the backend.
		// An emptied list shows the empty view and ends host edit mode. The storage bar is
		// refreshed in every case.
		if (mDatas != null) {
			Iterator<DownloadBeanVideo> iterator = mDatas.iterator();
			while (iterator != null && iterator.hasNext()) {
				DownloadBeanVideo downloadBeanVideo = iterator.next();
				if (downloadBeanVideo != null && downloadBeanVideo.isChecked()) {
					DownloadSharedPreference.getInstance().deleteIndownloadOn(
							downloadBeanVideo.getDownloadBeanList().get(0)
									.get_id(), true);
					iterator.remove();
					if (downloadBeanVideo.getDownloadBeanList().get(0)
							.getBean_downloadState() == DownloadState.STARTED) {
						DownloadSharedPreference.getInstance()
								.pauseIndownloadOn(downloadBeanVideo);// 下载中的删除列表，必须暂停后台
					}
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
			initMemoryPercent();

		}
	}

	/**
	 * 传出删除按钮的可用性
	 */
	public boolean deleteAvailable() {
		// Returns true as soon as one row is checked; an empty list gives false.
		boolean available = false;
		if (mDatas != null && mDatas.size() > 0) {
			for (int i = 0; i < mDatas.size(); i++) {
				available = mDatas.get(i).isChecked();
				if (available) {
					break; // 只要有一个选中就表示删除按钮有效
				}

			}
		}

		return available;
	}

	/**
	 * 是否已全部选中，用于全选按钮状态
	 */
	public boolean isAllSeletcted() {
		// Stops at the first unchecked row and returns false. If every row is checked, the value
		// from the last row, true, is returned.
		boolean isAll = false;
		for (int i = 0; i < mDatas.size(); i++) {
			isAll = mDatas.get(i).isChecked();
			if (!isAll) {
				break;
			}
		}
		return isAll;
	}

	/**
	 * 根据不同的状态显示下载状态
	 */
	private void downloadState(final RoundProgressBar pbar,
			final DownloadBean item, TextView tvState, ImageView ivState,
			int position, final DownloadBeanVideo downloadBeanVideo) {
		// Defaults of waiting text, grey and 0 progress are applied first, so a reused row view
		// never keeps another task's progress.
		String state = getResources().getString(
				R.string.downloading_state_waiting);
		Drawable drawable = null;
		int color = getResources().getColor(R.color.idol_normal_color_grey);

		drawable = getResources().getDrawable(R.drawable.ic_download_waite);
		pbar.setMax(100);
		pbar.setProgress(0);
		switch (item.getBean_downloadState()) {
		case DownloadState.NORMAL:
		case DownloadState.PREPARED:
			state = getResources().getString(
					R.string.downloading_state_waiting);
			color = getResources().getColor(R.color.idol_normal_color_grey);
			drawable = getResources().getDrawable(R.drawable.ic_download_waite);
			break;
		case DownloadState.STARTED:
			// A STARTED row shows the last broadcast speed, or 0KB/S before any has arrived, and
			// its progress comes from the bean's percentage.
			state = TextUtils.isEmpty(downloadRate) ? "0KB/S" : downloadRate;
			color = getResources().getColor(R.color.idol_normal_color_grey);
			drawable = getResources().getDrawable(R.drawable.ic_upload_start);
			pbar.setProgress(item.getDownloadPercent());
			break;
		case DownloadState.PAUSED:
			state = getResources().getString(R.string.downloading_state_pause);
			color = getResources().getColor(R.color.idol_normal_color_grey);
			drawable = getResources().getDrawable(R.drawable.ic_upload_pause);
			break;
		case DownloadState.FAILED:
			state = getResources().getString(R.string.downloading_state_fail);
			color = getResources().getColor(R.color.tvbox_red);
			drawable = getResources()
					.getDrawable(R.drawable.ic_download_retry);
			break;
		case DownloadState.MEMORY_NOT_ENOUGH:
			state = getResources().getString(R.string.downloading_state_error);
			color = getResources().getColor(R.color.tvbox_red);
			drawable = getResources()
					.getDrawable(R.drawable.ic_download_retry);
			break;
		case DownloadState.COMPLETED:
			// A completed task is dropped from the list while its row is being drawn, and the
			// adapter is told to redraw without it.
			mDatas.remove(position);
			adapter.notifyDataSetChanged();
			break;

		}
		tvState.setText(state);
		tvState.setTextColor(color);
		ivState.setImageDrawable(drawable);

	}

	private void changeDownloadState(DownloadBeanVideo downloadBeanVideo,
			int position) {
		// STARTED goes to PAUSED here; every other handled state starts the task through
		// changeItemState. COMPLETED is not handled.
		DownloadBean item = downloadBeanVideo.getDownloadBeanList().get(0);
		switch (item.getBean_downloadState()) {
		case DownloadState.NORMAL:
		case DownloadState.PREPARED:
			/**
			 * 启动等待任务
			 */
			changeItemState(position);
			break;
		case DownloadState.STARTED:
			// The in-memory state is set to PAUSED and redrawn before the backend is told, so the
			// button changes at once.
			mDatas.get(position).getDownloadBeanList().get(0)
					.setBean_downloadState(DownloadState.PAUSED);
			adapter.notifyDataSetChanged();
			DownloadSharedPreference.getInstance().pauseIndownloadOn(
					downloadBeanVideo);// 暂停后台
			break;
		case DownloadState.PAUSED:
			/**
			 * 启动暂停任务
			 */
			changeItemState(position);
			break;
		case DownloadState.FAILED:
		case DownloadState.MEMORY_NOT_ENOUGH:
			changeItemState(position);
			break;

		}

	}

	/**
	 * 全部暂停
	 */
	private void pauseAll() {

		// Only STARTED and PREPARED tasks are paused; NORMAL, FAILED and MEMORY_NOT_ENOUGH tasks
		// keep their state.
		if (mDatas != null && mDatas.size() > 0) {
			for (int i = 0; i < mDatas.size(); i++) {
				if (mDatas.get(i).getDownloadBeanList().get(0)
						.getBean_downloadState() == DownloadState.STARTED
						|| mDatas.get(i).getDownloadBeanList().get(0)
								.getBean_downloadState() == DownloadState.PREPARED) {
					mDatas.get(i).getDownloadBeanList().get(0)
							.setBean_downloadState(DownloadState.PAUSED);
					DownloadSharedPreference.getInstance().pauseIndownloadOn(
							mDatas.get(i)); // 暂停后台
				}
			}

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 状态点击列表状态改变函数
	 */

	private void changeItemState(int position) {
		// A second tap within 600 ms returns before any state is touched.
		if (isFastDoubleClick(600)) {
			return;
		}
		// Keeps one download running: the first STARTED task is paused (the break stops after one)
		// before the chosen row is marked STARTED and resumed in the backend.
		for (int i = 0; i < mDatas.size(); i++) {
			if (mDatas.get(i).getDownloadBeanList().get(0)
					.getBean_downloadState() == DownloadState.STARTED) {
				mDatas.get(i).getDownloadBeanList().get(0)
						.setBean_downloadState(DownloadState.PAUSED);
				DownloadSharedPreference.getInstance().pauseIndownloadOn(
						mDatas.get(i));// 暂停原本下载的任务后台
				break;
			}
		}

		mDatas.get(position).getDownloadBeanList().get(0)
				.setBean_downloadState(DownloadState.STARTED);
		adapter.notifyDataSetChanged();
		DownloadSharedPreference.getInstance().resumeIndownloadOn(
				mDatas.get(position));
	}

	/**
	 * 快速点击判断
	 *
	 * @param intervalTime
	 *            时间间隔内认为两次点击
	 */
	public boolean isFastDoubleClick(int intervalTime) {
		// lastClickTime changes only when a click is accepted. Example: accepted at 1000 ms, a
		// click at 1400 ms gives 400 < 600, so it is rejected and lastClickTime stays 1000. A
		// click at 1700 ms gives 700, so it is accepted and recorded. An interval of 0 or less
		// also counts as accepted.
		long currentTime = System.currentTimeMillis();
		long timeInterval = currentTime - lastClickTime;
		if (0 < timeInterval && timeInterval < intervalTime) {
			return true;
		}
		lastClickTime = currentTime;
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Any exception thrown while unregistering is ignored, so tearing down the view cannot
		// fail here.
		try {
			if (receiver != null) {
				context.unregisterReceiver(receiver);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * 用于更新列表的广播
	 * 
	 */
	class FragmentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(
					"idol_video_cache_status_update")) { // 更新列表

				// The incoming task is matched to a row by the first bean's original URL. The
				// row's edit and checked flags are copied onto it, so the UI state survives the
				// replacement. A completed task is removed instead of replaced, and only the first
				// match is used.
				DownloadBeanVideo downloadBeanvideo = (DownloadBeanVideo) intent
						.getSerializableExtra("downloadBeanvideo");
				if (downloadBeanvideo == null
						|| mDatas == null
						|| mDatas.size() <= 0) {
					Logs.i("更新列表失败");
					return;
				}
				if (downloadBeanvideo != null) {
					Logs.i("更新列表item:" + downloadBeanvideo.toString());
				}
				for (int i = 0; i < mDatas.size(); i++) {
					if (!mDatas
							.get(i)
							.getDownloadBeanList()
							.get(0)
							.getBean_originalurl()
							.equalsIgnoreCase(
									downloadBeanvideo.getDownloadBeanList()
											.get(0).getBean_originalurl())) {
						continue;
					}

					downloadBeanvideo.setEditState(mDatas.get(i)
							.isEditState());
					downloadBeanvideo.setChecked(mDatas.get(i).isChecked());
					if (downloadBeanvideo.getDownloadBeanList().get(0)
							.getBean_downloadState() == DownloadState.COMPLETED) {
						mDatas.remove(i);
					} else {
						mDatas.set(i, downloadBeanvideo);
					}
					break;
				}

				adapter.notifyDataSetChanged();

				// When the last row has gone, the empty view is shown and the host leaves edit
				// mode, the same as after a delete.
				if (mDatas.size() == 0) {
					showEmptyView(true);
					if (statelistener != null) {
						statelistener.edit(false);
					} else {
						Logs.i("statelistener == null");
					}
				}
				initMemoryPercent();

			} else if (intent.getAction().equalsIgnoreCase(
					"refresh_downloading_rate")) {
				// The rate is only stored here; it appears when rows are next redrawn, for example
				// after a status update.
				int intExtra = intent.getIntExtra("rate", 0);
				downloadRate = intExtra + "KB/S";
				Logs.i("下载速度更新" + downloadRate);
			} else if (intent.getAction().equalsIgnoreCase(
					"selected_state_chnaged")) {
				Logs.i("选中状态改变："
						+ MyDownloadingFragmentMain.this.getUserVisibleHint());
				// The select, delete and edit commands are ignored unless this page is the visible
				// one, so a broadcast from the host affects only the page on screen.
				if (MyDownloadingFragmentMain.this.getUserVisibleHint()) {
					boolean extra = intent.getBooleanExtra("selectAll", false);
					selectAll(extra);
				}

			} else if (intent.getAction().equalsIgnoreCase(
					"delete_selected_item")) {
				if (MyDownloadingFragmentMain.this.getUserVisibleHint()) {
					deleteItem();
				}

			} else if (intent.getAction().equalsIgnoreCase(
					"edit_state_change")) {
				 if (MyDownloadingFragmentMain.this.getUserVisibleHint()) {
				boolean extra = intent.getBooleanExtra("edit", false);
				editState(extra);
				 }
			}
		}
	}
}
