package com.sysaren.linkme.lib.net;

/**
 * Outcome of a request: success, or failure with its cause.
 */
public class BaseStatus {
    private final Throwable throwable;

    /**
     * A null throwable means success.
     */
    public BaseStatus(Throwable throwable) {
        this.throwable = throwable;
    }

    public boolean isSuccessful() {
        return throwable == null;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
