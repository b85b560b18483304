/*
 * Memoizes evaluations of a univariate function: getFunctionValue looks the time up in a HashMap
 * and calls the subclass hook createFunctionValue only on a miss, storing its result. Call and hit
 * counters grow on every lookup, getCacheStatistics snapshots them into an immutable
 * CacheStatistics, and add sums such snapshots. clearCache empties the map but not the counters.
 */
package de.zenvarix.isbs.util.math.functions;

import java.util.HashMap;

public abstract class AbstractCachedFunction<T extends FunctionValue>
        implements UnivariateFunction {

    protected abstract T createFunctionValue(double time);

    protected final int initialCacheCapacity() {
        return 16;
    }

    /**
     * Keys are compared with Double.equals, so 0.0 and -0.0 are cached as separate entries.
     */
    private HashMap<Double, T> cache_ = new HashMap<Double, T>(initialCacheCapacity());

    @Override
    public final T getFunctionValue(double time) {
        T result = cache_.get(time);
        if(result == null) {
            result = createFunctionValue(time);
            cache_.put(time, result);
        }
        else {
            hits_counter++;
        }
        // Example: times 1.0, 1.0, 2.0 give calls 3 and hits 1, so misses 2.
        calls_counter++;
        return result;
    }

    public final void clearCache() {
        cache_.clear();
    }

    private long calls_counter = 0;
    private long hits_counter = 0;

    public final CacheStatistics getCacheStatistics() {
        return new CacheStatistics(calls_counter, hits_counter);
    }

    public static final class CacheStatistics {

        public final long calls;
        public final long hits;
        public final long misses;

        public CacheStatistics() {
            this.calls = 0;
            this.hits = 0;
            this.misses = 0;
        }

        private CacheStatistics(long calls, long hits) {
            this.calls = calls;
            this.hits = hits;
            this.misses = calls - hits;
        }

        private CacheStatistics(CacheStatistics cs1, CacheStatistics cs2) {
            this.calls = cs1.calls + cs2.calls;
            this.hits = cs1.hits + cs2.hits;
            this.misses = cs1.misses + cs2.misses;
        }

        public final CacheStatistics add(CacheStatistics cs) {
            return new CacheStatistics(this, cs);
        }
    }
}
