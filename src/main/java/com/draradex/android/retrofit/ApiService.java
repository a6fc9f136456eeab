package com.draradex.android.retrofit;

import com.draradex.android.bean.Comment;
import com.draradex.android.bean.CommentResponse;
import com.draradex.android.bean.HttpData;
import com.draradex.android.bean.Huati;
import com.draradex.android.bean.InitValue;
import com.draradex.android.bean.LiveSchedule;
import com.draradex.android.bean.Movie;
import com.draradex.android.bean.MovieSubset;
import com.draradex.android.bean.MoviesLibHomeData;
import com.draradex.android.bean.MoviesSchedule;
import com.draradex.android.bean.MoviesTypeAreas;
import com.draradex.android.bean.Quanzi;
import com.draradex.android.bean.QuanziHomeData;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

/**
 * 类功能说明：支持观看的相关接口
 */
public interface ApiService {
    /**
     * 获取影视库首页所有数据
     */
    @GET
    Observable<MoviesLibHomeData> getMoviesLibHomeData(@Url String url);
    /**
     * 获取指定类型页面的地区菜单信息
     */
    @GET("http://static.mobile.media-host.example/television_v3/area_{movie_type}.json")
    Observable<HttpData<List<MoviesTypeAreas>>> getMoviesTypeAreas(@Path("movie_type") String movie_type);
    /**
     * 获取指定类型、指定地区、指定排序、指定页数等基本信息
     */
    @GET
    Observable<HttpData<List<Movie>>> getTypeMoviesList(@Url String url,@Query("count") int count
            ,@Query("page") int page,@Query("type") String type,@Query("sort") String sort,
                                                        @Query("area") String area);
    /**
     * 获取全部直播节目信息
     */
    @GET("https://static.media-host.example/tv_station/program_list.json")
    Observable<HttpData<List<LiveSchedule>>> getLiveSchedule();
    /**
     * 获取全部影视节目信息
     */
    @GET("http://television-hj.media-host.example/tv_station/program_list_library_v2.json")
    Observable<HttpData<List<MoviesSchedule>>> getMoviesSchedule();
    /**
     * 获取影视详情
     */
    @GET("http://television-hj.media-host.example/television_v2/{movieId}.json")
    Observable<Movie> getMoviesDetail(@Path("movieId") String movieId);
    /**
     * 获取影视分享次数
     */
    @GET
    Observable<ResponseBody> getMovieShareNum(@Url String url,@Query("tv_collection_id") String id);
    /**
     * 获取影视分集列表
     */
    @GET
    Observable<HttpData<List<MovieSubset>>> getMovieSublist(@Url String url,@Query("collection_id") String id,
                                                            @Query("page") int page,@Query("count") int count
                                                            ,@Query("order") int order);
    /**
     * 获取影视推荐列表
     */
    @GET
    Observable<HttpData<List<Movie>>> getMovieRecommendList(@Url String url,@Query("movieid") String id,
                                                            @Query("page") int page,@Query("count") int count);
    /**
     * 获取影视搜索列表
     */
    @GET("http://search.media-host.example/search_v5.php?action=search_movie")
    Observable<HttpData<List<Movie>>> getMovieSearchData(@Query("q") String key,
                                                         @Query("page") int page,@Query("count") int count);

    /**
     * 提交影视播放失败信息
     */
    @GET("http://statistic.media-host.example/common_statistic.php?action=movie_pay_error")
    Observable<ResponseBody> commmitPlayerError(@Query("tv_collection_id") String tv_collection_id,
                                                 @Query("tv_collection_sub_id") String tv_collection_sub_id,
                                                 @Query("error_code") int error_code);
    /**
     * 提交意见反馈
     */
    @GET("http://update.android.media-host.example/api_moblie_idol.php?action=feedback")
    Observable<ResponseBody> commitUserFeedback(
            @Query("text") String text,
            @Query("contact") String contact,
            @Query("channelId") String channelId,
            @Query("mobile_type") String mobile_type,
            @Query("system_version") String system_version,
            @Query("feed_type") int feedType,
            @Query("app") int app);

    /**
     * 获取app初始值
     */
    @GET("https://sw.media-host.example/open_manu_hj.php?platform=android")
    Observable<InitValue> getInitValue();
    /**
     * 获取指定类型的热点圈子列表
     */
    @GET("https://static.media-host.example/userquanzi/type_list/{type}.json")
    Observable<HttpData<List<Quanzi>>> getQuanziList(@Path("type") int type);
    /**
     * 获取热点圈子轮播图
     */
    @GET("https://static.media-host.example/userquanzi/lunbotu_hj.json")
    Observable<QuanziHomeData> getQuanziLunbo();
    /**
     * 获取热点圈子评论列表
     */
    @GET
    Observable<HttpData<List<Comment>>> getCommentList(@Url String url, @QueryMap Map<String,Object> map);

    /**
     * 获取话题列表
     */
    @GET
    Observable<HttpData<List<Huati>>> getHuatiList(@Url String url, @QueryMap Map<String,Object> map);

    /**
     *评论圈子
     */
    @FormUrlEncoded
    @POST
    Observable<CommentResponse> commitHuatiComment(@Url String url, @FieldMap Map<String, Object> fields);

    /**
     * 发布话题
     */
    @FormUrlEncoded
    @POST
    Observable<CommentResponse> commitHuati(@Url String url, @FieldMap Map<String, Object> fields);

}
