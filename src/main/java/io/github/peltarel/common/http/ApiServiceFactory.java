package io.github.peltarel.common.http;

import io.github.peltarel.common.http.model.ApiConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * http client 의 기본 공통설정과 인터페이스 반환
 */
public final class ApiServiceFactory {
	
	/**
	 * 호출하고자 하는 API 서비스의 인터페이스를 반환
	 * @param <T> 반환되는 object
	 * @param apiConfig 연결되는 시스템의 설정
	 * @param interceptorList API 호출시 추가적으로 같이 실행되는 코드 리스트
	 * @param serviceClass retrofit 용 인터페이스 클래스
	 * @return API 호출 인터페이스
	 */
	public static <T> T getApiService(ApiConfig apiConfig, List<Interceptor> interceptorList,Class<T> serviceClass){
		// Copy into a fresh list so the caller's list is never changed by the authentication
		// interceptor added later; a null list is treated as empty.
		List<Interceptor> interceptorArrayList = new ArrayList<>();
		if(interceptorList != null) {
			interceptorArrayList.addAll(interceptorList);
		}
        // Each call builds a new Retrofit and OkHttpClient, so clients are not shared between
        // services.
        return createRestAdapter(apiConfig, interceptorArrayList).create(serviceClass);
    }
	
	private static Retrofit createRestAdapter(ApiConfig apiConfig, List<Interceptor> interceptorList){
		// The header interceptor goes last, after any caller interceptors, so it sees requests
		// they have already changed.
		interceptorList.add(new AuthenticationRequestInterceptor(apiConfig.getHeaderMap()));
        // Scalars is registered before Gson, so String and primitive bodies are handled as plain
        // text and everything else goes to Gson.
        return new Retrofit.Builder()
        		.baseUrl(makeBaseUrl(apiConfig.getSystemUrl()))
                .client(getHttpClient(interceptorList))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

    }
	
	/**
	 * httpClient 의 기본 공통설정
	 * @param interceptorList api 호출마다 인터셉트되는 common 코드와 api 별 추가 코드 들이 있다.
	 * @return httpClient
	 */
	private static OkHttpClient getHttpClient(List<Interceptor> interceptorList) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // All three timeouts are 3 seconds; a slower system fails with an IOException instead of
        // waiting.
        httpClient.connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS);
        // 인터셉터 추가
        // 1. 응답로깅을 위한 인터셉트
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BASIC logs only the request and response lines, not headers or bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Logging is added first, so it runs before the caller and header interceptors and logs
        // the request as it stood before headers were added.
        httpClient.interceptors().add(logging);
        // 2. 추가 리퀘스트
        httpClient.interceptors().addAll(interceptorList);
        return httpClient.build();
    }
	
	private static String makeBaseUrl(String baseUrl) {
		return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
	}
	
}
