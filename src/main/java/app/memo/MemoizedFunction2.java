/*
 * Wraps a two-argument function so each call first looks up the argument pair in an LRU cache
 * owned by this instance, calling the wrapped function only on a miss.
 */
package app.memo;

import kotlin.jvm.functions.Function2;

public final class MemoizedFunction2<P1, P2, R>
implements Function2<P1, P2, R> {
    final Function2 function;
    final int maxSize;
    private final Memoizer.ResultCache<Function2<? super P1, ? super P2, ? extends R>, Memoizer.PairArgKey<P1, P2, R>, R> memoized;

    MemoizedFunction2(Function2 function, int maxSize) {
        this.function = function;
        this.maxSize = maxSize;
        this.memoized = new Memoizer.ResultCache<Function2<? super P1, ? super P2, ? extends R>, Memoizer.PairArgKey<P1, P2, R>, R>(this.function, this.maxSize);
    }

    @Override
    public R invoke(P1 p1, P2 p2) {
        // The pair key matches only when both arguments are equal, position by position.
        return this.memoized.getOrCompute(new Memoizer.PairArgKey<P1, P2, R>(p1, p2));
    }
}
