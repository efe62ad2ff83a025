package ru.pelraro.jira.plugins.commons.rest;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;

import com.sun.jersey.api.container.ContainerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import io.sentry.Sentry;
import io.sentry.event.Event;
import io.sentry.event.interfaces.HttpInterface;
import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;

import ru.pelraro.jira.plugins.commons.SentryClient;

import static org.junit.Assert.assertEquals;

public class GenericExceptionMapperTest {

    private final List<Event> sentEvents = new ArrayList<>();

    @Path("boom")
    public static class ThrowingResource {

        @GET
        public String boom() {
            throw new IllegalArgumentException("boom");
        }
    }

    @Before
    public void keepSentryEvents() {
        Sentry.init("noop://localhost").addShouldSendEventCallback(event -> !sentEvents.add(event));
    }

    @Test
    public void uncaughtExceptionAnswersJson500AndReachesSentry() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", ContainerFactory.createContainer(HttpHandler.class, new DefaultResourceConfig(
            ThrowingResource.class, GenericExceptionMapper.class, JacksonJsonProvider.class)));
        server.start();
        try {
            URL url = new URL("http://localhost:" + server.getAddress().getPort() + "/boom");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            assertEquals(500, connection.getResponseCode());
            assertEquals("application/json", connection.getContentType());
            Map<?, ?> body = new ObjectMapper().readValue(connection.getErrorStream(), Map.class);
            assertEquals(500, body.get("status"));
            assertEquals("boom", body.get("error"));
            assertEquals("boom", body.get("message"));
            assertEquals("boom", sentEvents.get(0).getMessage());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void captureWithServletRequestSendsItsUrl() {
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                return type == StringBuffer.class ? new StringBuffer("http://localhost/rest/boom")
                    : type == Enumeration.class ? Collections.emptyEnumeration()
                    : type == Map.class ? Collections.emptyMap()
                    : type == boolean.class ? false : type == int.class ? 0 : null;
            });
        SentryClient.capture(request, new IllegalStateException("boom"));
        Event event = sentEvents.get(0);
        assertEquals("http://localhost/rest/boom",
            ((HttpInterface) event.getSentryInterfaces().get(HttpInterface.HTTP_INTERFACE)).getRequestUrl());
    }
}
