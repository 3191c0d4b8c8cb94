package app.memo;

import i.a0.c.l_2;

public final class MemoizedFunction1<P1, R>
implements l_2<P1, R> {
    final l_2 val$function;
    final int val$maxSize;
    private final Memoizer.ResultCache<l_2<? super P1, ? extends R>, Memoizer.SingleArgKey<P1, R>, R> memoized;

    MemoizedFunction1(l_2 function, int maxSize) {
        this.val$function = function;
        this.val$maxSize = maxSize;
        this.memoized = new Memoizer.ResultCache<l_2<? super P1, ? extends R>, Memoizer.SingleArgKey<P1, R>, R>(this.val$function, this.val$maxSize);
    }

    @Override
    public R invoke(P1 p1) {
        // Every call allocates a new key. Hits depend on argument equality, not identity, and all
        // calls share this instance's cache.
        return this.memoized.getOrCompute(new Memoizer.SingleArgKey<P1, R>(p1));
    }
}
