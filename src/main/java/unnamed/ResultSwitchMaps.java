/*
 * Lookup tables that map enum ordinals to small case numbers for switch statements over
 * FetchStatus and CachePolicy; ordinals that are not mapped stay 0. Each write sits in its own
 * NoSuchFieldError catch. If a constant is missing at run time, only its slot stays 0 and class
 * initialization still succeeds.
 */
package unnamed;

public abstract class ResultSwitchMaps {
    public static final int[] $SwitchMap$unnamed$FetchStatus = new int[FetchStatus.values().length];
    public static final int[] $SwitchMap$unnamed$CachePolicy;

    static {
        try {
            $SwitchMap$unnamed$FetchStatus[FetchStatus.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$FetchStatus[FetchStatus.NOT_MODIFIED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$CachePolicy = new int[CachePolicy.values().length];
        try {
            $SwitchMap$unnamed$CachePolicy[CachePolicy.WAIT_FOR_ACTUAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$CachePolicy[CachePolicy.CACHE_ONLY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$CachePolicy[CachePolicy.DEFAULT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
