package com.evtanix.znkflib.support.reactive;

/**
 * A value that arrives once, now or later, or fails. Nothing runs until {@link #subscribe}; each
 * subscribe runs the source again. {@link #map} steps run on the thread that delivers the value,
 * and a step that throws turns into {@link Observer#fail}.
 */
public class Observable<T> {

    /** Produces the value for one observer, e.g. by running a request and calling back. */
    public interface Source<T> {
        void subscribe(Observer<T> observer);
    }

    public interface Function<T, R> {
        R apply(T value);
    }

    public interface Consumer<T> {
        void accept(T value);
    }

    private final Source<T> source;

    protected Observable(Source<T> source) {
        this.source = source;
    }

    public static <T> Observable<T> create(Source<T> source) {
        return new Observable<>(source);
    }

    public static <T> Observable<T> from(final T value) {
        return new Observable<>(new Source<T>() {
            @Override
            public void subscribe(Observer<T> observer) {
                observer.success(value);
            }
        });
    }

    public <R> Observable<R> map(final Function<? super T, ? extends R> function) {
        return new Observable<>(new Source<R>() {
            @Override
            public void subscribe(final Observer<R> observer) {
                source.subscribe(new Observer<T>() {
                    @Override
                    public void success(T value) {
                        R result;
                        try {
                            result = function.apply(value);
                        } catch (RuntimeException e) {
                            observer.fail(String.valueOf(e.getMessage()));
                            return;
                        }
                        observer.success(result);
                    }

                    @Override
                    public void fail(String message) {
                        observer.fail(message);
                    }
                });
            }
        });
    }

    public void subscribe(Observer<T> observer) {
        source.subscribe(observer);
    }

    /** Receives the value only; a failure is dropped. */
    public void subscribe(final Consumer<? super T> onSuccess) {
        source.subscribe(new Observer<T>() {
            @Override
            public void success(T value) {
                onSuccess.accept(value);
            }

            @Override
            public void fail(String message) {
            }
        });
    }
}
