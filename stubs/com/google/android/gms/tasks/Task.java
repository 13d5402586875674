/* Stand-in for Google Play services' Task (not the real library): always complete when handed
   out, holding either a result or an exception. Listeners are posted to the main looper. */
package com.google.android.gms.tasks;

import android.app.Activity;

import standin.StandIns;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** A successful task holding result (for the other stand-ins). */
    public static <T> Task<T> forResult(T result) {
        return new Task<T>(result, null);
    }

    /** A failed task holding exception (for the other stand-ins). */
    public static <T> Task<T> forException(Exception exception) {
        return new Task<T>(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    /** The result; a failed task throws its exception wrapped in a RuntimeException. */
    public TResult getResult() {
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    /** The result; a failed task throws its exception as is when it is of exceptionType. */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            throw new RuntimeException(exception);
        }
        return result;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        StandIns.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    /** Like addOnCompleteListener(listener), but dropped once the activity is destroyed. */
    public Task<TResult> addOnCompleteListener(final Activity activity,
            final OnCompleteListener<TResult> listener) {
        StandIns.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isDestroyed()) {
                    listener.onComplete(Task.this);
                }
            }
        });
        return this;
    }
}
