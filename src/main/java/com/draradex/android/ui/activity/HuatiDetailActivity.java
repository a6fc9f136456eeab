/*
 * Shows one discussion topic handed over in the launching Intent and a paged list of its comments.
 * The topic's HTML body, author, time and counts sit in a header view that is attached above the
 * comments as the list's first row. initViews builds the toolbar, header and list, reads the
 * topic, fills the header and then requests page 1. The fields page and order are shared state:
 * the sort tabs set order and reset page to 1, load-more raises page, and each response checks
 * page to decide whether to replace the list, append to it or end paging. Posting a comment sends
 * the typed text and appends the comment the server returns.
 */
package com.draradex.android.ui.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.draradex.android.R;
import com.draradex.android.bean.Comment;
import com.draradex.android.bean.CommentResponse;
import com.draradex.android.bean.HttpData;
import com.draradex.android.bean.Huati;
import com.draradex.android.bean.ImageItem;
import com.draradex.android.bean.UserInfo;
import com.draradex.android.manager.GlideManager;
import com.draradex.android.manager.TvboxLoadMoreView;
import com.draradex.android.retrofit.ApiService;
import com.draradex.android.retrofit.HttpRequest;
import com.draradex.android.retrofit.RetrofitUtil;
import com.draradex.android.ui.base.BaseActivity;
import com.draradex.android.utils.Logs;
import com.draradex.android.utils.PublicMethod;
import com.draradex.android.utils.ToastUtil;
import com.draradex.android.utils.TvboxUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;

/**
 * 帖子详情
 */
public class HuatiDetailActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {
    private WebView mWebView;
    private View headView;
    private Context context;
    private Huati huati;
    /**
     * Both ids are copied from the topic in initData and sent with every comment-list request and
     * every comment post.
     */
    private String messageid;
    private String qzid;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.edt_comment)
    EditText mEdtComment;
    @BindView(R.id.iv_send)
    ImageView mIvSend;
    /**
     * Number of the comment page last requested. When it is 1, a successful response replaces the
     * list; a higher value appends to it, and a failed request at a higher page steps it back by
     * one.
     */
    private int page = 1;
    /**
     * The header view is added to this adapter, so it takes layout position 0 and comments start
     * at position 1.
     */
    private BaseQuickAdapter<Comment, BaseViewHolder> adapter;
    //回复内图片适配器
    private BaseQuickAdapter<ImageItem, BaseViewHolder> adapterImg;
    private TextView mNickname;
    private TextView mPublicTime;
    private TextView mTvViews;
    private TextView mTvComments;
    private CircleImageView mImgHead;
    /**
     * Made visible by showLoading when a tab is chosen; while it is visible, onClick ignores taps
     * on the send button.
     */
    private TextView mTvloading;
    //评论区
    private LinearLayout mCommentEmpty;
    private LinearLayout mLlCommentAll;
    private ImageView mIvCommentAll;
    private TextView mTvCommentAll;
    private View mLineCommentAll;
    private LinearLayout mLlHotAll;
    private ImageView mIvHotAll;
    private TextView mTvHotAll;
    private View mLineHotAll;
    private LinearLayout mLlReverseAll;
    private ImageView mIvReverseAll;
    private TextView mTvReverseAll;
    private View mLineReverseAll;
    private String order="time";//排序方式，默认按时间

    @Override
    public int getLayoutId() {
        return R.layout.activity_huati_detail;
    }

    @Override
    public void initViews() {
        // Set first because the adapter callbacks and request observers built below use context
        // for images and toasts.
        context = this;
        initToolbar();//初始化头部
        // Order matters: initRecyclerView attaches headView, so the header must be inflated first,
        // and initData must run before initHuaitData and startGetCommentList because both read
        // huati, messageid and qzid.
        initHeadView();
        initRecyclerView();
        initData();
        initHuaitData();
        // The first request uses the field defaults, page 1 and order "time".
        startGetCommentList();
    }

    private void initData() {
        // The Intent must carry a serialized topic under the key "huati"; the next lines read from
        // it with no null check.
        huati = (Huati) getIntent().getSerializableExtra("huati");
        messageid = huati.get_id();
        qzid = huati.getQzid();
        Logs.i("初始化数据qzid = "+qzid+"  messageid = "+messageid);
    }

    /**
     * 头部帖子内容
     */
    private void initHeadView() {
        // Inflated with no parent, so it stays detached until the adapter adds it as the header.
        headView = LayoutInflater.from(this).inflate(R.layout.header_huati_content, null);
        mWebView = (WebView) headView.findViewById(R.id.webview);
        mImgHead = (CircleImageView) headView.findViewById(R.id.iv_head);
        mNickname = (TextView) headView.findViewById(R.id.tv_nickname);
        mPublicTime = (TextView) headView.findViewById(R.id.tv_publictime);
        mTvViews = (TextView) headView.findViewById(R.id.tv_views);
        mTvComments = (TextView) headView.findViewById(R.id.tv_comments);
        mTvloading = (TextView) headView.findViewById(R.id.tv_comment_loading);
        mCommentEmpty = (LinearLayout) headView.findViewById(R.id.ll_comment_empty);
        //评论分类导航
        mLlCommentAll = (LinearLayout) headView.findViewById(R.id.ll_comment_all);
        mIvCommentAll = (ImageView) headView.findViewById(R.id.imgv_comment_all);
        mTvCommentAll = (TextView) headView.findViewById(R.id.tv_comment_all);
        mLineCommentAll = headView.findViewById(R.id.line_comment_all);

        mLlHotAll = (LinearLayout) headView.findViewById(R.id.ll_comment_hot);
        mIvHotAll = (ImageView) headView.findViewById(R.id.imgv_comment_hot);
        mTvHotAll = (TextView) headView.findViewById(R.id.tv_comment_hot);
        mLineHotAll = headView.findViewById(R.id.line_comment_hot);

        mLlReverseAll = (LinearLayout) headView.findViewById(R.id.ll_comment_reverse);
        mIvReverseAll = (ImageView) headView.findViewById(R.id.imgv_comment_reverse);
        mTvReverseAll = (TextView) headView.findViewById(R.id.tv_comment_reverse);
        mLineReverseAll = headView.findViewById(R.id.line_comment_reverse);

        mLlCommentAll.setOnClickListener(this);
        mLlHotAll.setOnClickListener(this);
        mLlReverseAll.setOnClickListener(this);
        // The send button is a bound view outside the header, but it shares this activity's click
        // handler.
        mIvSend.setOnClickListener(this);
    }

    /**
     * 初始化回复列表
     */
    private void initRecyclerView() {
        mRecyclerView.setNestedScrollingEnabled(false);//关闭嵌套滑动
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.recyclerview_item_comment) {
            @Override
            protected void convert(BaseViewHolder helper, Comment item) {
                UserInfo userinfo = item.getUserinfo();//获取用户资料
                // A comment with no user info shows a fixed placeholder name, and the avatar load
                // below is skipped.
                helper.setText(R.id.tv_name, userinfo==null?"匿名用户":userinfo.getNickname());
                helper.setText(R.id.tv_text, item.getText());
                // Because the header holds position 0, the first comment is labelled "1楼", the
                // second "2楼", and so on.
                helper.setText(R.id.tv_floor, helper.getLayoutPosition()+"楼");
                if(userinfo!=null){
                    GlideManager.loadCommonImg(context,userinfo.getImage().getThumbnail_pic(), (ImageView) helper.getView(R.id.iv_head));
                }
                //如果有图片显示图片列表，否则隐藏图片列表
                if (item.getImages() != null && item.getImages().size() > 0) {
                    //回复列表图片列表
                    RecyclerView recyclerViewImg = helper.getView(R.id.recyclerview_img);
                    // Each bound row that has images gets a new image adapter from
                    // initImgRecylerView.
                    initImgRecylerView(recyclerViewImg, item.getImages());
                    helper.setVisible(R.id.ll_img_list, true);
                }else {
                    helper.setVisible(R.id.ll_img_list, false);
                }
            }
        };
        //添加HeaderView
        adapter.addHeaderView(headView);
        adapter.setLoadMoreView(new TvboxLoadMoreView());
        adapter.setOnLoadMoreListener(this);
        // Lets the adapter call onLoadMoreRequested before the user reaches the very last row, by
        // the count given here.
        adapter.setAutoLoadMoreSize(5);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * 初始化回复里图片列表
     *
     * @param recyclerView
     */
    private void initImgRecylerView(RecyclerView recyclerView, List<ImageItem> imgList) {
        //创建回复帖子图片的适配器
        adapterImg = new BaseQuickAdapter<ImageItem, BaseViewHolder>(R.layout.recyclerview_item_reply_img) {
            @Override
            protected void convert(BaseViewHolder helper, ImageItem item) {
                // The image is loaded only when the URL object exists, its middle-size URL is
                // non-empty and size data is present; otherwise nothing is loaded into this row.
                if (item.getImg_url() != null && !TextUtils.isEmpty(item.getImg_url().getMiddle_pic()) && item.getSize() != null) {
                    // The middle-size picture is requested at the width and height reported by the
                    // server for that size.
                    GlideManager.loadImgOverride(HuatiDetailActivity.this, item.getImg_url().getMiddle_pic(),
                            (ImageView) helper.getView(R.id.iv_reply), item.getSize().getMiddle_pic().getWidth(), item.getSize().getMiddle_pic().getHeight());
                }
            }
        };
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapterImg);
        // Replaces whatever this row's image adapter held before with the comment's own image
        // list.
        adapterImg.setNewData(imgList);
    }

    /**
     * 初始化帖子数据
     */
    private void initHuaitData() {
        // With a null base URL, the topic's HTML is shown as a standalone UTF-8 document.
        mWebView.loadDataWithBaseURL(null, huati.getHtml_text(), "text/html", "utf-8", null);
        UserInfo userInfo = huati.getUserinfo();
        mNickname.setText(userInfo.getNickname());

        //将long时候戳转为字符串 时间格式
        String publicTimeStr = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(huati.getPublic_time()));
        mPublicTime.setText(publicTimeStr);

        mTvViews.setText("阅 " + huati.getViews());
        mTvComments.setText("评 " + huati.getComment_num());
        //当浏览量或评论数不大于0时，隐藏该字段。
        mTvViews.setVisibility(huati.getViews() > 0 ? View.VISIBLE : View.GONE);
        mTvComments.setVisibility(huati.getComment_num() > 0 ? View.VISIBLE : View.GONE);
        //加载用户头像
        GlideManager.loadCommonImg(this,userInfo.getImage().getThumbnail_pic(), mImgHead);
    }

    /**
     * 初始化头部
     */
    private void initToolbar() {
        mToolbar.setTitle("话题详情");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setNavigationIcon(R.mipmap.ic_navbar_up);
        setSupportActionBar(mToolbar);
        //处理返回事件
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tab resets the state and then reloads page 1, so tapping the tab that is already
        // selected also refetches the list.
        if(v == mLlCommentAll){
            resetNavigation(0);
            startGetCommentList();
        }else if(v == mLlHotAll) {
            resetNavigation(1);
            startGetCommentList();
        }else if(v == mLlReverseAll){
            resetNavigation(2);
            startGetCommentList();
        }else if(v== mIvSend){
            // Taps are ignored with no message while a tab's first page is loading.
            if(mTvloading.getVisibility()!=View.VISIBLE ){
                if(TvboxUtil.checkNet(this)){
                    String commentStr = mEdtComment.getText().toString();
                    // Only an empty string is rejected here; text made of spaces alone is still
                    // sent.
                    if(TextUtils.isEmpty(commentStr)){
                        ToastUtil.showShort(this, getResources().getString(R.string.publish_comment_empty_tips));
                    }else{
                        ToastUtil.showShort(this, "发布中");
                        // The field is cleared before the request starts, and the post's onError
                        // only shows a toast.
                        mEdtComment.setText("");
                        startCommitComment(commentStr);
                        PublicMethod.closeInputMethod(mEdtComment,HuatiDetailActivity.this);
                    }
                }else{
                    ToastUtil.showShort(this, getResources().getString(R.string.no_network_tips));
                }
            }
        }
    }
    /**
     * Maps tab 0, 1 and 2 to the orders "time", "hot" and "time_rev" and highlights that tab
     * alone; any other value turns all tabs off and leaves order unchanged. It also sets page back
     * to 1 and, through showLoading, clears the list.
     */
    private void resetNavigation(int tab) {
        page =1;
        showLoading();
        mIvCommentAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment_all_off));
        mIvHotAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment_hot_off));
        mIvReverseAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment_reverse_off));

        mTvCommentAll.setTextColor(getResources().getColor(R.color.tvbox_normal_text_color));
        mTvHotAll.setTextColor(getResources().getColor(R.color.tvbox_normal_text_color));
        mTvReverseAll.setTextColor(getResources().getColor(R.color.tvbox_normal_text_color));

        mLineCommentAll.setVisibility(View.GONE);
        mLineHotAll.setVisibility(View.GONE);
        mLineReverseAll.setVisibility(View.GONE);

        switch (tab){
            case 0:
                order = "time";
                mIvCommentAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment_all_on));
                mTvCommentAll.setTextColor(getResources().getColor(R.color.tvbox_red));
                mLineCommentAll.setVisibility(View.VISIBLE);
                break;
            case 1:
                order = "hot";
                mIvHotAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment_hot_on));
                mTvHotAll.setTextColor(getResources().getColor(R.color.tvbox_red));
                mLineHotAll.setVisibility(View.VISIBLE);
                break;
            case 2:
                order = "time_rev";
                mIvReverseAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment_reverse_on));
                mTvReverseAll.setTextColor(getResources().getColor(R.color.tvbox_red));
                mLineReverseAll.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 获取评论列表
     */
    private void startGetCommentList() {
        // Each request sends the current page and order together with the two topic ids.
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("messageid", messageid);
        params.put("qzid", qzid);
        params.put("order", order);
        Observable<List<Comment>> observable = RetrofitUtil.getRetrofit()
                .create(ApiService.class)
                .getCommentList("https://data.api.example/api_moblie_idol_userquanzi.php?action=get_message_comment_list", params)
                .map(new Func1<HttpData<List<Comment>>, List<Comment>>() {//RxJava Map变换操作符：HttpData<T> -->T
                    @Override
                    public List<Comment> call(HttpData httpdata) {
                        return (List<Comment>) httpdata.getList();
                    }
                });
        HttpRequest.setSubscribe(observable, new Observer<List<Comment>>() {
            @Override
            public void onCompleted() {
                Logs.i("获取评论列表Completed()");
            }

            @Override
            public void onError(Throwable e) {
                Logs.i("获取评论列表onError:" + e.toString());
                // Only a first-page failure switches to the empty view. Later failures toast, leave
                // the loaded comments in place and let the footer ask for the same page again.
                if (page <= 1) {
                    showEmpty();
                } else {
                    ToastUtil.showShort(context,"加载失败");
                    page--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onNext(List<Comment> response) {
                // Only a non-empty list counts as data. A null or empty list is handled in the
                // else branch.
                if(response!=null&&response.size()>0){
                    if (page == 1) {
                        // Page 1 replaces the list, which covers both the first load and a change
                        // of tab.
                        adapter.setNewData(response);
                        showResult();
                    } else {
                        adapter.addData(response);
                        // Appends the new page and lets the adapter's footer accept another
                        // load-more.
                        adapter.loadMoreComplete();
                    }
                }else {
                    Logs.i("获取评论列表onNext:" + (response == null ? null : response.size()));
                    // For example, if pages 1 to 3 held comments and page 4 comes back empty,
                    // loadMoreEnd stops further paging; an empty page 1 shows the empty view.
                    if (page <= 1) {
                        showEmpty();
                    } else {
                        adapter.loadMoreEnd();
                    }
                }
            }
        });
    }

    /**
     * 发布评论
     * @param commentStr
     */
    private void startCommitComment(String commentStr) {
        // The post carries the text, the two topic ids and a fixed "app" value.
        Map<String,Object> params =new HashMap<>();
        params.put("text", commentStr);
        params.put("messageid", messageid);
        params.put("qzid", qzid);
        params.put("app", "hjhz");
        Observable<CommentResponse> observable = RetrofitUtil.getRetrofit()
                .create(ApiService.class)
                .commitHuatiComment("https://update.api.example/api_moblie_idol_userquanzi.php?action=commit_message_comment",params);
        HttpRequest.setSubscribe(observable, new Observer<CommentResponse>() {
            @Override
            public void onCompleted() {
                Logs.i("发布评论Completed()");
            }

            @Override
            public void onError(Throwable e) {
                Logs.i("发布异常："+e.toString());
                ToastUtil.showShort(context,"发布失败");
            }

            @Override
            public void onNext(CommentResponse response) {
                Logs.i("发布评论onNext："+response.toString());
                // The empty view means the list was cleared, so after the new comment is added the
                // empty and loading views are hidden. The loading state cannot occur here, because
                // sending is blocked while the loading view is visible.
                if(mCommentEmpty.getVisibility() ==View.VISIBLE){
                    adapter.addData(response.getComment());
                    showResult();
                }else{
                    adapter.addData(response.getComment());
                }
                ToastUtil.showShort(context,"发布成功");
            }
        });
    }

    /**
     * 上拉加载更多
     **/
    @Override
    public void onLoadMoreRequested() {
        Logs.i("上拉加载更多");
        // The page change and the request run later on the main thread, rather than inside the
        // adapter's own load-more callback.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if(TvboxUtil.checkNet(context)){
                    // The page is raised before the request, and the request's onError lowers it
                    // again, so a retry asks for the same page.
                    page++;
                    startGetCommentList();
                }else{
                    ToastUtil.showShort(context,R.string.no_network_tips);
                    // With no network, page is left as it was, and the footer switches to its
                    // failed state so the user can retry.
                    adapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * 数据为空
     */
    private void showEmpty() {
        mCommentEmpty.setVisibility(View.VISIBLE);
        mTvloading.setVisibility(View.GONE);
        // Passing null empties the adapter's data, so only the header row remains.
        adapter.setNewData(null);
    }

    private void showLoading() {
        mCommentEmpty.setVisibility(View.GONE);
        mTvloading.setVisibility(View.VISIBLE);
        // Clears the old comments at once so that rows from the previous sort order are not shown
        // during the reload.
        adapter.setNewData(null);
    }
    /**
     * Hides both status views but leaves the adapter's data as it is; callers add or set the data
     * themselves.
     */
    private void showResult() {
        mCommentEmpty.setVisibility(View.GONE);
        mTvloading.setVisibility(View.GONE);
    }

}
