/*
 * Holds two untyped slots, head and tail, whose meaning depends on the constructor used. As a
 * queue they are the ends of a singly linked list of PendingPost joined through next, filled by
 * enqueue and drained by poll or pollWithTimeout under the instance monitor. The map constructor
 * makes them a pair of maps picked by selectMap. The pool-and-encoder constructor makes the class
 * a ResourceEncoder that delegates to the wrapped encoder.
 */
package eventbus;

import android.graphics.drawable.BitmapDrawable;

import bitmap.BitmapResource;

import collection.ArrayMap;

import com.bumptech.glide.load.EncodeStrategy;

import engine.EngineJob;
import engine.Resource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import load.Key;
import load.Options;
import load.ResourceEncoder;

import pool.BitmapPool;

public class PendingPostQueue implements ResourceEncoder {
    public Object head;
    public Object tail;

    // Kind 3 holds a reference and an array map, kinds 4 and 5 start empty, every other kind holds two hash maps
    public PendingPostQueue(int kind) {
        // Kinds 4 and 5 leave both slots null, which is the empty state the queue methods expect.
        if (kind != 3) {
            if (kind != 4) {
                if (kind != 5) {
                    head = new HashMap<>();
                    tail = new HashMap<>();
                    return;
                }
                return;
            }
            return;
        }
        head = new AtomicReference<>();
        tail = new ArrayMap<>();
    }

    public PendingPostQueue(EventBus eventBus, Object value) {
        head = eventBus;
        tail = value;
    }

    public PendingPostQueue(BitmapPool pool, ResourceEncoder encoder) {
        head = pool;
        tail = encoder;
    }

    @Override
    public EncodeStrategy getEncodeStrategy(Options options) {
        return ((ResourceEncoder) tail).getEncodeStrategy(options);
    }

    @Override
    public boolean encode(Object resource, File file, Options options) {
        // Unwraps the resource to its BitmapDrawable, rewraps the bitmap as a BitmapResource tied
        // to the pool held in head, and lets the encoder in tail write it, so this call needs the
        // constructor that takes a pool and an encoder.
        return ((ResourceEncoder) tail).encode(new BitmapResource(((BitmapDrawable) ((Resource) resource).get()).getBitmap(), (BitmapPool) head), file, options);
    }

    public synchronized void enqueue(PendingPost pendingPost) {
        // Appends at the tail so poll returns posts first in, first out; both slots must be null
        // or PendingPost here.
        if (tail != null) {
            ((PendingPost) tail).next = pendingPost;
            tail = pendingPost;
        } else {
            // An empty tail must mean an empty list, so a head that is still set means the links
            // are out of step.
            if (head != null) {
                throw new IllegalStateException("Head present, but no tail");
            }
            tail = pendingPost;
            head = pendingPost;
        }
        // Wakes any thread blocked in the wait of pollWithTimeout.
        notifyAll();
    }

    public Map<Key, EngineJob<?>> selectMap(boolean direction) {
        // true returns the map in tail, false the one in head.
        return (Map<Key, EngineJob<?>>) (direction ? tail : head);
    }

    public synchronized PendingPost poll() {
        PendingPost front = (PendingPost) head;
        if (front != null) {
            head = front.next;
            // Removing the last node also clears tail, so the next enqueue takes the empty-list
            // branch.
            if (head == null) {
                tail = null;
            }
        }
        return front;
    }

    public synchronized PendingPost pollWithTimeout(int maxMillisToWait) throws InterruptedException {
        if (head == null) {
            // wait releases the monitor so enqueue can add and notify; it can also return on
            // timeout, so poll may still give null.
            wait(maxMillisToWait);
        }
        return poll();
    }
}
