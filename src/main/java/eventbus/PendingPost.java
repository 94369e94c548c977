/*
 * Carries one event together with the subscription it is bound for, linked through next so queues
 * can chain posts, and reuses instances from a shared pool instead of always allocating.
 */
package eventbus;

import java.util.ArrayList;
import java.util.List;

public final class PendingPost {
    /**
     * Shared recycle pool; every access in obtainPendingPost holds its monitor.
     */
    public static final List<PendingPost> pendingPostPool = new ArrayList<PendingPost>();

    public Object event;
    public Subscription subscription;
    public PendingPost next;

    public PendingPost(Object event, Subscription subscription) {
        this.event = event;
        this.subscription = subscription;
    }

    public static PendingPost obtainPendingPost(Subscription subscription, Object event) {
        synchronized (pendingPostPool) {
            int size = pendingPostPool.size();
            if (size > 0) {
                // Takes the last entry so removing it from the ArrayList shifts nothing; all three
                // fields are overwritten so no stale event, subscription or link survives reuse.
                PendingPost pendingPost = pendingPostPool.remove(size - 1);
                pendingPost.event = event;
                pendingPost.subscription = subscription;
                pendingPost.next = null;
                return pendingPost;
            }
        }
        // Pool empty: allocate outside the lock.
        return new PendingPost(event, subscription);
    }
}
