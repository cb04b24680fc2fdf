package plugins.ylemontag.sequencecomparator;

import icy.image.IcyBufferedImage;
import icy.sequence.Sequence;

/**
 * Comparability rule and voxel-wise comparison of sequences.
 */
public class CompareUtil {

    /**
     * Check whether a sequence can be compared with the reference.
     * @param reference The reference sequence
     * @param seq The sequence to compare
     * @param extendZ true iff a source dimension of size 1 may be repeated
     * @param extendT true iff a temporal dimension of size 1 may be repeated
     * @return true iff the two sequences are comparable
     */
    public static boolean areComparable(
        Sequence reference, Sequence seq, boolean extendZ, boolean extendT
    ) {
        return reference.getSizeX() == seq.getSizeX()
            && reference.getSizeY() == seq.getSizeY()
            && reference.getSizeC() == seq.getSizeC()
            && fits(reference.getSizeZ(), seq.getSizeZ(), extendZ)
            && fits(reference.getSizeT(), seq.getSizeT(), extendT);
    }

    private static boolean fits(int a, int b, boolean extend) {
        return a == b || (extend && (a == 1 || b == 1));
    }

    /**
     * Build the error map of two comparable sequences: every voxel holds the
     * squared difference there, a dimension of size 1 being repeated along the other's.
     * @param reference The reference sequence
     * @param seq The sequence to compare
     * @param extendZ true iff the source dimensions are extended
     * @param extendT true iff the temporal dimensions are extended
     * @return The error map
     */
    public static Sequence errorMap(
        Sequence reference, Sequence seq, boolean extendZ, boolean extendT
    ) {
        int sizeX = reference.getSizeX();
        int sizeY = reference.getSizeY();
        int sizeC = reference.getSizeC();
        int sizeZ = extendZ ?
            Math.max(reference.getSizeZ(), seq.getSizeZ()) : reference.getSizeZ();
        int sizeT = extendT ?
            Math.max(reference.getSizeT(), seq.getSizeT()) : reference.getSizeT();
        Sequence map = new Sequence("Error map of " + seq.getName());
        for (int t = 0; t < sizeT; ++t) {
            int refT = at(t, reference.getSizeT());
            int seqT = at(t, seq.getSizeT());
            for (int z = 0; z < sizeZ; ++z) {
                int refZ = at(z, reference.getSizeZ());
                int seqZ = at(z, seq.getSizeZ());
                Object[] data = new Object[sizeC];
                for (int c = 0; c < sizeC; ++c) {
                    double[] plane = new double[sizeX * sizeY];
                    for (int y = 0; y < sizeY; ++y) {
                        for (int x = 0; x < sizeX; ++x) {
                            double d = reference.getData(refT, refZ, c, y, x)
                                - seq.getData(seqT, seqZ, c, y, x);
                            plane[y * sizeX + x] = d * d;
                        }
                    }
                    data[c] = plane;
                }
                map.setImage(t, z, new IcyBufferedImage(sizeX, sizeY, data));
            }
        }
        return map;
    }

    /**
     * Index along a dimension, a dimension of size 1 being repeated.
     */
    private static int at(int index, int size) {
        return size == 1 ? 0 : index;
    }
}
