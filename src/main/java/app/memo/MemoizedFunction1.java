/*
 * Wraps a one-argument function so each call first looks up its argument in an LRU cache owned by
 * this instance, calling the wrapped function only on a miss.
 */
package app.memo;

import kotlin.jvm.functions.Function1;

public final class MemoizedFunction1<P1, R>
implements Function1<P1, R> {
    final Function1 function;
    final int maxSize;
    private final Memoizer.ResultCache<Function1<? super P1, ? extends R>, Memoizer.SingleArgKey<P1, R>, R> memoized;

    MemoizedFunction1(Function1 function, int maxSize) {
        this.function = function;
        this.maxSize = maxSize;
        this.memoized = new Memoizer.ResultCache<Function1<? super P1, ? extends R>, Memoizer.SingleArgKey<P1, R>, R>(this.function, this.maxSize);
    }

    @Override
    public R invoke(P1 p1) {
        // Builds a fresh key per call; lookup matches on the argument's equals and hashCode.
        return this.memoized.getOrCompute(new Memoizer.SingleArgKey<P1, R>(p1));
    }
}
