/*
 * Error response body; Lombok generates getters and a builder for its four final fields.
 */
package ru.pelraro.jira.plugins.commons.dto;

import java.util.Date;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class ErrorDto {

    private final int status;
    private final String error;
    private final String message;
    private final Date timestamp;
}
