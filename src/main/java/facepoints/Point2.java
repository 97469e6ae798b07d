/*
 * Mutable float point for face landmarks, built from float, int or double values or from the
 * "{x,y}" text that FacePoints writes; scale and the setters change it in place, while copy gives
 * an independent point.
 */
package facepoints;

import java.io.Serializable;

public class Point2 implements Serializable {
    public float x;
    public float y;

    public Point2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point2(double x, double y) {
        this.x = (float) x;
        this.y = (float) y;
    }

    // Parses a point written as "{x,y}"; falls back to (0, 0) on malformed input.
    public Point2(String str) {
        this.x = 0;
        this.y = 0;

        try {
            // "{3.5,7}" gives (3.5, 7.0); text without a comma fails on the second element and
            // ends at (0, 0).
            String[] strVals = str.split(",");
            strVals[0] = strVals[0].replace("{", "");
            this.x = Float.valueOf(strVals[0]);
            strVals[1] = strVals[1].replace("}", "");
            this.y = Float.valueOf(strVals[1]);
        } catch (Exception e) {
            this.x = 0;
            this.y = 0;
        }

    }

    public final int roundX() {
        // Adding 0.5 then truncating rounds halves up for non-negative x; for negative x it
        // truncates toward zero, so -2.6 gives -2.
        return (int) (this.x + 0.5F);
    }

    public final void setLocation(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final void setLocationInt(int x, int y) {
        this.x = (float) x;
        this.y = (float) y;
    }

    public final int roundY() {
        return (int) (this.y + 0.5F);
    }

    public final Point2 copy() {
        return new Point2(this.x, this.y);
    }

    public final void scale(float scaleX, float scaleY) {
        // Multiplies in place without rounding, so pixel coordinates can become fractional.
        this.x *= scaleX;
        this.y *= scaleY;
    }
}
