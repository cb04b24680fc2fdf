package plugins.ylemontag.sequencecomparator;

/**
 * State of a comparison between a sequence and the reference.
 */
public enum ComparisonState {
    NOT_WATCHED,
    COMPUTING,
    READY
}
