/*
 * Binds a subscriber object to one of its SubscriberMethod entries; two subscriptions are equal
 * only for the same subscriber instance and an equal method.
 */
package eventbus;

public final class Subscription {
    public final Object subscriber;
    public final SubscriberMethod subscriberMethod;

    /**
     * Volatile so a change made on one thread is seen by delivering threads; starts true.
     */
    public volatile boolean active;

    public Subscription(Object subscriber, SubscriberMethod subscriberMethod) {
        this.subscriber = subscriber;
        this.subscriberMethod = subscriberMethod;
        active = true;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Subscription) {
            Subscription otherSubscription = (Subscription) other;
            return subscriber == otherSubscription.subscriber
                    && subscriberMethod.equals(otherSubscription.subscriberMethod);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Reads methodString directly, so checkMethodString must have run first or this throws
        // NullPointerException.
        return subscriber.hashCode() + subscriberMethod.methodString.hashCode();
    }
}
