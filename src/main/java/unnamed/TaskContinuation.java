/*
 * Continuation whose then always returns the task it receives, so a continueWith on it yields a
 * task whose result is that same Task object; target and kind are stored only.
 */
package unnamed;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/** A task continuation chosen by kind; kind 25 hands the task on as it is. */
public final class TaskContinuation implements Continuation {
    public final Object target;
    public final int kind;

    public TaskContinuation(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Object then(Task task) {
        return task;
    }
}
