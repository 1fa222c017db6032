/*
 * OkHttp interceptor that rebuilds each outgoing request with the fixed value given at
 * construction, replacing any Authorization header already present, then passes the request down
 * the chain.
 */
package com.elbevo.mpc.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 모든 요청의 Authorization 헤더에 인증 정보를 넣는다.
 */
public class AuthenticationInterceptor implements Interceptor {
    private final String authToken;

    public AuthenticationInterceptor(String authToken) {
        this.authToken = authToken;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Authorization", authToken)
                .build();
        return chain.proceed(request);
    }
}
