/*
 * Drives StepDetector with timed accelerometer readings and counts how often its listener is
 * called.
 */
package components;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StepDetectorTest {

    private int steps;

    @Test
    public void aStepIsARiseAboveTheThresholdAQuarterSecondAfterTheLast() {
        StepDetector detector = new StepDetector();
        detector.listener = () -> steps++;
        detector.update(0, 0, 0, 13f);
        detector.update(50_000_000L, 0, 0, 14f);
        assertEquals("staying above is one step", 1, steps);
        detector.update(100_000_000L, 0, 0, 9.8f);
        // This rise comes 200 ms after the step at 0, under the 250 ms minimum, so it is not
        // counted, though the detector now counts as above.
        detector.update(200_000_000L, 0, 0, 13f);
        assertEquals("too soon after the last step", 1, steps);
        // sqrt(108) is about 10.39, below 11.5, so this drops back under; the next reading,
        // sqrt(145) at about 12.04, rises 400 ms after the last step and counts.
        detector.update(300_000_000L, 6f, 6f, 6f);
        detector.update(400_000_000L, 9f, 8f, 0f);
        assertEquals("the magnitude of all three axes counts", 2, steps);
    }
}
