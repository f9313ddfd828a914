package de.lanlanix.steinbook.helpers;

import java.io.Serializable;

/**
 * A point that can travel in an Intent extra, unlike org.opencv.core.Point.
 */
public class PointEx implements Serializable {
    public double x;
    public double y;

    public PointEx(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
