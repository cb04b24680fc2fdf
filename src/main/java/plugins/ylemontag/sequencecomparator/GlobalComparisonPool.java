/*
 * Averages the error map from CompareUtil.errorMap into an ErrorMeasure, so a global pool's result
 * is the mean squared difference over every voxel, channel, depth and time point that the map
 * covers.
 */
package plugins.ylemontag.sequencecomparator;

import icy.sequence.Sequence;

/**
 * Pool computing the overall error of sequences against the reference.
 */
public class GlobalComparisonPool extends ComparisonPool<ErrorMeasure> {

    @Override
    protected ErrorMeasure compute(
        Sequence reference, Sequence seq, boolean extendZ, boolean extendT
    ) {
        // Mean of the error map
        Sequence map = CompareUtil.errorMap(reference, seq, extendZ, extendT);
        double sum = 0;
        long count = 0;
        for (int t = 0; t < map.getSizeT(); ++t) {
            for (int z = 0; z < map.getSizeZ(); ++z) {
                for (int c = 0; c < map.getSizeC(); ++c) {
                    for (double value : map.getImage(t, z).getDataXYAsDouble(c)) {
                        sum += value;
                        ++count;
                    }
                }
            }
        }
        // With no voxel at all, count stays 0 and the double division gives NaN.
        return new ErrorMeasure(sum / count);
    }
}
