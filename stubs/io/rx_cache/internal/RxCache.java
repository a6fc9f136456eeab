/*
 * Stand-in for RxCache 1.x (io.rx_cache), which no registry serves: a disk cache in front of
 * providers. A providers interface declares methods (Observable loader[, DynamicKey]) annotated with
 * @LifeCache; each call returns the stored data of that method and key while it is fresh, else runs
 * the loader and stores its data. When the loader fails, expired data is returned if the builder
 * allows it. A method declared to return Observable<Reply<T>> gets the data wrapped in a Reply.
 */
package io.rx_cache.internal;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rx_cache.DynamicKey;
import io.rx_cache.LifeCache;
import io.rx_cache.Reply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * Each call reads the cache file from disk, and there is no in-memory layer, unlike RxCache, which
 * also keeps records in memory. In this stub, any provider argument after the loader that is not a
 * DynamicKey is ignored, unlike RxCache, where arguments such as EvictProvider or EvictDynamicKey
 * clear stored data.
 */
public final class RxCache {
    private final File directory;
    private final boolean useExpiredDataIfLoaderNotAvailable;
    private final Gson gson = new Gson();

    private RxCache(Builder builder, File directory) {
        this.directory = directory;
        this.useExpiredDataIfLoaderNotAvailable = builder.useExpiredDataIfLoaderNotAvailable;
    }

    public static final class Builder {
        private boolean useExpiredDataIfLoaderNotAvailable;

        public Builder useExpiredDataIfLoaderNotAvailable(boolean use) {
            this.useExpiredDataIfLoaderNotAvailable = use;
            return this;
        }

        public RxCache persistence(File cacheDirectory) {
            cacheDirectory.mkdirs();
            return new RxCache(this, cacheDirectory);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T using(Class<T> providers) {
        return (T) Proxy.newProxyInstance(providers.getClassLoader(), new Class<?>[]{providers}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                return provide(method, args);
            }
        });
    }

    private Observable<Object> provide(Method method, Object[] args) {
        final Observable<?> loader = (Observable<?>) args[0];
        String key = method.getName();
        for (int i = 1; i < args.length; i++) {
            if (args[i] instanceof DynamicKey) {
                key += "$" + ((DynamicKey) args[i]).getDynamicKey();
            }
        }
        LifeCache lifeCache = method.getAnnotation(LifeCache.class);
        final long lifeMillis = lifeCache == null ? Long.MAX_VALUE : lifeCache.timeUnit().toMillis(lifeCache.duration());
        Type data = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        final boolean reply = data instanceof ParameterizedType && ((ParameterizedType) data).getRawType() == Reply.class;
        final Type dataType = reply ? ((ParameterizedType) data).getActualTypeArguments()[0] : data;
        final File file = new File(directory, safeFileName(key));

        return Observable.defer(new Func0<Observable<Object>>() {
            @Override
            public Observable<Object> call() {
                final JsonObject record = read(file);
                final Observable<Object> stored = record == null ? null
                        : Observable.just(answer(gson.fromJson(record.get("data"), dataType), reply));
                if (record != null && System.currentTimeMillis() - record.get("savedAt").getAsLong() < lifeMillis) {
                    return stored;
                }
                return loader.map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object loaded) {
                        if (loaded == null) {
                            throw new IllegalStateException("The loader of " + file.getName() + " gave no data");
                        }
                        write(file, loaded, dataType);
                        return answer(loaded, reply);
                    }
                }).onErrorResumeNext(new Func1<Throwable, Observable<Object>>() {
                    @Override
                    public Observable<Object> call(Throwable error) {
                        if (stored != null && useExpiredDataIfLoaderNotAvailable) {
                            return stored;
                        }
                        return Observable.error(error);
                    }
                });
            }
        });
    }

    private static Object answer(Object data, boolean reply) {
        return reply ? new Reply<>(data) : data;
    }

    private static String safeFileName(String key) {
        return key.replaceAll("[^A-Za-z0-9_$.-]", "_") + "_" + Integer.toHexString(key.hashCode());
    }

    private synchronized JsonObject read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private synchronized void write(File file, Object data, Type dataType) {
        JsonObject record = new JsonObject();
        record.addProperty("savedAt", System.currentTimeMillis());
        record.add("data", gson.toJsonTree(data, dataType));
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            gson.toJson(record, writer);
        } catch (IOException e) {
            // Not stored: the next call asks the loader again.
        }
    }
}
