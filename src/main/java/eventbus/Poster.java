package eventbus;

/**
 * Accepts a subscription and an event for later delivery.
 */
public interface Poster {

    /**
     * Enqueue an event to be posted for a particular subscription.
     *
     * @param subscription Subscription which will receive the event.
     * @param event        Event that will be posted to subscribers.
     */
     void enqueue(Subscription subscription, Object event);

}
