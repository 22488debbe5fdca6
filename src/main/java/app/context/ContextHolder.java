package app.context;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextHolder {

    private final Set listeners = new CopyOnWriteArraySet();
    private volatile Context context;

    // A listener added after the context is set is notified right away.
    public final void addListener(OnContextAvailableListener listener) {
        Objects.requireNonNull(listener, "listener");
        // Added before the context is read, so a setContext running at the same time cannot pass
        // it by.
        this.listeners.add(listener);
        // The volatile field is read once, so the null check and the call use the same context
        // even if setContext or clear runs at the same time.
        Context current = this.context;
        if (current != null) {
            listener.onContextAvailable(current);
        }
    }

    public final void clear() {
        this.context = null;
    }

    public final void setContext(Context context) {
        Objects.requireNonNull(context, "context");
        this.context = context;
        // CopyOnWriteArraySet iterates over a snapshot, so a listener added during notification
        // does not disturb this loop, and a listener added twice is kept once.
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ((OnContextAvailableListener) iterator.next()).onContextAvailable(context);
        }

    }
}
