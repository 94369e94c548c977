/*
 * Immutable record of a failure during event delivery: the thrown error, the event being delivered
 * and the subscriber that was handling it, all fixed at construction.
 */
package eventbus;

public final class ExceptionEvent {
    public final Throwable throwable;
    public final Object causingEvent;
    public final Object causingSubscriber;

    public ExceptionEvent(EventBus eventBus, Throwable throwable, Object causingEvent, Object causingSubscriber) {
        this.throwable = throwable;
        this.causingEvent = causingEvent;
        this.causingSubscriber = causingSubscriber;
    }
}
