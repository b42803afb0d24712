package app.task;

public final class ProducerStateMap {
    public static final int[] stateOrdinals;

    // Assigns a case number to each kind slot
    static {
        stateOrdinals = new int[ProducerState.Kind.all().length];
        try {
            ProducerStateMap.stateOrdinals[3] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ProducerStateMap.stateOrdinals[4] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ProducerStateMap.stateOrdinals[2] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ProducerStateMap.stateOrdinals[5] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ProducerStateMap.stateOrdinals[6] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ProducerStateMap.stateOrdinals[0] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ProducerStateMap.stateOrdinals[1] = 7;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
