/*
 * Shows the locally stored play history as a list in which each row can be swiped away to delete
 * it or long-pressed to drag, and a clear action wipes the whole history. Records come from
 * PlayRecordSharedPreference. initData reloads them into DeleteAdapter and switches between the
 * list with its clear button and the empty view. It runs when the view is created, after a clear,
 * and whenever the fragment becomes visible again. Swipe deletion writes straight to the
 * preference store and rereads it to tell when the last record is gone.
 */
package com.draradex.android.ui.fragment;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;
import com.draradex.android.R;
import com.draradex.android.bean.Movie;
import com.draradex.android.bean.MovieSubset;
import com.draradex.android.manager.GlideManager;
import com.draradex.android.sp.PlayRecordSharedPreference;
import com.draradex.android.ui.base.BaseLazyFragment;
import com.draradex.android.utils.JumpUtils;
import com.draradex.android.utils.Logs;

import java.text.SimpleDateFormat;
import java.util.List;

public class PlayRecordFragment extends BaseLazyFragment implements View.OnClickListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_clear)
    TextView mTvClear;
    @BindView(R.id.empty_view)
    LinearLayout mEmptyView;
    private List<Movie> mData;
    /**
     * Created once in initRecyclerView, which must run before initData, because initData and the
     * swipe listener both read this adapter.
     */
    private DeleteAdapter mAdapter;

    public static PlayRecordFragment newInstance(Bundle bundle) {
        PlayRecordFragment fragment = new PlayRecordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_play_record;
    }

    @Override
    public void finishCreateView(View view, Bundle savedInstanceState) {
        Logs.i("播放记录页finishCreateView");
        // Toolbar and RecyclerView are set up before initData, since initData pushes records into
        // mAdapter and toggles mTvClear and mEmptyView.
        initToolbar();
        initRecyclerView();
        initData();
    }

    private void initToolbar() {
        mToolbar.setTitle("播放记录");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        mTvClear.setOnClickListener(this);
        mEmptyView.setOnClickListener(this);
    }


    /**
     * A null list and an empty list are handled the same way: the adapter gets null, the empty
     * view shows and the clear button hides. For example, three stored records fill three rows and
     * show the clear button.
     */
    private void initData() {
        List<Movie> recordList = PlayRecordSharedPreference.getInstance().getPlayRecordList(getContext());
        if (recordList != null && recordList.size() > 0) {
            mAdapter.setNewData(recordList);
            mEmptyView.setVisibility(View.GONE);
            mTvClear.setVisibility(View.VISIBLE);
        } else {
            mAdapter.setNewData(null);
            mEmptyView.setVisibility(View.VISIBLE);
            mTvClear.setVisibility(View.GONE);
        }
    }


    /**
     * The ItemTouchHelper wraps a callback built on the adapter, so swipe and drag gestures reach
     * the adapter, which reports them to the two listeners below. The helper is created before
     * enableDragItem so the adapter can start drags through it.
     */
    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new DeleteAdapter(mData);
        ItemDragAndSwipeCallback mItemDragAndSwipeCallback = new ItemDragAndSwipeCallback(mAdapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(mItemDragAndSwipeCallback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        mAdapter.enableSwipeItem();
        mAdapter.setOnItemSwipeListener(onItemSwipeListener);
        // rl_root starts the drag on long press
        mAdapter.enableDragItem(mItemTouchHelper, R.id.rl_root, true);
        mAdapter.setOnItemDragListener(onItemDragListener);

        mRecyclerView.setAdapter(mAdapter);
    }


    OnItemSwipeListener onItemSwipeListener = new OnItemSwipeListener() {
        @Override
        public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {
        }

        @Override
        public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {
        }

        // Removes the record found at the swiped position in the adapter's data from the
        // preference store.
        @Override
        public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
            //滑动移除
            PlayRecordSharedPreference.getInstance().deleteItem(getContext(), mAdapter.getData().get(pos));
            // The store is reread after the delete instead of counting adapter rows. Only when no
            // stored record remains does the screen switch to the empty view and hide the clear
            // button.
            List<Movie> list = PlayRecordSharedPreference.getInstance().getPlayRecordList(getContext());
            if (list == null || list.size() <= 0) {
                mEmptyView.setVisibility(View.VISIBLE);
                mTvClear.setVisibility(View.GONE);
            }
            Logs.i("onItemSwiped" + pos);
        }


        @Override
        public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {
            Logs.i("onItemSwipeMoving" + isCurrentlyActive);
        }
    };

    OnItemDragListener onItemDragListener = new OnItemDragListener() {
        @Override
        public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
        }

        @Override
        public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
        }

        // Drag end only logs the position and writes nothing to the store, so the next initData
        // reload shows the stored order.
        @Override
        public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
            Logs.i("拖拽完成" + pos);
        }


    };

    @Override
    public void onClick(View view) {
        // Clearing stores null as the list, which initData then reads like an empty list,
        // switching to the empty view.
        if (view == mTvClear) {
            PlayRecordSharedPreference.getInstance().setPlayRecordList(getContext(), null);
            initData();
        } else if (view == mEmptyView) {
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logs.i("播放记录页onHiddenChanged hidden：" + hidden);
        if (!hidden) {
            initData();
        }
    }


    /**
     * Binds each stored Movie to a play-record row; the draggable base class supplies the swipe
     * and drag handling wired up in initRecyclerView.
     */
    public class DeleteAdapter extends BaseItemDraggableAdapter<Movie, BaseViewHolder> {

        public DeleteAdapter(List data) {
            super(R.layout.recyclerview_item_play_record, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Movie item) {


            GlideManager.loadCommonImg(PlayRecordFragment.this.getActivity(), item.getCover().getThumbnail_pic(), (View) helper.getView(R.id.iv_cover));
            helper.setText(R.id.tv_title, item.getTitle());
            // The subset is picked by the saved played index for every record, whatever its type,
            // so that index must lie inside the sublist or get throws. For example, a played index
            // of 2 reads the third subset.
            MovieSubset movieSubset = item.getSublist().get(item.getPlayedIndex());
            // TV rows name the episode number; variety rows name the subset title.
            if (item.getType() == Movie.MOVIE_TYPE_TV) {
                helper.setText(R.id.tv_last_espisode, "上次播放到第" + movieSubset.getEpisode() + "集");
            } else if (item.getType() == Movie.MOVIE_TYPE_VARIETY) {
                helper.setText(R.id.tv_last_espisode, "上次播放到" + movieSubset.getTitle());
            }
            // Types 2 and 3 show this line.
            helper.setVisible(R.id.tv_last_espisode, item.getType() == Movie.MOVIE_TYPE_TV || item.getType() == Movie.MOVIE_TYPE_VARIETY);
            // The last play time is shown as year-month-day only, with no time of day.
            SimpleDateFormat timePlay = new SimpleDateFormat("yyyy-MM-dd");
            helper.setText(R.id.tv_time, timePlay.format(item.getLastPlayTime()));
            // A tap on the row root opens the detail screen by the record's id, while a long press
            // on the same view starts a drag.
            helper.getView(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpUtils.jumpMoviesDetailAc(PlayRecordFragment.this.getContext(), item.get_id());
                }
            });


        }
    }


}
