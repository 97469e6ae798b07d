/*
 * Holds eleven face landmark points in the pixel space of a picture of width by height, where a
 * smaller y is higher in the picture. The points come either from proportional defaults or from a
 * JSON object whose values are "{x,y}" strings with y measured from the bottom. toJson writes them
 * back in that same form. fixBySizePicture rescales every point to a new picture size, and
 * fixMaskByRules pushes points into a consistent layout inside the picture border. Both change the
 * points in place, so copy gives an independent deep copy to work on.
 */
package facepoints;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacePoints implements Serializable {
    public int width;
    /**
     * height is the reference for the y flip in writePoint and readPoint and for the lower bound
     * in clampPoint.
     */
    private int height;
    public Point2 leftEye;
    public Point2 rightEye;
    public Point2 leftMouth;
    public Point2 centreMouth;
    public Point2 rightMouth;
    public Point2 leftHead;
    public Point2 rightHead;
    public Point2 topHead;
    public Point2 chin;
    public Point2 leftEar;
    public Point2 rightEar;
    /**
     * Only stored, copied and passed through JSON as a plain number; no geometry here reads it.
     */
    public float pitch = 6;
    /**
     * Decides whether toJson writes the ear points; only the JSON constructor sets it true, and
     * only when both ear keys are present.
     */
    public boolean hasEarPoints = false;

    public FacePoints(int width, int height, float scale) {
        createDefaultPoints(width, height, scale);
    }

    private FacePoints() {

    }

    /**
     * With width 300, height 400 and scale 1: eyes at (100, 160) and (200, 160), mouth at (130,
     * 300), (150, 285.71) and (170, 300), head sides at (80, 200) and (220, 200), chin (150, 370),
     * topHead (150, 60), ears (80, 30) and (220, 30).
     */
    private void createDefaultPoints(int width, int height, float scale) {
        Log.i("MyTag", "createDefaultPoints - ( " + width + " , " + height + " , " + scale + " )");
        this.width = width;
        this.height = height;
        leftEye = new Point2(width / 3, (int) (height / 2.5));
        rightEye = new Point2((width * 2) / 3, (int) (height / 2.5));
        leftMouth = new Point2((width / 2) - (int) (20 * scale), (int) ((height / 1.4) + (15 * scale)));
        // centreMouth keeps a fractional y because it goes through the double constructor, while
        // most other points are truncated to whole pixels; width / 2 is still integer division
        // before the cast.
        centreMouth = new Point2((double) (width / 2), height / 1.4);
        rightMouth = new Point2((width / 2) + (int) (20 * scale), (int) ((height / 1.4) + (15 * scale)));
        leftHead = new Point2((int) (height * 0.2), (int) (height * 0.5));
        rightHead = new Point2(width - (int) (height * 0.2), (int) (height * 0.5));
        chin = new Point2(width / 2, height - (int) (width * 0.1));
        topHead = new Point2(width / 2, (int) (width * 0.2));
        // Ear y comes from width, not height: width 300 gives (int) 60 / 2 = 30.
        leftEar = new Point2(leftHead.x, ((int) (width * 0.2)) / 2);
        rightEar = new Point2(rightHead.x, ((int) (width * 0.2)) / 2);
        // Sets the default pitch whenever defaults are built, including the fallback path of the
        // JSON constructor.
        pitch = 6;
        Log.i("MyTag", "After createDefaultPoints" +
                " : leftEyePoint - ( " + leftEye.x + " , " + leftEye.y + " )" +
                "  rightEyePoint - ( " + rightEye.x + " , " + rightEye.y + " )"
        );
    }

    /**
     * The private constructor leaves every point null, so each one is assigned here; copying each
     * Point2 keeps later scaling or rule fixes on the copy from moving this instance's points.
     */
    public final FacePoints copy() {
        FacePoints facePoints = new FacePoints();
        facePoints.width = this.width;
        facePoints.height = this.height;
        facePoints.hasEarPoints = this.hasEarPoints;
        facePoints.leftEye = this.leftEye.copy();
        facePoints.rightEye = this.rightEye.copy();
        facePoints.leftMouth = this.leftMouth.copy();
        facePoints.centreMouth = this.centreMouth.copy();
        facePoints.rightMouth = this.rightMouth.copy();
        facePoints.leftHead = this.leftHead.copy();
        facePoints.rightHead = this.rightHead.copy();
        facePoints.chin = this.chin.copy();
        facePoints.topHead = this.topHead.copy();
        facePoints.leftEar = this.leftEar.copy();
        facePoints.rightEar = this.rightEar.copy();
        facePoints.pitch = this.pitch;
        return facePoints;
    }


    /**
     * Nothing happens when the size is unchanged. x follows the width and y the height, so 300x400
     * to 600x800 doubles every coordinate. A zero size gives an infinite or NaN factor, not an
     * exception.
     */
    public final void fixBySizePicture(int newWidth, int newHeight) {
        Log.i("MyTag", "fixBySizePicture - ( " + newWidth + " , " + newHeight + " )");
        Log.i("MyTag", "Before fixBySizePicture" +
                " : leftEyePoint - ( " + leftEye.x + " , " + leftEye.y + " )" +
                "  rightEyePoint - ( " + rightEye.x + " , " + rightEye.y + " )"
        );
        if ((width != newWidth) || (height != newHeight)) {
            // Float division matters: 450 / 300 gives 1.5 here, where integer division would give
            // 1.
            float scaleX = newWidth / (float) width;
            float scaleY = newHeight / (float) height;
            leftEye.scale(scaleX, scaleY);
            rightEye.scale(scaleX, scaleY);
            leftMouth.scale(scaleX, scaleY);
            centreMouth.scale(scaleX, scaleY);
            rightMouth.scale(scaleX, scaleY);
            leftHead.scale(scaleX, scaleY);
            rightHead.scale(scaleX, scaleY);
            topHead.scale(scaleX, scaleY);
            chin.scale(scaleX, scaleY);
            leftEar.scale(scaleX, scaleY);
            rightEar.scale(scaleX, scaleY);
            // The size is stored only after scaling, so the factors come from the old size and a
            // repeat call with the same size does nothing.
            width = newWidth;
            height = newHeight;
        }
        Log.i("MyTag", "After fixBySizePicture" +
                " : leftEyePoint - ( " + leftEye.x + " , " + leftEye.y + " )" +
                "  rightEyePoint - ( " + rightEye.x + " , " + rightEye.y + " )"
        );
    }

    public final void fixMaskByRules(int frameMargin) {
        Log.i("MyTag", "fixMaskByRules - ( " + frameMargin + " )");
        Log.i("MyTag", "Before fixMaskByRules" +
                " : leftEyePoint - ( " + leftEye.x + " , " + leftEye.y + " )" +
                "  rightEyePoint - ( " + rightEye.x + " , " + rightEye.y + " )"
        );
        Point2 tmp;
        // The swaps run first because every later rule assumes the left eye and left mouth have
        // the smaller x.
        if (leftEye.x > rightEye.x) {
            tmp = leftEye;
            leftEye = rightEye;
            rightEye = tmp;
        }

        if (leftMouth.x > rightMouth.x) {
            tmp = leftMouth;
            leftMouth = rightMouth;
            rightMouth = tmp;
        }

        // Eyes must sit at least frameMargin above the highest mouth point: with margin 10 and
        // mouth y values 300, 286 and 300, an eye at y 290 moves up to 276.
        if (leftEye.y > Math.min(Math.min(leftMouth.y, centreMouth.y), rightMouth.y) - frameMargin) {
            leftEye.y = Math.min(Math.min(leftMouth.y, centreMouth.y), rightMouth.y) - frameMargin;
        }
        if (rightEye.y > Math.min(Math.min(leftMouth.y, centreMouth.y), rightMouth.y) - frameMargin) {
            rightEye.y = Math.min(Math.min(leftMouth.y, centreMouth.y), rightMouth.y) - frameMargin;
        }

        // Uses the swapped points, so leftHead ends at least frameMargin left of both the left eye
        // and the left mouth corner.
        if (leftHead.x > Math.min(leftEye.x, leftMouth.x) - frameMargin) {
            leftHead.x = Math.min(leftEye.x, leftMouth.x) - frameMargin;
        }

        if (rightHead.x < Math.max(rightEye.x, rightMouth.x) + frameMargin) {
            rightHead.x = Math.max(rightEye.x, rightMouth.x) + frameMargin;
        }

        // Compared against eye y values already pulled up, so topHead also ends above the mouth.
        if (topHead.y > Math.min(leftEye.y, rightEye.y) - frameMargin) {
            topHead.y = Math.min(leftEye.y, rightEye.y) - frameMargin;
        }

        if (chin.y < Math.max(Math.max(leftMouth.y, centreMouth.y), rightMouth.y) + frameMargin) {
            chin.y = Math.max(Math.max(leftMouth.y, centreMouth.y), rightMouth.y) + frameMargin;
        }

        // These four rules keep the head side points between topHead and chin; if those two are
        // closer than twice frameMargin, the chin rules run last and win.
        if (leftHead.y < topHead.y + frameMargin) {
            leftHead.y = topHead.y + frameMargin;
        }
        if (rightHead.y < topHead.y + frameMargin) {
            rightHead.y = topHead.y + frameMargin;
        }
        if (leftHead.y > chin.y - frameMargin) {
            leftHead.y = chin.y - frameMargin;
        }
        if (rightHead.y > chin.y - frameMargin) {
            rightHead.y = chin.y - frameMargin;
        }
        // Ear rules depend on topHead, so they must stay after its adjustment; each ear ends above
        // the top and to its own side of it.
        if (leftEar.x > topHead.x - frameMargin) {
            leftEar.x = topHead.x - frameMargin;
        }
        if (leftEar.y > topHead.y - frameMargin) {
            leftEar.y = topHead.y - frameMargin;
        }
        if (rightEar.x < topHead.x + frameMargin) {
            rightEar.x = topHead.x + frameMargin;
        }
        if (rightEar.y > topHead.y - frameMargin) {
            rightEar.y = topHead.y - frameMargin;
        }

        // Clamping runs last and can undo margins set above, e.g. a topHead pushed to y -5 ends at
        // 10; the three mouth points are never clamped.
        clampPoint(leftEye);
        clampPoint(rightEye);
        clampPoint(leftHead);
        clampPoint(rightHead);
        clampPoint(topHead);
        clampPoint(chin);
        clampPoint(leftEar);
        clampPoint(rightEar);

        Log.i("MyTag", "After fixBySizePicture" +
                " : leftEyePoint - ( " + leftEye.x + " , " + leftEye.y + " )" +
                "  rightEyePoint - ( " + rightEye.x + " , " + rightEye.y + " )"
        );
    }

    // Keeps the point at least 10 px inside the picture bounds.
    private void clampPoint(Point2 point) {
        if (point.x <= 10) {
            point.x = 10;
        }

        // In a picture under 20 px wide this check runs after the first and wins, leaving x at
        // width - 10, which is below 10.
        if (point.x >= width - 10) {
            point.x = width - 10;
        }

        if (point.y <= 10) {
            point.y = 10;
        }

        if (point.y >= height - 10) {
            point.y = height - 10;
        }
    }

    /**
     * A JSONException from any put is printed and that key is left out, so the result can lack
     * keys instead of failing.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        this.writePoint(json, "leftEyePoint", this.leftEye);
        this.writePoint(json, "rightEyePoint", this.rightEye);
        this.writePoint(json, "leftMouthPoint", this.leftMouth);
        this.writePoint(json, "centreMouthPoint", this.centreMouth);
        this.writePoint(json, "rightMouthPoint", this.rightMouth);
        this.writePoint(json, "leftHeadPoint", this.leftHead);
        this.writePoint(json, "rightHeadPoint", this.rightHead);
        this.writePoint(json, "chinPoint", this.chin);
        this.writePoint(json, "topHeadPoint", this.topHead);

        try {
            json.put("pitch", this.pitch);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without this flag the ear points stay out of the JSON, and reading it back rebuilds them
        // from the head points.
        if (this.hasEarPoints) {
            this.writePoint(json, "leftEarPoint", this.leftEar);
            this.writePoint(json, "rightEarPoint", this.rightEar);
        }

        return json;
    }

    // Stored points use a flipped y axis (origin at the bottom).
    private void writePoint(JSONObject json, String key, Point2 point) {
        // Works on a copy so the flip leaves the stored point alone: with height 400, the point
        // (100, 160) is written as the string "{100.0,240.0}", not as a nested object.
        Point2 tempPoint = new Point2(point.x, point.y);
        tempPoint.y = this.height - tempPoint.y;
        try {
            json.put(key, "{" + Float.toString(tempPoint.x) + "," + Float.toString(tempPoint.y) + "}");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * width and height must match the picture the points were saved for, since readPoint flips y
     * with this height and nothing is rescaled here.
     */
    public FacePoints(int width, int height, float scale, JSONObject json) {
        this.width = width;
        this.height = height;

        // A JSONException, such as a missing point key or a non-numeric pitch, drops what was read
        // and rebuilds every point from defaults. A point string that is present but malformed
        // does not: Point2 yields (0, 0), which readPoint flips to (0, height).
        try {
            this.leftEye = this.readPoint(json, "leftEyePoint");
            this.rightEye = this.readPoint(json, "rightEyePoint");
            this.leftMouth = this.readPoint(json, "leftMouthPoint");
            this.centreMouth = this.readPoint(json, "centreMouthPoint");
            this.rightMouth = this.readPoint(json, "rightMouthPoint");
            this.leftHead = this.readPoint(json, "leftHeadPoint");
            this.rightHead = this.readPoint(json, "rightHeadPoint");
            this.chin = this.readPoint(json, "chinPoint");
            this.topHead = this.readPoint(json, "topHeadPoint");
            if (json.has("leftEarPoint") && json.has("rightEarPoint")) {
                this.leftEar = this.readPoint(json, "leftEarPoint");
                this.rightEar = this.readPoint(json, "rightEarPoint");
                this.hasEarPoints = true;
            } else {
                // Same ear formula as createDefaultPoints, but placed under the head points just
                // read from JSON.
                int radius = (int) ((double) this.width * 0.2D);
                this.leftEar = new Point2(this.leftHead.x, radius / 2);
                this.rightEar = new Point2(this.rightHead.x, radius / 2);
                this.hasEarPoints = false;
            }

            if (json.has("pitch")) {
                this.pitch = (float) json.getDouble("pitch");
            }
        } catch (JSONException e) {
            this.createDefaultPoints(width, height, scale);
        }

    }

    private Point2 readPoint(JSONObject json, String key) throws JSONException {
        Point2 point = new Point2(json.getString(key));
        // Undoes the flip in writePoint, so a round trip with the same height returns the original
        // coordinates.
        point.y = (float) this.height - point.y;
        return point;
    }
}
