package ru.pelraro.jira.plugins.commons;

import javax.servlet.http.HttpServletRequest;

import io.sentry.Sentry;
import io.sentry.event.Event;
import io.sentry.event.EventBuilder;
import io.sentry.event.interfaces.ExceptionInterface;
import io.sentry.event.interfaces.HttpInterface;

/** Reports exceptions through the Sentry SDK, to the DSN of its own look-up: none set, nothing is sent. */
public final class SentryClient {

    private SentryClient() {
    }

    public static void capture(HttpServletRequest request, Exception e) {
        Sentry.capture(new EventBuilder()
            .withMessage(e.getMessage())
            .withLevel(Event.Level.ERROR)
            .withSentryInterface(new ExceptionInterface(e))
            .withSentryInterface(new HttpInterface(request)));
    }

    public static void capture(Exception e) {
        Sentry.capture(e);
    }
}
