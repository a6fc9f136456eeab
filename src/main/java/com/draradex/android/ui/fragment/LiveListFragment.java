/*
 * Lists one day's live programmes, passed in through the "liveList" argument, sorted and bound
 * into a RecyclerView. finishCreateView builds the adapter first and then loads the data, because
 * initData hands the list to that adapter. Begin and end times are turned from "HH:mm" strings
 * into HHMM numbers that drive both the sort and the on-air test. Binding and clicking both
 * compare the current weekday and HHMM time against an item: on-air rows show a live badge, and
 * tapping one offers to open the external viewer app or to download it, while other rows only show
 * a hint.
 */
package com.draradex.android.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.draradex.android.R;
import com.draradex.android.bean.LiveSchedule;
import com.draradex.android.dialog.DownloadIdolDialog;
import com.draradex.android.ui.base.BaseLazyFragment;
import com.draradex.android.utils.JumpUtils;
import com.draradex.android.utils.Logs;
import com.draradex.android.utils.PublicMethod;
import com.draradex.android.utils.StringUtil;
import com.draradex.android.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LiveListFragment extends BaseLazyFragment {
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    private BaseQuickAdapter<LiveSchedule, BaseViewHolder> adapter;
    /**
     * Replaced by the argument list in initData, where it becomes null if the argument bundle has
     * no such key.
     */
    private List<LiveSchedule> liveList = new ArrayList<LiveSchedule>();     //列表数据

    public static LiveListFragment newInstance(Bundle bundle) {
        LiveListFragment fragment = new LiveListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_live_list;
    }

    @Override
    public void finishCreateView(View view, Bundle savedInstanceState) {
        Logs.i("直播列表finishCreateView");
        initRecyclerView();

        initData();     //初始化数据
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Logs.i("初始化直播数据");

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The list arrives already filtered to a single day by the parent schedule page.
            liveList = (List<LiveSchedule>) bundle.get("liveList");
        }

        if (liveList != null && liveList.size() > 0) {
            Logs.i("数据大小：" + liveList.size());
            // Colons are stripped and the rest is parsed as a number, so "20:45" becomes 2045,
            // which makes times within a day comparable as plain integers; a time string that is
            // not numeric once the colon is removed makes parseLong throw.
            for (int i = 0; i < liveList.size(); i++) {     //转long值放入新字段，用于排序
                liveList.get(i).setBeginTimeLong(Long.parseLong(liveList.get(i).getXbegintime().replace(":", "")));
                liveList.get(i).setEndTimeLong(Long.parseLong(liveList.get(i).getXendtime().replace(":", "")));
            }

            // Sorting uses LiveSchedule's own ordering and runs only after the long time fields
            // are set above.
            Collections.sort(liveList);     //直播节目排序

            adapter.setNewData(liveList);

        } else {
            Logs.i("无数据");

        }
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Child clicks arrive here only for views registered through addOnClickListener in
        // setLiveData, which registers only rl_root.
        mRecyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final LiveSchedule item = (LiveSchedule) adapter.getData().get(position);

                switch (view.getId()) {
                    case R.id.rl_root:
                        Date date = new Date(System.currentTimeMillis());
                        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
                        SimpleDateFormat formatWeek = new SimpleDateFormat("E");
                        String timeWeek = formatWeek.format(date);
                        // The current time in the same HHMM form as the item fields: at 09:05 the
                        // string "0905" parses to 905.
                        String timeHStr = formatTime.format(date).replace(":", "");
                        int timeH = Integer.parseInt(timeHStr);
                        // A row counts as on air only when its day matches today's formatted
                        // weekday and the current time lies inclusively within its range; begin
                        // 2100 and end 2200 match from 21:00 through 22:00.
                        if (item.getDay().equals(StringUtil.weekFormater(timeWeek))
                                && timeH >= item.getBeginTimeLong()
                                && timeH <= item.getEndTimeLong()) {
                            // When the app with this package name is installed, a confirmation
                            // dialog comes before the jump; otherwise a download dialog is shown.
                            if (PublicMethod.isAppInstalled(getContext(), "com.idol.android")) {  // 存在 爱豆 App
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("提示");
                                builder.setMessage("即将打开爱豆APP观看" + item.getTitle());

                                builder.setNegativeButton("取消", null);
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The jump needs the station's id, so a confirmed tap on
                                        // an item without a station does nothing.
                                        if (item.getTvstation() != null) {
                                            JumpUtils.jumpToIdolappKoreaTv(item.getTvstation().getTvid());
                                        }
                                    }
                                });
                                builder.show();
                            } else {    //直接下载爱豆 App
                                DownloadIdolDialog dialog = new DownloadIdolDialog.Builder(getActivity()).create();
                                dialog.show();
                            }
                        } else {
                            // Rows that are not on air only get a short hint toast.
                            ToastUtil.showShort(getContext(), R.string.live_state_hint);
                        }
                        break;
                }
            }
        });

        // The adapter is created here, before initData runs, because initData fills it through
        // setNewData.
        adapter = new BaseQuickAdapter<LiveSchedule, BaseViewHolder>(R.layout.recyclerview_item_live_schedule) {
            @Override
            protected void convert(BaseViewHolder helper, LiveSchedule item) {
                setLiveData(helper, item);
            }
        };
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * 设置直播条目数据
     */
    private void setLiveData(BaseViewHolder helper, LiveSchedule item) {
        if (item.getTvstation() != null && !TextUtils.isEmpty(item.getTvstation().getTitle())) {
            // With a non-empty station title the row reads "[station]title"; otherwise it shows
            // just the title.
            helper.setText(R.id.tv_title, "[" + item.getTvstation().getTitle() + "]" + item.getTitle());
        } else {
            helper.setText(R.id.tv_title, item.getTitle());
        }
        helper.setText(R.id.tv_begintime, item.getXbegintime());

        helper.addOnClickListener(R.id.rl_root);

        // The on-air test repeats the click handler's check at bind time, so a row's badge
        // reflects the moment the row was last bound.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
        SimpleDateFormat formatWeek = new SimpleDateFormat("E");
        String timeWeek = formatWeek.format(date);
        String timeHStr = formatTime.format(date).replace(":", "");
        int timeH = Integer.parseInt(timeHStr);

        Logs.i("开始时间：" + item.getBeginTimeLong());
        Logs.i("结束时间：" + item.getEndTimeLong());
        Logs.i("当前时间：" + timeH);

        // Both branches set all three views, so a recycled row never keeps the previous item's
        // live or time state.
        if (item.getDay().equals(StringUtil.weekFormater(timeWeek))
                && timeH >= item.getBeginTimeLong()
                && timeH <= item.getEndTimeLong()) {
            helper.setVisible(R.id.tv_live_state, true);
            helper.setVisible(R.id.tv_living, true);
            helper.setVisible(R.id.tv_begintime, false);
        } else {
            helper.setVisible(R.id.tv_live_state, false);
            helper.setVisible(R.id.tv_living, false);
            helper.setVisible(R.id.tv_begintime, true);
        }
    }

}
