package plugins.ylemontag.sequencecomparator;

/**
 * Global error between a sequence and the reference.
 */
public class ErrorMeasure {

    /**
     * Mean of the squared difference over every voxel
     */
    public final double errorAll;

    /**
     * Create an error measure.
     * @param errorAll The overall error
     */
    public ErrorMeasure(double errorAll) {
        this.errorAll = errorAll;
    }
}
