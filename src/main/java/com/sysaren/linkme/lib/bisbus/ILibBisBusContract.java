/*
 * Process-wide event bus built on an RxJava subject: send pushes an event into a PublishSubject
 * and every subscriber to toObservable receives it. Subscribers get only events sent after they
 * subscribe; nothing is replayed.
 */
package com.sysaren.linkme.lib.bisbus;

import com.sysaren.linkme.lib.bisbus.entity.BusEvent;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The app's event bus: every event sent reaches each current subscriber.
 */
public interface ILibBisBusContract {

    void send(BusEvent event);

    Observable<BusEvent> toObservable();

    class Factory {
        private static final ILibBisBusContract INSTANCE = new ILibBisBusContract() {
            // The serialized wrapper lets send be called from several threads without overlapping
            // onNext calls.
            private final Subject<BusEvent, BusEvent> bus = new SerializedSubject<>(PublishSubject.<BusEvent>create());

            @Override
            public void send(BusEvent event) {
                bus.onNext(event);
            }

            @Override
            public Observable<BusEvent> toObservable() {
                return bus;
            }
        };

        public static ILibBisBusContract getSingleInstance() {
            return INSTANCE;
        }
    }
}
