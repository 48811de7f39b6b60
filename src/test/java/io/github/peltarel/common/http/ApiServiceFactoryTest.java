/*
 * Checks that a Retrofit service built by ApiServiceFactory from an ApiConfig sends requests under
 * the configured base URL. Each request must carry the config's header map plus whatever the
 * caller's interceptors add. A JSON body must come back as an object and a text/plain body as a
 * String. A fresh MockWebServer per test serves the queued responses in order and records the
 * requests it receives.
 */
package io.github.peltarel.common.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.peltarel.common.http.model.ApiConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import retrofit2.Call;
import retrofit2.http.GET;

class ApiServiceFactoryTest {

    /**
     * The expected paths further down show that these relative paths land under the base URL's
     * "/api" segment rather than replacing it.
     */
    interface ItemApi {
        @GET("items/1")
        Call<Item> item();

        @GET("greeting")
        Call<String> greeting();
    }

    static class Item {
        String name;
    }

    private MockWebServer server;

    @BeforeEach
    void start() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @AfterEach
    void stop() throws Exception {
        server.shutdown();
    }

    @Test
    void serviceSendsConfiguredHeadersAndReadsJsonAndTextBodies() throws Exception {
        ApiConfig apiConfig = new ApiConfig()
                .setSystemUrl(server.url("/api").toString())
                .setHeaderMap(Map.of("X-Api-Key", "key-1", "X-System", "billing"));
        List<Interceptor> interceptors = new ArrayList<>();
        // The interceptor rebuilds each request with one extra header, so that header is only seen
        // if the factory installs the caller's interceptors.
        interceptors.add(chain -> chain.proceed(chain.request().newBuilder().header("X-Caller", "orders").build()));

        ItemApi api = ApiServiceFactory.getApiService(apiConfig, interceptors, ItemApi.class);
        // Queued responses are served in order, so the first call gets the JSON body and the
        // second gets the text body.
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"name\":\"pen\"}"));
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/plain").setBody("hello"));

        assertEquals("pen", api.item().execute().body().name);
        assertEquals("hello", api.greeting().execute().body());
        // The list still holds one element after the service is built and called, so the factory
        // does not add its own interceptors to the caller's list.
        assertEquals(1, interceptors.size());

        // takeRequest returns recorded requests in arrival order, so this is the items call.
        RecordedRequest first = server.takeRequest();
        assertEquals("/api/items/1", first.getPath());
        assertEquals("key-1", first.getHeader("X-Api-Key"));
        assertEquals("billing", first.getHeader("X-System"));
        assertEquals("orders", first.getHeader("X-Caller"));
        assertEquals("/api/greeting", server.takeRequest().getPath());
    }
}
