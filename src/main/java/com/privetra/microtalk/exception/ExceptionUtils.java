/*
 * Returns a throwable's printed stack trace, with its causes, as a String instead of writing it to
 * a stream.
 */
package com.privetra.microtalk.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {
    public static String getStackTraceAsString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
