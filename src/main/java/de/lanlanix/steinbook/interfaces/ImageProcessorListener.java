/*
 * Callbacks for contour detection: either the found corner points with the image size, or none
 * found.
 */
package de.lanlanix.steinbook.interfaces;

import org.opencv.core.Point;
import org.opencv.core.Size;

public interface ImageProcessorListener {
    void onContoursDetected(Point[] contours, Size size);
    void onNoCountoursDetected();
}
