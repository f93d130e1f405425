package components;

/**
 * Told of each step the StepDetector finds.
 */
public interface StepListener {

    void onStep();
}
