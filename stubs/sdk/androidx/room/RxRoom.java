// Stand-in for androidx.room:room-rxjava2 (not served): RxRoom.createFlowable over Room's InvalidationTracker.
package androidx.room;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.Set;
import java.util.concurrent.Callable;

public class RxRoom {
    /** Observers come and go one at a time: Room 2.2.5 leaves a new observer's triggers to a sync already under way on
     *  another thread, and a change committed before that sync ends would never reach the new observer. */
    private static final Object OBSERVER_CHANGES = new Object();

    /** Emits the query result on subscribe and again whenever one of the tables is invalidated. */
    public static <T> Flowable<T> createFlowable(final RoomDatabase database, final String[] tableNames, final Callable<T> callable) {
        Scheduler scheduler = Schedulers.from(database.getQueryExecutor());
        final Maybe<T> maybe = Maybe.fromCallable(callable);
        Flowable<Object> changes = Flowable.create(emitter -> {
            final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                @Override
                public void onInvalidated(Set<String> tables) {
                    if (!emitter.isCancelled()) emitter.onNext(tables);
                }
            };
            if (!emitter.isCancelled()) {
                synchronized (OBSERVER_CHANGES) {
                    database.getInvalidationTracker().addObserver(observer);
                }
                emitter.setDisposable(Disposables.fromAction(() -> {
                    synchronized (OBSERVER_CHANGES) {
                        database.getInvalidationTracker().removeObserver(observer);
                    }
                }));
            }
            if (!emitter.isCancelled()) emitter.onNext(tableNames);
        }, BackpressureStrategy.LATEST);
        return changes.subscribeOn(scheduler).unsubscribeOn(scheduler).observeOn(scheduler).flatMapMaybe(o -> maybe);
    }
}
