/*
 * Central request manager: each public method creates the Retrofit service, hands the network
 * observable to an RxCache provider, strips the wrappers off the result and subscribes the
 * caller's observer. List requests unwrap twice, first the HttpData envelope to its list before
 * caching, then the cache's Reply to its data. All requests share one static cache persisted under
 * the app cache directory, so the application instance must exist when this class is first loaded.
 * Every result is fetched on the io scheduler and delivered on the Android main thread.
 */
package com.draradex.android.retrofit;

import com.draradex.android.TvboxApplication;
import com.draradex.android.bean.HttpData;
import com.draradex.android.bean.Movie;
import com.draradex.android.bean.MoviesLibHomeData;
import com.draradex.android.bean.MoviesTypeAreas;
import com.draradex.android.utils.PublicMethod;

import io.rx_cache.DynamicKey;
import io.rx_cache.Reply;
import io.rx_cache.internal.RxCache;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 类功能说明：总的http请求管理类
 */
public class HttpRequest {
    private static final int PAGE_COUNT = 10;

    //缓存文件根目录
    private static final File cacheDirectory = PublicMethod.getcacheDirectory(TvboxApplication.getInstance()
            .getApplicationContext());

    /**
     * If the network loader fails, the cache may hand back a stored entry even after its lifetime
     * has passed, rather than only reporting the error.
     */
    private static final CacheProviders cacheProviders = new RxCache.Builder()
            .useExpiredDataIfLoaderNotAvailable(true)
            .persistence(cacheDirectory).using(CacheProviders.class);

    /**
     * The holder class is loaded on the first call, so the instance is created lazily and only
     * once, without explicit locking.
     */
    public static HttpRequest getInstance() {
        return HttpRequest.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final HttpRequest INSTANCE = new HttpRequest();
    }



    /**
     * 获取影视库首页所有数据
     */
    public void getMoviesLibHomeData(rx.Observer<MoviesLibHomeData> observer){
        Observable<MoviesLibHomeData> observable = RetrofitUtil.getRetrofit().create(ApiService.class)
                .getMoviesLibHomeData("https://data-hj.media-host.example/api_moblie_idol_television.php?action=get_television_index_v4");
        // No dynamic key is passed, so the home page has a single cache entry, reused for 30
        // seconds.
        Observable<MoviesLibHomeData> observableCache = cacheProviders.getMoviesLibHomeData(observable);
        setSubscribe(observableCache, observer);
    }


    /**
     * 获取指定类型页面的地区菜单信息
     */
    public void getMoviesTypeAreas(String types,rx.Observer<List<MoviesTypeAreas>> observer){
        Observable observable = RetrofitUtil.getRetrofit().create(ApiService.class)
                .getMoviesTypeAreas(types).map(new HttpResultFunc<List<MoviesTypeAreas>>());
        // Keyed by the type string, so the areas of two different types are cached separately,
        // each for an hour.
        Observable observableCache = cacheProviders.getMoviesTypeAreas(observable, new DynamicKey(types)).map(new HttpResultFuncCache<List<MoviesTypeAreas>>());
        setSubscribe(observableCache, observer);
    }

    /**
     * 获取指定类型、指定地区、指定排序、指定页数等基本信息
     */
    public void getTypeMoviesList(String url,int count, int page, String type, String sort, String area,
                                  rx.Observer<List<Movie>> observer){
        Observable observable = RetrofitUtil.getRetrofit().create(ApiService.class)
                .getTypeMoviesList(url,count,page,type,sort,area).map(new HttpResultFunc<List<Movie>>());
        // The key joins url, count, page, type, sort and area, so each request keeps its own entry.
        Observable observableCache = cacheProviders.getTypeMoviesList(observable, new DynamicKey(url+count+page+type+sort+area))
                .map(new HttpResultFuncCache<List<Movie>>());
        setSubscribe(observableCache, observer);
    }

    /**
     * Returns the cached payload and discards the Reply's other fields.
     */
    private class HttpResultFuncCache<T> implements Func1<Reply<T>, T> {
        @Override
        public T call(Reply<T> httpResult) {
            return httpResult.getData();
        }
    }


    /**
     * Keeps only the list field of the server envelope; the rest of HttpData is dropped.
     */
    private class HttpResultFunc<T> implements Func1<HttpData<T>, T> {
        @Override
        public T call(HttpData<T> httpResult) {
            return httpResult.getList();
        }
    }

    /**
     * Subscription and unsubscription run on the io scheduler, and observer callbacks run on the
     * main thread, so the observer may touch views.
     */
    public static <T> void setSubscribe(rx.Observable<T> o, rx.Observer<T> s) {
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }
}
