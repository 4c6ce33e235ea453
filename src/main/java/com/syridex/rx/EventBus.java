/*
 * One process-wide bus on a serialized PublishProcessor, so post may be called from any thread. A
 * subscriber receives only events posted after it subscribes, and only instances of the class it
 * asked for. getDefault and getInstance return the same bus, and observe and ofType both call
 * toObservable.
 */
package com.syridex.rx;

import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

/**
 * The one process-wide event bus: whatever is posted reaches every subscriber of its class.
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    private final FlowableProcessor<Object> processor = PublishProcessor.create().toSerialized();

    public static EventBus getDefault() {
        return INSTANCE;
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        processor.onNext(event);
    }

    public <T> Flowable<T> toObservable(Class<T> eventType) {
        // Each subscriber buffers without bound when it falls behind, so a slow subscriber holds
        // events in memory instead of failing with a backpressure error.
        return processor.ofType(eventType).onBackpressureBuffer();
    }

    public <T> Flowable<T> observe(Class<T> eventType) {
        return toObservable(eventType);
    }

    public <T> Flowable<T> ofType(Class<T> eventType) {
        return toObservable(eventType);
    }
}
