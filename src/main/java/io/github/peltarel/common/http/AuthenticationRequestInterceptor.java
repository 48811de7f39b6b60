package io.github.peltarel.common.http;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthenticationRequestInterceptor implements Interceptor {
	
	private Map<String, String> headerMap;
	
	/**
	 * The map is kept by reference, so entries changed later in the config show up on the next
	 * request.
	 */
	public AuthenticationRequestInterceptor(Map<String, String> headerMap) {
		this.headerMap = headerMap;
	}
	
	@Override
    public Response intercept(Chain chain) throws IOException {
		//요청 가로채기
		Request request = chain.request();
		Request.Builder requestBuilder = request.newBuilder(); //헤더 추가
		// addHeader appends rather than replaces, so a header already on the request is sent twice
		// with both values.
		headerMap.forEach(requestBuilder::addHeader);
		//header 가 추가된 request 생성
		request = requestBuilder.build();
		//request 처리 및 결과 반환
		return chain.proceed(request);
    }
	
	
	
	
	
}
