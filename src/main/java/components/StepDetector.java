package components;

/**
 * Finds steps in the accelerometer's values: a step is the moment the acceleration's magnitude
 * rises above the threshold, at least a quarter of a second after the step before it.
 */
public class StepDetector {

    static final float THRESHOLD = 11.5f;
    static final long MIN_STEP_INTERVAL_NS = 250_000_000L;

    public StepListener listener;

    private boolean above;
    private long lastStepNs = -MIN_STEP_INTERVAL_NS;

    public void update(long timeNs, float x, float y, float z) {
        boolean nowAbove = Math.sqrt(x * x + y * y + z * z) > THRESHOLD;
        if (nowAbove && !above && timeNs - lastStepNs >= MIN_STEP_INTERVAL_NS) {
            lastStepNs = timeNs;
            listener.onStep();
        }
        above = nowAbove;
    }
}
