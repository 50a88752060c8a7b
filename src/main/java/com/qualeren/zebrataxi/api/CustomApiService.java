/*
 * A RoboSpice Jackson/Spring Android service that runs requests on 5 worker threads. Its
 * RestTemplate starts from the superclass template, switches to the Apache HttpComponents request
 * factory and gets a logging interceptor appended. For each outgoing request, the interceptor logs
 * the method, URI and any non-empty body, then passes the request on unchanged.
 */
package com.qualeren.zebrataxi.api;

import android.util.Log;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Здесь происходит логгирование по отправке данных
 */
public class CustomApiService extends JacksonSpringAndroidSpiceService {

    private static final String LOG_TAG = "CustomApiService";

    /**
     * Здесь можно настроить количество параллельных
     * обработчиков запросов
     */
    @Override
    public int getThreadCount() {
        return 5;
    }

    /**
     * Настройка фабрики запросов и интерцепторов.
     */
    @Override
    public RestTemplate createRestTemplate() {
        // Starting from the superclass template keeps its message converters; only the factory and
        // interceptors are changed.
        RestTemplate restTemplate = super.createRestTemplate();
        List<ClientHttpRequestInterceptor> interceptors =
                restTemplate.getInterceptors();

        // When the template has no interceptor list, a new one is created and set so the logger
        // has a list to join.
        if (interceptors == null) {
            interceptors = new ArrayList<ClientHttpRequestInterceptor>();
            restTemplate.setInterceptors(interceptors);
        }

        /** Настраиваем RequestFactory на использование клиентов
         * Apache HTTP
         */
        HttpComponentsClientHttpRequestFactory requestFactory =
                new HttpComponentsClientHttpRequestFactory();

        restTemplate.setRequestFactory(requestFactory);

        // Appended after any interceptors already present.
        interceptors.add(new LogRequestInterceptor());
        return restTemplate;
    }

    /**
     * Логгирование передачи данных на сервер
     */
    private class LogRequestInterceptor implements ClientHttpRequestInterceptor {
        @Override
        public ClientHttpResponse intercept(HttpRequest request, byte[] body,
                                            ClientHttpRequestExecution execution) throws IOException {
            Log.d(LOG_TAG, "Исходящий запрос " + request.getMethod() + " " + request.getURI());
            if (body != null && body.length > 0) {
                // The body bytes are decoded with the platform default charset for the log only.
                Log.d(LOG_TAG, "Тело: " + new String(body));
            }
            // Delegating continues the chain; the response is returned untouched.
            return execution.execute(request, body);
        }
    }

}
