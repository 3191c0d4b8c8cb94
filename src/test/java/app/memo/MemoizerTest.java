/*
 * Tests Memoizer's memoizeSingle and memoizePair wrappers by logging every real computation in the
 * computed list and comparing that log with the values the wrappers return.
 */
package app.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

@RunWith(RobolectricTestRunner.class)
public class MemoizerTest {

    /**
     * JUnit makes a new test instance for every test method, so this log starts empty each time.
     */
    private final List<Object> computed = new ArrayList<>();

    @Test
    public void memoizeSingleComputesOncePerArgumentAndKeepsAtMostMaxSize() {
        // The second argument, 2, is the cache size, so at most two results are kept at once.
        Function1<Integer, String> square = Memoizer.instance.memoizeSingle(x -> {
            computed.add(x);
            return String.valueOf(x * x);
        }, 2);

        assertEquals("9", square.invoke(3));
        assertEquals("9", square.invoke(3));
        assertEquals("16", square.invoke(4));
        assertEquals("25", square.invoke(5)); // evicts 3, the least recently used
        assertEquals("16", square.invoke(4));
        // 4 was used just before, so the cache holds 4 and 5 and 3 has to be recomputed, giving
        // the log 3, 4, 5, 3.
        assertEquals("9", square.invoke(3));
        assertEquals(List.of(3, 4, 5, 3), computed);
    }

    @Test
    public void memoizePairKeysOnBothArgumentsInOrder() {
        Function2<Integer, Integer, Integer> sum = Memoizer.instance.memoizePair((a, b) -> {
            computed.add(a + "," + b);
            return a + b;
        }, 10);

        assertEquals(3, (int) sum.invoke(1, 2));
        assertEquals(3, (int) sum.invoke(1, 2));
        // Order is part of the key: (2, 1) has the same sum as (1, 2) but is computed again.
        assertEquals(3, (int) sum.invoke(2, 1));
        assertEquals(33, (int) sum.invoke(0, 33)); // same hash as (1, 2)
        // Three computations: a key whose hash equals that of a stored key still misses, because
        // both arguments are compared.
        assertEquals(List.of("1,2", "2,1", "0,33"), computed);
    }

    @Test
    public void aNullResultIsReturnedAndNotStored() {
        Function1<String, String> lookup = Memoizer.instance.memoizeSingle(key -> {
            computed.add(key);
            return null;
        }, 2);

        assertNull(lookup.invoke("missing"));
        assertNull(lookup.invoke("missing"));
        // Both calls reach the function, so a null result is computed again on every call instead
        // of being remembered.
        assertEquals(List.of("missing", "missing"), computed);
    }
}
