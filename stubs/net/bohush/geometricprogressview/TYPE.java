/*
 * Stand-in for the figure types of the GeometricProgressView library (no registry here serves it).
 */
package net.bohush.geometricprogressview;

public enum TYPE {
    TRIANGLE
}
