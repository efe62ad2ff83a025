/*
 * Maps exceptions thrown by REST resources to an HTTP 500 JSON reply. Each exception is first
 * reported to Sentry, then logged, and then its message is wrapped in an ErrorDto.
 */
package ru.pelraro.jira.plugins.commons.rest;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import lombok.extern.slf4j.Slf4j;

import ru.pelraro.jira.plugins.commons.SentryClient;
import ru.pelraro.jira.plugins.commons.dto.ErrorDto;

@Slf4j
@Provider
public class GenericExceptionMapper implements ExceptionMapper<Exception> {

    @Context
    HttpServletRequest request;

    @Override
    public Response toResponse(Exception e) {
        // Report with request details only when a servlet request was injected;
        // otherwise the exception is reported on its own.
        if (request instanceof HttpServletRequest) {
            SentryClient.capture((HttpServletRequest) request, e);
        } else {
            SentryClient.capture(e);
        }
        // Because the exception is the last argument with no placeholder of its own, SLF4J logs
        // its stack trace as well as the message.
        log.error("Uncaught exception thrown by REST service: {}", e.getMessage(), e);
        // The status is always 500, whatever the exception type. The body repeats that code, and
        // its error and message fields both hold e.getMessage(), which may be null.
        return Response.status(Status.INTERNAL_SERVER_ERROR)
            .entity(
                ErrorDto.builder()
                    .status(Status.INTERNAL_SERVER_ERROR.getStatusCode())
                    .error(e.getMessage())
                    .message(e.getMessage())
                    .timestamp(new Date())
                    .build()
            )
            .type(MediaType.APPLICATION_JSON_TYPE)
            .build();
    }
}
