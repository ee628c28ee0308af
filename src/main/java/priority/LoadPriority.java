package priority;

/**
 * How soon a request runs.
 */
public enum LoadPriority {
    /**
     * This is the only level, so there is no lower priority to choose.
     */
    IMMEDIATE
}
