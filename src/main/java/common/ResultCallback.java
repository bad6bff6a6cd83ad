package common;

/**
 * Receives a result; the returned flag tells the caller whether the result was used or changed
 * something.
 */
public interface ResultCallback<T> {
    boolean onResult(T result);
}
