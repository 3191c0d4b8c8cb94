/*
 * Turns a one- or two-argument function into a caching wrapper backed by an android.util.LruCache
 * limited to maxSize entries. Each wrapper owns a ResultCache, and each call packs its arguments
 * into a key. That key both names the cache entry and, through Computation, applies the function
 * to its stored arguments on a miss. Lookup, computation and insertion run under one lock per
 * cache.
 */
package app.memo;

import android.util.LruCache;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class Memoizer {
    /**
     * The only instance; the private constructor allows no other.
     */
    public static final Memoizer instance = new Memoizer();

    private Memoizer() {
    }

    /**
     * Rejects a null function, then returns a new wrapper with its own cache, so two calls on the
     * same function share no results. LruCache refuses a maxSize of zero or less, so such a size
     * fails right here with IllegalArgumentException.
     */
    public final <P1, R> Function1<P1, R> memoizeSingle(Function1<? super P1, ? extends R> function, int maxSize) {
        Intrinsics.checkNotNullParameter(function, "<this>");
        return new MemoizedFunction1(function, maxSize);
    }

    public final <P1, P2, R> Function2<P1, P2, R> memoizePair(Function2<? super P1, ? super P2, ? extends R> function, int maxSize) {
        Intrinsics.checkNotNullParameter(function, "<this>");
        return new MemoizedFunction2(function, maxSize);
    }

    /**
     * Pairs a function with an LruCache from key to result. The cache counts entries, not bytes,
     * since sizeOf is not overridden.
     */
    static final class ResultCache<F, K extends Computation<? super F, ? extends R>, R> {
        private final F function;
        private final LruCache<K, R> cache;

        public ResultCache(F function, int maxSize) {
            this.function = function;
            this.cache = new LruCache<>(maxSize);
        }

        public final F getFunction() {
            return this.function;
        }

        // Returns the cached result for the key, computing it on a miss; null results are not stored.
        public final R getOrCompute(K key) {
            R object;
            Intrinsics.checkNotNullParameter(key, "k");
            // The wrapped function runs while this lock is held, so concurrent callers of one
            // wrapper wait for each other. A slow function therefore delays them all, and a
            // non-null result is computed at most once while it stays cached.
            synchronized (this.cache) {
                object = this.cache.get(key);
                if (object == null) {
                    object = key.invoke(this.getFunction());
                    if (object != null) {
                        this.cache.put(key, object);
                    }
                }
                return object;
            }
            
        }
    }

    /**
     * Key for two-argument calls. It keeps references to both arguments, so an argument whose
     * equals or hashCode changes after the call can no longer find its entry.
     */
    static final class PairArgKey<P1, P2, R>
    implements Computation<Function2<? super P1, ? super P2, ? extends R>, R> {
        private final P1 first;
        private final P2 second;

        public PairArgKey(P1 p1, P2 p2) {
            this.first = p1;
            this.second = p2;
        }

        @Override
        public R invoke(Function2<? super P1, ? super P2, ? extends R> function) {
            Intrinsics.checkNotNullParameter(function, "f");
            return function.invoke(this.first, this.second);
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof PairArgKey)) {
                return false;
            }
            PairArgKey other = (PairArgKey) object;
            if (!Intrinsics.areEqual(this.first, other.first)) {
                return false;
            }
            return Intrinsics.areEqual(this.second, other.second);
        }

        @Override
        public int hashCode() {
            P1 p1 = this.first;
            int secondHash = 0;
            int firstHash = p1 == null ? 0 : p1.hashCode();
            P2 p2 = this.second;
            if (p2 != null) {
                secondHash = p2.hashCode();
            }
            // Combines the hashes as first*31+second, with null counting as 0. For example, hashes
            // 1 and 2 give 33 while 2 and 1 give 63, so swapped arguments usually land apart.
            return firstHash * 31 + secondHash;
        }

        @Override
        public String toString() {
            return "PairArgKey(p1=" + this.first + ", p2=" + this.second + ")";
        }
    }

    /**
     * Key for one-argument calls; its hash and equality are those of the argument, which may be
     * null and then hashes to 0.
     */
    static final class SingleArgKey<P1, R>
    implements Computation<Function1<? super P1, ? extends R>, R> {
        private final P1 value;

        public SingleArgKey(P1 p1) {
            this.value = p1;
        }

        @Override
        public R invoke(Function1<? super P1, ? extends R> function) {
            Intrinsics.checkNotNullParameter(function, "f");
            return function.invoke(this.value);
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof SingleArgKey)) {
                return false;
            }
            SingleArgKey other = (SingleArgKey) object;
            return Intrinsics.areEqual(this.value, other.value);
        }

        @Override
        public int hashCode() {
            P1 p1 = this.value;
            return p1 == null ? 0 : p1.hashCode();
        }

        @Override
        public String toString() {
            return "SingleArgKey(p1=" + this.value + ")";
        }
    }

    /**
     * Lets ResultCache run a function of either arity through one call: the key applies the given
     * function to the arguments it stores.
     */
    interface Computation<F, R> {
        public R invoke(F input);
    }
}
