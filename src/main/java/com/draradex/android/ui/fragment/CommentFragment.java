/*
 * Shows a paged list of comments for one message, identified by the messageid and qzid arguments.
 * Once the view exists it builds the RecyclerView adapter and then requests page 1. Each request
 * sends the current page, both ids and the sort order, and the reply is mapped from its response
 * wrapper to a plain comment list. The observer reads the shared page counter to decide whether
 * the result replaces the list or extends it, and it switches between the list and the empty
 * layout. When the list nears its end, onLoadMoreRequested raises the page and sends the next
 * request.
 */
package com.draradex.android.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.draradex.android.R;
import com.draradex.android.bean.Comment;
import com.draradex.android.bean.HttpData;
import com.draradex.android.bean.UserInfo;
import com.draradex.android.manager.GlideManager;
import com.draradex.android.manager.TvboxLoadMoreView;
import com.draradex.android.retrofit.ApiService;
import com.draradex.android.retrofit.HttpRequest;
import com.draradex.android.retrofit.RetrofitUtil;
import com.draradex.android.ui.base.BaseLazyFragment;
import com.draradex.android.utils.Logs;
import com.draradex.android.utils.ToastUtil;
import com.draradex.android.utils.TvboxUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;

public class CommentFragment extends BaseLazyFragment implements View.OnClickListener,
        BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.tv_comment_all)
    TextView mTvCommentAll;
    @BindView(R.id.line_comment_all)
    View mLineCommentAll;
    @BindView(R.id.imgv_comment_all)
    ImageView mIvCommentAll;
    @BindView(R.id.ll_comment_all)
    LinearLayout mLlCommentAll;
    @BindView(R.id.tv_comment_hot)
    TextView mTvHotAll;
    @BindView(R.id.line_comment_hot)
    View mLineHotAll;
    @BindView(R.id.imgv_comment_hot)
    ImageView mIvHotAll;
    @BindView(R.id.ll_comment_hot)
    LinearLayout mLlHotAll;
    @BindView(R.id.tv_comment_reverse)
    TextView mTvReverseAll;
    @BindView(R.id.line_comment_reverse)
    View mLineReverseAll;
    @BindView(R.id.imgv_comment_reverse)
    ImageView mIvReverseAll;
    @BindView(R.id.ll_comment_reverse)
    LinearLayout mLlReverseAll;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_comment_loading)
    TextView mTvloading;
    @BindView(R.id.ll_comment_empty)
    LinearLayout mLlCommentEmpty;

    private String messageid;
    /**
     * Page counter, starting at 1, shared by the request and its callbacks. onLoadMoreRequested
     * raises it before a request, and onError lowers it again when a later page fails, so the next
     * attempt asks for the same page.
     */
    private int page = 1;
    private String order = "time";
    private String qzid;
    private BaseQuickAdapter<Comment, BaseViewHolder> adapter;

    /**
     * The arguments must carry the messageid and qzid strings, because initData reads them from
     * getArguments().
     */
    public static CommentFragment newInstance(Bundle arguments) {
        CommentFragment fragment = new CommentFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_comment;
    }

    /**
     * The adapter must exist before initData starts the first request, because the response
     * callbacks write into it.
     */
    @Override
    public void finishCreateView(View view, Bundle savedInstanceState) {
        //初始化RecyclerView
        initRecyclerView();
        //初始化点击事件
        initClick();
        //初始化数据
        initData();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        //默认按照时间排序
        messageid = getArguments().getString("messageid");
        qzid = getArguments().getString("qzid");
        Logs.i("初始化数据qzid = " + qzid + "  messageid = " + messageid);
        startGetCommentList();
    }

    /**
     * 初始化点击事件
     */
    private void initClick() {
        mLlCommentAll.setOnClickListener(this);
        mLlHotAll.setOnClickListener(this);
        mLlReverseAll.setOnClickListener(this);
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.recyclerview_item_comment) {
            @Override
            protected void convert(BaseViewHolder helper, Comment item) {
                // Each comment needs user info with an image, since both are dereferenced here to
                // fill the row.
                UserInfo userinfo = item.getUserinfo();
                helper.setText(R.id.tv_name, userinfo.getNickname());
                helper.setText(R.id.tv_text, item.getText());
                // The floor number is the layout position plus one, so position 0 shows "1楼" and
                // position 9 shows "10楼".
                helper.setText(R.id.tv_floor, helper.getLayoutPosition() + 1 + "楼");
                GlideManager.loadCommonImg(getContext(), userinfo.getImage().getThumbnail_pic(),
                        (View) helper.getView(R.id.iv_head));
            }
        };
        //设置上拉加载更多
        adapter.setLoadMoreView(new TvboxLoadMoreView());
        adapter.setOnLoadMoreListener(this);
        // Sets a preload threshold of five rows, so the next page is asked for while about five
        // rows are still left to scroll.
        adapter.setAutoLoadMoreSize(5);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * 获取评论列表
     */
    private void startGetCommentList() {
        // Builds the query for one page. The page value is read at the moment of this call, so the
        // counter must already point at the page wanted.
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("messageid", messageid);
        params.put("qzid", qzid);
        params.put("order", order);
        Observable<List<Comment>> listObservable =
                RetrofitUtil.getRetrofit().create(ApiService.class).getCommentList(
                        "https://data-hj.idol001.com/api_moblie_idol_userquanzi.php?action=get_message_comment_list",
                        params)
                        .map(new Func1<HttpData<List<Comment>>, List<Comment>>() {
                            @Override
                            public List<Comment> call(HttpData<List<Comment>> listHttpData) {
                                return listHttpData.getList();
                            }
                        });
        HttpRequest.setSubscribe(listObservable, new Observer<List<Comment>>() {
                    @Override
                    public void onCompleted() {
                        Logs.i("获取评论列表Completed()");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logs.i("获取评论列表onError:" + e.toString());
                        // A failed first page shows the empty layout. A failed later page keeps
                        // the rows already loaded, shows a toast and lets the footer ask again.
                        if (page <= 1) {
                            showEmpty();
                        } else {
                            ToastUtil.showShort(getContext(), "加载失败");
                            page--;
                            adapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onNext(List<Comment> response) {
                        // A non-empty first page replaces any earlier rows and reveals the list. A
                        // non-empty later page is appended, and the footer is reset for the next
                        // load.
                        if (response != null && response.size() > 0) {
                            if (page == 1) {
                                adapter.setNewData(response);
                                showResult();
                            } else {
                                adapter.addData(response);
                                adapter.loadMoreComplete();
                            }
                        } else {
                            Logs.i("获取评论列表onNext:" + (response == null ? 0 : response.size()));
                            // A null or empty reply on page 1 means there are no comments, so the
                            // empty layout is shown. On a later page it means the end was reached,
                            // and loadMoreEnd stops further load-more calls.
                            if (page <= 1) {
                                showEmpty();
                            } else {
                                adapter.loadMoreEnd();
                            }
                        }
                    }
                }
        );
    }

    /**
     * 滑动到底自动加载更多
     */
    @Override
    public void onLoadMoreRequested() {
        Logs.i("上拉加载更多");
        // The work is posted to the RecyclerView, so it runs on a later main-thread message
        // instead of inside the adapter callback that triggered it.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Without a network the page counter is left unchanged, and loadMoreFail lets the
                // footer try again.
                if (TvboxUtil.checkNet(getContext())) {
                    page++;
                    startGetCommentList();
                } else {
                    ToastUtil.showShort(getContext(), R.string.no_network_tips);
                    adapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * 展示布局的切换
     */
    private void showEmpty() {
        // Each of these three methods shows exactly one of the empty layout, the loading text and
        // the list, and hides the other two.
        mLlCommentEmpty.setVisibility(View.VISIBLE);
        mTvloading.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
    }

    private void showLoading() {
        mLlCommentEmpty.setVisibility(View.GONE);
        mTvloading.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    private void showResult() {
        mLlCommentEmpty.setVisibility(View.GONE);
        mTvloading.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }
}
