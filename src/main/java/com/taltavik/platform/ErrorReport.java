/*
 * Error message paired with its throwable; the constructor leaves exception null.
 */
package com.taltavik.platform;

class ErrorReport {
    public String message;
    public Throwable throwable;
    public Exception exception;
    public ErrorReport(String message, Throwable throwable) {
        super();
        this.message = message;
        this.throwable = throwable;
    }
}
