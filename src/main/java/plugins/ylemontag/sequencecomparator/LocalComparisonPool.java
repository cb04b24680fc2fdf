package plugins.ylemontag.sequencecomparator;

import icy.sequence.Sequence;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Pool computing the error maps of sequences against the reference.
 */
public class LocalComparisonPool extends ComparisonPool<Sequence> {

    /**
     * Every error map made by any local pool, not kept alive by this set
     */
    private static final Set<Sequence> _allErrorMaps = Collections.synchronizedSet(
        Collections.newSetFromMap(new WeakHashMap<Sequence, Boolean>())
    );

    /**
     * Get every error map made by a local pool.
     * @return The set of error maps
     */
    public static Set<Sequence> getAllErrorMaps() {
        return _allErrorMaps;
    }

    @Override
    protected Sequence compute(
        Sequence reference, Sequence seq, boolean extendZ, boolean extendT
    ) {
        Sequence map = CompareUtil.errorMap(reference, seq, extendZ, extendT);
        _allErrorMaps.add(map);
        return map;
    }
}
