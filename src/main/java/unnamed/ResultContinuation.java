/*
 * Forwards each result unchanged to the sink it was built with.
 */
package unnamed;

/** Hands a boxed Result on to the caller's sink. */
public final class ResultContinuation {
    public final ResultSink sink;
    public final int kind;

    public ResultContinuation(ResultSink sink, int kind) {
        this.sink = sink;
        this.kind = kind;
    }

    public void invoke(Object result) {
        sink.invoke(result);
    }
}
