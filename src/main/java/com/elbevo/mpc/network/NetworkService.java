/*
 * Builds a Retrofit client for the MPC API interface from settings made through chained setters:
 * base URL, basic auth, custom headers, extra interceptors, proxy, body logging and API version.
 * The setters only store values, and nothing is built until getApiClient calls createService. All
 * settings must therefore be in place before that call. The OkHttp interceptors are added in a
 * fixed order: auth, then custom headers, then user interceptors, then logging. As a result, the
 * logger sees each request after every earlier interceptor has changed it.
 */
package com.elbevo.mpc.network;

import com.google.gson.GsonBuilder;
import com.elbevo.cryptowallet.utils.StringUtils;
import com.elbevo.mpc.exceptions.InvalidAddressException;
import com.elbevo.mpc.utils.GsonDateFormatAdapter;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkService {

    private Proxy proxy = null;
    private String username = null;
    private String password = null;
    private String url = null;

    /**
     * Passed to MPCApiClient as "v1" unless version() replaces it.
     */
    private String version = "v1";

    private List<Interceptor> interceptors = new ArrayList<>();
    /**
     * The header interceptor reads this map on every request rather than copying it. Entries added
     * after getApiClient are still sent, but only if the map was non-empty when the client was
     * built.
     */
    private HashMap<String,String> headers = new HashMap<>();
    private boolean isHTTPLogging = false;


    /**
     * Each call builds a new OkHttpClient and Retrofit instance from the current settings.
     */
    public MPCApiClient getApiClient() throws InvalidAddressException {
        MPCNetworkService service = this.createService(MPCNetworkService.class);

        return new MPCApiClient(version,service);
    }

    /**
     * The setters reject null arguments with NullPointerException rather than falling back to
     * defaults.
     */
    public NetworkService proxy(Proxy proxy){
        if(null == proxy)
            throw new NullPointerException();
        this.proxy = proxy;
        return this;
    }


    public NetworkService addHeader(String key, String value)
    {
        if(null == key)
            throw new NullPointerException();

        this.headers.put(key,value);

        return this;
    }

    public NetworkService version(String version)
    {
        if(null == version)
            throw new NullPointerException();

        this.version = version;
        return this;
    }

    /**
     * Empty strings pass this check, but createService then adds no auth because it needs both
     * values to be non-empty.
     */
    public NetworkService basicAuth(String username,String password){
        if(null == username || null == password)
            throw new NullPointerException();

        this.username = username;
        this.password = password;
        return this;
    }

    public NetworkService baseUrl(String url)
    {
        if(null == url)
            throw new NullPointerException();

        this.url = url;
        return this;
    }


    public NetworkService addInterceptor(Interceptor interceptor){
        if(null != interceptor)
            interceptors.add(interceptor);
        else
            throw new NullPointerException();

        return this;
    }

    public NetworkService HTTPLogging(boolean isLogging)
    {
        this.isHTTPLogging = isLogging;
        return this;
    }

    /**
     * Creates the Retrofit service first, then builds apiClazz through its public constructor that
     * takes that service type; reflection failures are passed on to the caller.
     */
    private <T,K> K createService(Class<T> jsonRpcClazz,Class<K> apiClazz)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException,
            InvalidAddressException {
        T jsonRpcObject = this.createService(jsonRpcClazz);

        Constructor constructor = apiClazz.getConstructor(jsonRpcClazz);

        return (K) constructor.newInstance(jsonRpcObject);
    }

    private <T> T createService(Class<T> jsonRpcClazz) throws InvalidAddressException {

        // Stops before any HTTP setup when the base URL is empty, throwing
        // InvalidAddressException.
        if(StringUtils.isEmpty(this.url)) {
            throw new InvalidAddressException("Invalid Server Url");
        }

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Dates in JSON use this pattern, which has no time-zone part.
        gsonBuilder.registerTypeAdapter(Date.class, new GsonDateFormatAdapter("yyyy-MM-dd'T'HH:mm:ss"));

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(this.url)
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());


        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // The Authorization header is added only when both username and password are non-empty.
        if( false ==StringUtils.isEmpty(this.username) && false == StringUtils.isEmpty(this.password)){
            String authToken = Credentials.basic(this.username, this.password);
            AuthenticationInterceptor interceptor =
                    new AuthenticationInterceptor(authToken);

            if (!httpClient.interceptors().contains(interceptor)) {
                httpClient.addInterceptor(interceptor);
            }
        }

        // This interceptor is registered only if at least one header exists at build time.
        if(this.headers.size() > 0)
        {
            // adds the configured custom headers to every request
            httpClient.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    Request.Builder reqBuilder = original.newBuilder();
                    Iterator<String> keys = NetworkService.this.headers.keySet().iterator();
                    while(keys.hasNext()){
                        String k = keys.next();
                        // addHeader appends, so a header of the same name already on the request
                        // stays alongside the configured one.
                        reqBuilder.addHeader(k,NetworkService.this.headers.get(k));
                    }
                    Request request = reqBuilder.build();
                    return chain.proceed(request);
                }
            });
        }

        // User interceptors run after auth and custom headers, in the order they were added.
        Iterator<Interceptor> interceptorIterator = this.interceptors.iterator();
        while(interceptorIterator.hasNext()){
            httpClient.addInterceptor(interceptorIterator.next());
        }

        if(proxy != null)
        {
            httpClient.proxy(proxy);
        }

        // Added last, so the log at BODY level shows the request as changed by every earlier
        // interceptor.
        if(isHTTPLogging) {
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            httpClient.addInterceptor(logInterceptor);
        }

        builder.client(httpClient.build());
        Retrofit retrofit = builder.build();


        return retrofit.create(jsonRpcClazz);
    }
}
