/*
 * Shows one day's movies as a vertical list, taken from the "movies" entry of the arguments the
 * schedule fragment built. finishCreateView sets up the RecyclerView and its adapter before
 * initData hands the list over, because initData calls the adapter. An absent or empty list shows
 * the empty state instead. Each row is filled by setMovieRecylerViewData with title, update note,
 * rating, cast, type label and cover, and a tap on the row's root opens the detail screen for that
 * movie's id.
 */
package com.draradex.android.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.draradex.android.R;
import com.draradex.android.bean.Movie;
import com.draradex.android.manager.GlideManager;
import com.draradex.android.ui.base.BaseLazyFragment;
import com.draradex.android.utils.JumpUtils;
import com.draradex.android.utils.Logs;
import com.draradex.android.widget.MultipleStatusView;

import java.util.List;

/**
 * 描述：显示某一天电影的列表fragment
 */

public class MoviesScheduleListFragment extends BaseLazyFragment {

	@BindView(R.id.recyclerview)
	RecyclerView      mRecyclerView;
	@BindView(R.id.multi_state_view)
	MultipleStatusView mMultiStatusView;

	/**
	 * Stays null until initData reads the arguments. A null or empty list leads to the empty
	 * state.
	 */
	private List<Movie>               movieList = null;
	private BaseQuickAdapter<Movie, BaseViewHolder> adapter;

	public static MoviesScheduleListFragment newInstance(Bundle bundle) {
		MoviesScheduleListFragment fragment = new MoviesScheduleListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_schedule_list;
	}

	@Override
	public void finishCreateView(View view, Bundle state) {
		Logs.i("时间表finishCreateView");
		initRecyclerView();
		// Must run after initRecyclerView, because it calls setNewData on the adapter created
		// there.
		initData();
	}


	private void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The cast relies on the list stored under "movies" by MoviesScheduleFragment holding
			// Movie items.
			movieList = (List<Movie>) bundle.get("movies");
		}

		if (movieList != null && movieList.size() > 0) {
			Logs.i("时间表数据大小：" + movieList.size());
			adapter.setNewData(movieList);
		} else {
			mMultiStatusView.showEmpty();
		}
	}

	private void initRecyclerView() {
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mRecyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
			@Override
			public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				// The movie is looked up by position in the adapter's current data, matching the
				// row whose child was clicked.
				Movie item = (Movie) adapter.getData().get(position);
				switch (view.getId()) {
					case R.id.rl_root:
						// Only the row root is registered for child clicks in
						// setMovieRecylerViewData, so any other child id falls to default and does
						// nothing.
						JumpUtils.jumpMoviesDetailAc(getContext(), item.get_id());
						break;
					default:
						break;
				}
			}
		});
		adapter = new BaseQuickAdapter<Movie, BaseViewHolder>(R.layout.recyclerview_item_movies_schedule) {
			@Override
			protected void convert(BaseViewHolder helper, Movie item) {
				setMovieRecylerViewData(helper, item);
			}
		};

		mRecyclerView.setAdapter(adapter);
	}


	private void setMovieRecylerViewData(BaseViewHolder helper, Movie item) {
		helper.setText(R.id.tv_title, item.getTitle());
		helper.setText(R.id.tv_desc, item.getUpdate_desc_str());
		// The update note is hidden for items whose type equals MOVIE_TYPE_MOVIE and shown for
		// every other type.
		helper.setVisible(R.id.tv_desc, item.getType() != Movie.MOVIE_TYPE_MOVIE);

		// Both branches set visibility, because rows are recycled and a score hidden or shown for
		// an earlier item would otherwise carry over.
		if (TextUtils.isEmpty(item.getRating())) {
			helper.setVisible(R.id.tv_score, false);
		} else {
			helper.setText(R.id.tv_score, item.getRating());
			helper.setVisible(R.id.tv_score, true);
		}

		if (item.getStarlist() != null && item.getStarlist().size() > 0) {
			StringBuilder sb = new StringBuilder();
			// Names are joined with commas and no comma after the last. For stars A, B and C the
			// text becomes 主演:A,B,C.
			for (int i = 0; i < item.getStarlist().size(); i++) {
				if (i == item.getStarlist().size() - 1) {
					sb.append(item.getStarlist().get(i).getName());
				} else {
					sb.append(item.getStarlist().get(i).getName() + ",");
				}
			}
			helper.setText(R.id.tv_detail_idol, "主演:" + sb.toString());
			helper.setVisible(R.id.tv_detail_idol, true);
		} else {
			helper.setVisible(R.id.tv_detail_idol, false);
		}

		// Types 1, 2 and 3 each get their own color and label. Any other value falls to the 节目
		// label and its color.
		switch (item.getType()) {
			case 1:
				helper.setBackgroundColor(R.id.tv_type, getResources().getColor(R.color.color_movie_type_movie));
				helper.setText(R.id.tv_type, "电影");
				break;
			case 2:
				helper.setBackgroundColor(R.id.tv_type, getResources().getColor(R.color.color_movie_type_tv));
				helper.setText(R.id.tv_type, "电视剧");
				break;
			case 3:
				helper.setBackgroundColor(R.id.tv_type, getResources().getColor(R.color.color_movie_type_zongyi));
				helper.setText(R.id.tv_type, "综艺");
				break;
			default:
				helper.setBackgroundColor(R.id.tv_type, getResources().getColor(R.color.color_movie_type_program));
				helper.setText(R.id.tv_type, "节目");
				break;

		}

		// The cover loads only when a non-empty middle picture is present; otherwise a recycled
		// row drops the cover it showed before.
		if (item.getCover() != null && !TextUtils.isEmpty(item.getCover().getMiddle_pic())) {
			GlideManager.loadCommonImg(getContext(), item.getCover().getMiddle_pic(), (View) helper.getView(R.id.iv_movie_cover));
		} else {
			Glide.clear((View) helper.getView(R.id.iv_movie_cover));
		}
		// Registers the root view for child clicks, which the listener added in initRecyclerView
		// handles under rl_root.
		helper.addOnClickListener(R.id.rl_root);
	}

	@Override
	protected void onVisible() {
		Logs.i("时间表onVisible");
	}

	@Override
	protected void onInvisible() {

	}
}
