/*
 * Declares RxCache providers that each take the network observable as their loader: the cache
 * answers from its persisted copy while the entry is within its lifetime, and otherwise runs the
 * loader to refresh it.
 */
package com.draradex.android.retrofit;

import com.draradex.android.bean.HttpData;
import com.draradex.android.bean.Movie;
import com.draradex.android.bean.MoviesLibHomeData;
import com.draradex.android.bean.MoviesTypeAreas;

import io.rx_cache.DynamicKey;
import io.rx_cache.LifeCache;
import io.rx_cache.Reply;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.http.GET;

import rx.Observable;

/**
 * 类功能说明：实现缓存初始化，配合HttpRequest使用
 */
public interface CacheProviders {
    @LifeCache(duration = 30, timeUnit = TimeUnit.SECONDS)
    @GET
    Observable<MoviesLibHomeData> getMoviesLibHomeData(Observable<MoviesLibHomeData> oResponse);

    /**
     * Both list providers take a DynamicKey, so each key value keeps its own hour-long entry, and
     * they return a Reply that the caller unwraps.
     */
    @LifeCache(duration = 1, timeUnit = TimeUnit.HOURS)
    @GET
    Observable<Reply<List<MoviesTypeAreas>>> getMoviesTypeAreas(Observable<HttpData<List<MoviesTypeAreas>>> oResponse, DynamicKey question);

    @LifeCache(duration = 1, timeUnit = TimeUnit.HOURS)
    @GET
    Observable<Reply<List<Movie>>> getTypeMoviesList(Observable<HttpData<List<Movie>>> oResponse, DynamicKey question);
}
