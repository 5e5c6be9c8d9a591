/*
 * Wraps values boxed by box_impl; constructor_impl returns its argument unchanged.
 */
package kotlin;

/** Stand-in for Kotlin's Result as this Java code calls it: a boxed value or a Failure. It shadows kotlin-stdlib's. */
public final class Result {
    public final Object value;

    private Result(Object value) {
        this.value = value;
    }

    public static Object constructor_impl(Object value) {
        return value;
    }

    public static Result box_impl(Object value) {
        return new Result(value);
    }

    /** A failed result. */
    public static final class Failure {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }
    }
}
