/*
 * Result callback; FaceTrackerActivity implements it to receive detection JSON as a string.
 */
package faces.application;

public interface ReturnResultInterface {
    void returnResultMyTask(String arg);
}
