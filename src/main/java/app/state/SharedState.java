/*
 * Keeps one process-wide SharedState whose readiness comes from its StateDelegate.
 */
package app.state;

import androidx.activity.result.b_2;

public final class SharedState extends b_2 {

    /**
     * volatile makes an instance written inside the lock fully visible to threads that read it
     * outside the lock in getInstance.
     */
    public static volatile SharedState instance = null;

    public final StateDelegate state = new StateDelegate();

    public SharedState() {
        super();
    }

    public boolean isReady() {
      return state.isReady();
    }

    // lazily created singleton with double-checked locking
    public static SharedState getInstance() {
        if (instance != null) return instance;
        synchronized (SharedState.class) {
            // The second check stops two threads that both passed the first test from creating two
            // instances.
            if (instance == null) instance = new SharedState();
        }
        return instance;
    }
}
