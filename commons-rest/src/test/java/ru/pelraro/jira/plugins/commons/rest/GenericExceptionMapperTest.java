/*
 * Starts an embedded Jetty server on a local port with Jersey serving a resource that always
 * throws, then checks two things: that the mapper turns the exception into a JSON 500 body
 * carrying its message, and that a Sentry event with that message is recorded.
 */
package ru.pelraro.jira.plugins.commons.rest;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;

import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.spi.container.servlet.ServletContainer;
import io.sentry.Sentry;
import io.sentry.event.Event;
import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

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

    @Test
    public void uncaughtExceptionAnswersJson500AndReachesSentry() throws Exception {
        // The callback adds each event to the list and returns the negation of add, which is false
        // for an ArrayList, so events are recorded but never sent.
        Sentry.init("noop://localhost").addShouldSendEventCallback(event -> !sentEvents.add(event));
        // Port 0 lets the operating system pick a free port, so parallel runs do not clash.
        Server server = new Server(new InetSocketAddress("localhost", 0));
        ServletContextHandler context = new ServletContextHandler(server, "/");
        context.addServlet(new ServletHolder(new ServletContainer(new DefaultResourceConfig(
            ThrowingResource.class, GenericExceptionMapper.class, JacksonJsonProvider.class))), "/*");
        server.start();
        try {
            URL url = server.getURI().resolve("/boom").toURL();
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            assertEquals(500, connection.getResponseCode());
            assertEquals("application/json", connection.getContentType());
            // For an error status the body is read from getErrorStream, since getInputStream would
            // throw.
            Map<?, ?> body = new ObjectMapper().readValue(connection.getErrorStream(), Map.class);
            // Jackson reads the JSON number as an Integer, which equals the boxed 500.
            assertEquals(500, body.get("status"));
            assertEquals("boom", body.get("error"));
            assertEquals("boom", body.get("message"));
            // The event's message comes from the exception.
            assertEquals("boom", sentEvents.get(0).getMessage());
        } finally {
            server.stop();
        }
    }
}
