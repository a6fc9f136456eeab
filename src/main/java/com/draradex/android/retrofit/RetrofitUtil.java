package com.draradex.android.retrofit;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 类功能说明：Retrofit实例（Gson解析，RxJava回调，共用一个OkHttp客户端）
 * <p>
 * Setting: the system property {@value #SERVER_PROPERTY} (a base URL such as http://127.0.0.1:8765) sends
 * every request for a server the code names to that server on this machine, path and query kept.
 * Unset, requests go where the code says.
 */
public class RetrofitUtil {
    public static final String SERVER_PROPERTY = "tvbox.server";
    private static Retrofit retrofit;

    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            return chain.proceed(request.newBuilder().url(serverUrl(request.url())).build());
                        }
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.service.example/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /** The URL the setting sends a request to: the same path and query on the set server, or url itself. */
    public static String serverUrl(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        return parsed == null ? url : serverUrl(parsed).toString();
    }

    private static HttpUrl serverUrl(HttpUrl url) {
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl base = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
        if (base == null || url.host().equals(base.host())) {
            return url;
        }
        return url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }
}
