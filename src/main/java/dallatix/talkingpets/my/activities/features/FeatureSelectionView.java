/*
 * Shows a cropped pet photo with draggable face landmarks so the user can reposition them.
 * loadFeatures resets state and starts a ViewLoadTask, and the static helpers at the end do the
 * setup: they fetch the image and scale it to the square crop size, fit the model to it, and
 * prepare the paints and the magnifier bitmap. Each onDraw renders the photo, eye circles, mouth
 * curve, head outline, handles and labels into an offscreen bitmap, then copies it to the screen.
 * A touch picks the nearest handle and moves the model's own point. While a handle is held, a
 * magnified round patch of the offscreen frame is passed to the FeatureBitmapCallback.
 */
package dallatix.talkingpets.my.activities.features;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

import facepoints.FacePoints;
import facepoints.Point2;
import dialogs.DialogHelper;
import dallatix.talkingpets.my.R;
import dallatix.talkingpets.my.activities.crop.ImageCropActivity;

public class FeatureSelectionView extends AppCompatImageView {

    /**
     * Photo at exactly the crop size; it is painted first on every frame.
     */
    private Bitmap sourceBitmap;
    private Paint handleFillPaint = null;
    private Paint handleStrokePaint = null;
    /**
     * Landmarks being edited. It is package-visible so the continue listener can test it for null,
     * and it stays null until loadFeatures.
     */
    FacePoints model;
    private Uri imageUri;
    private int handleRadius;
    private int guideRadius;
    /**
     * Holds references to the model's own Point2 objects, so moving a handle moves the model
     * point. It has 9 entries, or 11 when ear points are on.
     */
    private Point2[] handles;
    private Paint contourPaint = null;
    /**
     * Scratch points reused by every onDraw, so drawing creates no new Point2 objects.
     */
    private Point2 ctrlEyeLeft = new Point2(0,0);
    private Point2 lipOffsetLeft = new Point2(0,0);
    private Point2 ctrlLipLeft = new Point2(0,0);
    private Point2 ctrlLipRight = new Point2(0,0);
    private Path contourPath = null;
    private Point2 jawOffsetLeft = new Point2(0,0);
    private Point2 jawOffsetRight = new Point2(0,0);
    private Point2 ctrlJawLeftA = new Point2(0,0);
    private Point2 ctrlJawLeftB = new Point2(0,0);
    private Point2 ctrlJawRightA = new Point2(0,0);
    private Point2 ctrlJawRightB = new Point2(0,0);
    private Point2 ctrlChinLeftA = new Point2(0,0);
    private Point2 ctrlChinLeftB = new Point2(0,0);
    private Point2 ctrlChinRightA = new Point2(0,0);
    private Point2 ctrlChinRightB = new Point2(0,0);
    private Point2 ctrlMouthA = new Point2(0,0);
    private Point2 ctrlMouthB = new Point2(0,0);
    private Paint clipPaint = new Paint();
    private Paint labelPaint = null;
    private String eyeLabel;
    private String mouthLabel;
    private String chinLabel;
    private String topLabel;
    private int eyeLabelWidth;
    private int mouthLabelWidth;
    private int chinLabelWidth;
    private int topLabelWidth;
    private int labelHeight;
    private int imageWidth;
    private int imageHeight;
    private Rect sourceRect = new Rect();
    private Rect destRect = new Rect();
    /**
     * Set by dragHandle and cleared by loadFeatures; isModified reports either flag.
     */
    private boolean eyesMoved = false;
    private boolean mouthMoved = false;
    private float density;
    /**
     * Handle under the finger between ACTION_DOWN and ACTION_UP. While it is null the magnifier is
     * not drawn.
     */
    private Point2 selectedHandle = null;
    public ProgressBar progressBar;
    private Point2 tangentA = new Point2(0, 0);
    private Point2 tangentB = new Point2(0, 0);
    /**
     * Offscreen frame where onDraw paints everything first, so the magnifier samples the annotated
     * image and not just the photo.
     */
    private Canvas workCanvas;
    private Bitmap workBitmap;
    private Bitmap loupeBitmap;
    private Canvas loupeCanvas;
    /**
     * lensRadius is half the size of the sampled square, and loupeRadius is 1.5 times larger,
     * which gives the zoom.
     */
    private int lensRadius;
    private int loupeRadius;
    private FeatureBitmapCallback touchListener;

    public FeatureSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeatureSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("WrongConstant")
	@Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Forces a square of the crop size on both axes whatever the parent asks. As a result view
        // pixels match bitmap pixels, and touch coordinates can be used as image coordinates.
        int imageSize = ImageCropActivity.getCropSize(this.getContext());
        super.onMeasure(MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.getMode(MeasureSpec.EXACTLY)), MeasureSpec
                .makeMeasureSpec(imageSize, MeasureSpec.getMode(MeasureSpec.EXACTLY)));
    }

    private void setupModel() {
        // Fits the points to the image size, then applies the model's mask rules with a 10 dp
        // margin (20 px at density 2). It uses the size from loadSourceImage and the density from
        // loadFeatures. updateHandles comes last so the array is built from the fitted fields.
        model.fixBySizePicture(imageWidth, imageHeight);
        model.fixMaskByRules((int) (10f * density));
        updateHandles();
    }

    // Bij modified een commit doen.
    // Dit wordt gebruikt om de scherm info up to date te brengen
    // Dus merk je iets op op dit scherm dat je modified Commit.
    public final FacePoints commitModel() {
        // Returns null before any model is loaded. Otherwise it reapplies the same 10 dp mask
        // rules to the edited points, schedules a redraw and returns the model instance itself.
        if (null == model) return null;
        model.fixMaskByRules((int) (10f * density));
        invalidate();
        return model;
    }

    public final void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public final void setTouchListener(FeatureBitmapCallback callback) {
        touchListener = callback;
    }

    public final boolean isModified() {
        // True once an eye or mouth handle has been dragged since the last loadFeatures; head,
        // chin and ear handles do not count.
        return (mouthMoved || eyesMoved);
    }

    public final void loadFeatures(FacePoints model, Uri cropUri, Runnable onLoad) {
        // The flags are reset for each new model. Density is read before the task starts because
        // initDrawing and setupModel scale their sizes by it.
        this.model = model;
        this.imageUri = cropUri;
        this.eyesMoved = false;
        this.mouthMoved = false;
        eyeLabel = this.getContext().getString(R.string.eye);
        chinLabel = this.getContext().getString(R.string.chin);
        mouthLabel = this.getContext().getString(R.string.mouth);
        topLabel = this.getContext().getString(R.string.top_of_head);
        density = this.getResources().getDisplayMetrics().density;
        ViewLoadTask task = new ViewLoadTask(this, onLoad);
        // Until the image, offscreen canvas, paints and handles exist, onDraw draws no overlay and
        // onTouchEvent ignores touches.
        task.execute(null, null, null);

    }

    private void initDrawing() {
        // Sizes are dp scaled by density: at density 2 the handle radius is 6 px and the eye guide
        // circle is 30 px.
        handleRadius = (int) (3 * density);
        guideRadius = (int) (15 * density);
        handleFillPaint = new Paint();
        handleFillPaint.setColor(this.getResources().getColor(R.color.colorAccent));
        handleFillPaint.setAntiAlias(true);
        contourPath = new Path();
        handleStrokePaint = new Paint();
        handleStrokePaint.setColor(this.getResources().getColor(R.color.colorWhite));
        handleStrokePaint.setAntiAlias(true);
        handleStrokePaint.setStyle(Paint.Style.STROKE);
        handleStrokePaint.setStrokeWidth(density);
        contourPaint = new Paint();
        contourPaint.setColor(Color.WHITE);
        contourPaint.setAntiAlias(true);
        contourPaint.setStyle(Paint.Style.STROKE);
        contourPaint.setStrokeWidth(density);

        labelPaint = new Paint();
        labelPaint.setColor(Color.WHITE);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(density * 16);
        Rect textRect = new Rect();
        // Label widths are measured once so onDraw can centre each label by subtracting half its
        // width. The chin label's height serves as the height for every label.
        labelPaint.getTextBounds(chinLabel, 0, chinLabel.length(), textRect);
        chinLabelWidth = textRect.width();
        labelHeight = textRect.height();
        labelPaint.getTextBounds(eyeLabel, 0, eyeLabel.length(), textRect);
        eyeLabelWidth = textRect.width();
        labelPaint.getTextBounds(mouthLabel, 0, mouthLabel.length(), textRect);
        mouthLabelWidth = textRect.width();
        labelPaint.getTextBounds(topLabel, 0, topLabel.length(), textRect);
        topLabelWidth = textRect.width();

        // At density 2, lensRadius is 150 and loupeRadius is 225. A 300 px square around the
        // handle is therefore drawn into a 450 x 450 bitmap, a 1.5x zoom.
        lensRadius = (int) (density * 75);
        loupeRadius = (int) (1.5 * lensRadius);
        loupeBitmap = Bitmap.createBitmap(loupeRadius << 1, loupeRadius << 1, Bitmap.Config.ARGB_8888);
        loupeCanvas = new Canvas(loupeBitmap);
    }

    public final void setExtended(boolean extended) {
        // Does nothing before a model is loaded. Switching ear points rebuilds the handle list, so
        // ear handles appear or disappear both on screen and for touch picking.
        if (this.model != null) {
            this.model.hasEarPoints = extended;
            updateHandles();
            invalidate();
        }
    }

    private void updateHandles() {
        if (this.model.hasEarPoints) {
            handles = new Point2[]{model.leftEye, model.rightEye, model.leftMouth, model.centreMouth,
                    model.rightMouth, model.leftHead, model.rightHead, model.chin, model.topHead, model.leftEar,
                    model.rightEar};
        }
        else {
            handles = new Point2[]{model.leftEye, model.rightEye, model.leftMouth, model.centreMouth,
                    model.rightMouth, model.leftHead, model.rightHead, model.chin, model.topHead};
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips the overlay until the paints, offscreen canvas, model, photo and handles all
        // exist.
        if ((null == handleFillPaint) || (null == workCanvas) || (null == model) || (null == sourceBitmap) || (null == handles)) return;
        // Painting the photo over the whole offscreen bitmap wipes the previous frame's overlay.
        workCanvas.drawBitmap(sourceBitmap, 0, 0, contourPaint);
        workCanvas.drawCircle(model.leftEye.x, model.leftEye.y, guideRadius, contourPaint);
        workCanvas.drawCircle(model.rightEye.x, model.rightEye.y, guideRadius, contourPaint);

        // Teken de lippen
        contourPath.reset();
        // The mouth is two cubic segments: left corner to centre, then centre to right corner.
        // Control points sit a fifth of the corner-to-corner vector from a corner and a quarter of
        // it from the centre. Example: left (100,200), right (200,200), centre (150,220) gives
        // tangentA (100,0) and first controls (120,200) and (125,220). It also gives lipOffsetLeft
        // (-100,0) and second controls (175,220) and (180,200).
        tangentA.setLocation(model.rightMouth.x - model.leftMouth.x, model.rightMouth.y - model.leftMouth.y);
        tangentB.setLocationInt((int) (model.leftMouth.x + tangentA.x / 5.0), (int) (model.leftMouth.y + tangentA.y / 5.0));
        ctrlEyeLeft.setLocationInt((int) (model.centreMouth.x - tangentA.x / 4.0), (int) (model.centreMouth.y - tangentA.y / 4.0));
        lipOffsetLeft.setLocation(model.leftMouth.x-model.rightMouth.x, model.leftMouth.y-model.rightMouth.y);
        ctrlLipLeft.setLocationInt((int) (model.rightMouth.x + lipOffsetLeft.x / 5.0), (int) (model.rightMouth.y + lipOffsetLeft.y / 5.0));
        ctrlLipRight.setLocationInt((int) (model.centreMouth.x - lipOffsetLeft.x / 4.0), (int) (model.centreMouth.y - lipOffsetLeft.y / 4.0));
        contourPath.moveTo(model.leftMouth.x, model.leftMouth.y);
        contourPath.cubicTo(tangentB.x, tangentB.y, ctrlEyeLeft.x, ctrlEyeLeft.y, model.centreMouth.x, model.centreMouth.y);
        contourPath.cubicTo(ctrlLipRight.x, ctrlLipRight.y, ctrlLipLeft.x, ctrlLipLeft.y, model.rightMouth.x, model.rightMouth.y);

        workCanvas.drawPath(contourPath, contourPaint);
        // Teken de bovenkaak/benedenkaak langs de hoofdoppervlak
        // Control points lie 29 % of the head's width or height away from each outline point
        jawOffsetLeft.setLocation(model.chin.x - model.topHead.x, model.chin.y - model.topHead.y);
        jawOffsetRight.setLocation(model.rightHead.x - model.leftHead.x, model.rightHead.y - model.leftHead.y);

        ctrlJawLeftA.setLocationInt((int)(model.topHead.x+.29*jawOffsetRight.x),(int)(model.topHead.y+.29*jawOffsetRight.y));
        ctrlJawLeftB.setLocationInt((int)(model.rightHead.x-.29*jawOffsetLeft.x),(int)(model.rightHead.y-.29*jawOffsetLeft.y));
        ctrlJawRightA.setLocationInt((int)(model.rightHead.x+0.29*jawOffsetLeft.x),(int)(model.rightHead.y+0.29*jawOffsetLeft.y));
        ctrlJawRightB.setLocationInt((int)(model.chin.x+0.29*jawOffsetRight.x),(int)(model.chin.y+0.29*jawOffsetRight.y));

        ctrlChinLeftA.setLocationInt((int)(model.chin.x-0.29*jawOffsetRight.x),(int)(model.chin.y-0.29*jawOffsetRight.y));
        ctrlChinLeftB.setLocationInt((int)(model.leftHead.x+0.29*jawOffsetLeft.x),(int)(model.leftHead.y+0.29*jawOffsetLeft.y));
        ctrlChinRightA.setLocationInt((int)(model.leftHead.x-0.29*jawOffsetLeft.x),(int)(model.leftHead.y-0.29*jawOffsetLeft.y));
        ctrlChinRightB.setLocationInt((int)(model.topHead.x-0.29*jawOffsetRight.x),(int)(model.topHead.y-0.29*jawOffsetRight.y));


        // Right side over the chin to the left side
        contourPath.reset();
        contourPath.moveTo(model.rightHead.x, model.rightHead.y);
        contourPath.cubicTo(ctrlJawRightA.x, ctrlJawRightA.y,ctrlJawRightB.x,ctrlJawRightB.y,
                model.chin.x,model.chin.y);
        contourPath.cubicTo(ctrlChinLeftA.x,ctrlChinLeftA.y,ctrlChinLeftB.x,ctrlChinLeftB.y,
                model.leftHead.x, model.leftHead.y);

        workCanvas.drawPath(contourPath, contourPaint);
        contourPath.reset();
        contourPath.moveTo(model.rightHead.x, model.rightHead.y);
        contourPath.cubicTo(ctrlJawRightA.x, ctrlJawRightA.y,ctrlJawRightB.x,ctrlJawRightB.y,
                model.chin.x,model.chin.y);
        contourPath.cubicTo(ctrlChinLeftA.x,ctrlChinLeftA.y,ctrlChinLeftB.x,ctrlChinLeftB.y,
                model.leftHead.x, model.leftHead.y);

        workCanvas.drawPath(contourPath, contourPaint);
        // Ears
        if(this.model.hasEarPoints) {
            // Ctron is aan zelfde kant als oor
            ctrlMouthA.setLocationInt((int)((model.topHead.x*1.5+model.leftEar.x)/2.5),
                               (int)(model.topHead.y-0.1*(model.leftEar.y-model.topHead.y)));
            // With ear points, the upper outline is straight lines through these points in order:
            // left head, left ear, a point between top and left ear, top, the matching point on
            // the right, right ear, right head. Each in-between point takes 60 % of the top's x
            // and 40 % of the ear's, and moves vertically a tenth of the ear-to-top height away
            // from the ear. Top (300,100) and ear (100,50) give (220,105).
            ctrlMouthB.setLocationInt((int)((model.topHead.x*1.5+model.rightEar.x)/2.5),
                    (int)(model.topHead.y-0.1*(model.rightEar.y-model.topHead.y)));
            contourPath.reset();
            contourPath.moveTo(model.leftHead.x, model.leftHead.y);
            contourPath.lineTo(model.leftEar.x,model.leftEar.y );
            contourPath.lineTo(ctrlMouthA.x,ctrlMouthA.y);
            contourPath.lineTo(model.topHead.x,model.topHead.y);
            contourPath.lineTo(ctrlMouthB.x,ctrlMouthB.y);
            contourPath.lineTo(model.rightEar.x,model.rightEar.y);
            contourPath.lineTo(model.rightHead.x,model.rightHead.y);
            workCanvas.drawPath(contourPath, contourPaint);
        }
        else {
            // Without ear points, the top of the head is two cubic arcs, top to right head and
            // left head to top, using the controls computed above.
            contourPath.reset();
            contourPath.moveTo(model.topHead.x,model.topHead.y);
            contourPath.cubicTo(ctrlJawLeftA.x, ctrlJawLeftA.y,ctrlJawLeftB.x,ctrlJawLeftB.y,
                    model.rightHead.x,model.rightHead.y);
            contourPath.moveTo(model.leftHead.x, model.leftHead.y);
            contourPath.cubicTo(ctrlChinRightA.x,ctrlChinRightA.y,ctrlChinRightB.x,ctrlChinRightB.y,
                    model.topHead.x, model.topHead.y);
            workCanvas.drawPath(contourPath, contourPaint);
            contourPath.reset();
            contourPath.moveTo(model.topHead.x,model.topHead.y);
            contourPath.cubicTo(ctrlJawLeftA.x, ctrlJawLeftA.y,ctrlJawLeftB.x,ctrlJawLeftB.y,
                    model.rightHead.x,model.rightHead.y);
            contourPath.moveTo(model.leftHead.x, model.leftHead.y);
            contourPath.cubicTo(ctrlChinRightA.x,ctrlChinRightA.y,ctrlChinRightB.x,ctrlChinRightB.y,
                    model.topHead.x, model.topHead.y);
            workCanvas.drawPath(contourPath, contourPaint);
        }

        // Each handle is a filled accent dot with a white ring over it.
        for (Point2 p : handles) {
            workCanvas.drawCircle(p.x, p.y, handleRadius, handleFillPaint);
            workCanvas.drawCircle(p.x, p.y, handleRadius, handleStrokePaint);
        }
        // Labels are centred on their points and spaced 10 dp away: above the eyes (clear of the
        // guide circles), above the mouth centre and head top, and below the chin. Ear and
        // mouth-corner handles get no label.
        DialogHelper.drawLabel(workCanvas, labelPaint, eyeLabel, .1f,
                (model.leftEye.roundX() - eyeLabelWidth / 2), (int) (model.leftEye.y - guideRadius - 10f * density));
        DialogHelper.drawLabel(workCanvas, labelPaint, eyeLabel, .1f,
                (model.rightEye.roundX() - eyeLabelWidth / 2), (int) (model.rightEye.y - guideRadius - 10f * density));
        DialogHelper.drawLabel(workCanvas,labelPaint, mouthLabel, .1f,  (model.centreMouth.roundX() - mouthLabelWidth / 2),
                    (int) (model.centreMouth.y - handleRadius - 10f * density));
        DialogHelper.drawLabel(workCanvas, labelPaint, chinLabel, .1f,
                (model.chin.roundX() - chinLabelWidth / 2), (int) (model.chin.y + handleRadius + labelHeight + 10f * density));
        DialogHelper.drawLabel(workCanvas, labelPaint, topLabel, .1f,  (model.topHead.roundX() - topLabelWidth / 2),
                    (int) (model.topHead.y - handleRadius - 10f * density));
        // The finished frame reaches the screen before the magnifier step, so the screen updates
        // even when no handle is held.
        canvas.drawBitmap(workBitmap, 0, 0, contourPaint);
        if ((selectedHandle == null) || (null == touchListener))
            return;
        // The magnifier samples a square of 2 x lensRadius centred on the held handle from the
        // offscreen frame.
        sourceRect.set(selectedHandle.roundX() - lensRadius, selectedHandle.roundY() - lensRadius,
                selectedHandle.roundX() + lensRadius, selectedHandle.roundY() + lensRadius);
        clipPaint.setAntiAlias(true);
        loupeCanvas.drawARGB(0, 0, 0, 0);
        clipPaint.setStyle(Paint.Style.FILL);
        // An opaque disc is drawn first. With SRC_IN, the bitmap draw that follows keeps only
        // pixels inside that disc, which makes the lens round. The xfermode is removed before the
        // white rim is stroked, and the rim sits half a stroke inside the edge so it stays within
        // the bitmap.
        loupeCanvas.drawCircle(loupeRadius, loupeRadius, loupeRadius, clipPaint);
        destRect.set(0, 0, loupeRadius << 1, loupeRadius << 1);
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        loupeCanvas.drawBitmap(workBitmap, sourceRect, destRect, clipPaint);
        clipPaint.setXfermode(null);
        clipPaint.setColor(Color.WHITE);
        clipPaint.setStyle(Paint.Style.STROKE);
        int strokeWidth = (int) (2 * density);
        clipPaint.setStrokeWidth(strokeWidth);
        loupeCanvas.drawCircle(loupeRadius, loupeRadius, loupeRadius - strokeWidth / 2, clipPaint);
        // The callback gets the single loupe bitmap made in initDrawing, redrawn in place,
        // together with the handle's rounded position.
        touchListener.onBitmapUpdated(loupeBitmap, selectedHandle.roundX(), selectedHandle.roundY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches are not consumed before the handles exist.
        if (handles == null) {
            return false;
        }
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        if (action == MotionEvent.ACTION_DOWN) {
            // On touch down the nearest handle is found by straight-line distance truncated to
            // int. It is taken only if closer than 40 dp (80 px at density 2). Otherwise
            // selectedHandle keeps its value, which ACTION_UP sets to null.
            int touchRadius = (int) (40 * density);
            Point2 closestHandle = null;
            int minDist = Integer.MAX_VALUE;
            for (Point2 p : handles) {
                int sqDist = (int) Math.sqrt(Math.pow(p.x - x, 2) + Math.pow(p.y - y, 2));
                if (sqDist < minDist) {
                    minDist = sqDist;
                    closestHandle = p;
                }
            }
            if (minDist < touchRadius) {
                selectedHandle = closestHandle;
            }
            // Called at once so the picked handle jumps to the finger; it does nothing when no
            // handle is held. The callback then gets the raw touch coordinates.
            dragHandle(x, y);
            if (null != touchListener) {
                touchListener.onBitmapLoaded(loupeBitmap, x, y);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            dragHandle(x, y);
        } else if (action == MotionEvent.ACTION_UP) {
            // Releasing clears the handle, so the redraw that follows skips the magnifier.
            selectedHandle = null;
            invalidate();
            if (null != touchListener) {
                touchListener.playIntro();
            }
        }
        // Returning true for every action keeps the move and up events coming to this view.
        return true;
    }

    private void dragHandle(int x, int y) {
        // Keeps the point at least 10 px inside the image on every side; for a 600 px image x and
        // y stay within 10..590.
        if (x <= 10) x = 10;
        if (x >= imageWidth - 10) x = imageWidth - 10;
        if (y <= 10) y = 10;
        if (y >= imageHeight - 10) y = imageHeight - 10;
        if (selectedHandle != null) {
            // Dragging the centre moves both corners by the same offset, measured from the
            // centre's old position, so this must run before the centre itself moves. Example:
            // centre (150,220) dragged to (160,230) shifts each corner by (10,10).
            if (selectedHandle == model.centreMouth) {
                int dx = x - selectedHandle.roundX();
                int dy = y - selectedHandle.roundY();
                model.leftMouth.setLocation(model.leftMouth.x + dx, model.leftMouth.y + dy);
                model.rightMouth.setLocation(model.rightMouth.x + dx, model.rightMouth.y + dy);
            }
            // Handles are identified by reference against the model's fields.
            if ((selectedHandle == model.leftMouth) || (selectedHandle == model.centreMouth) || (selectedHandle == model.rightMouth)) {
                mouthMoved = true;
            }
            else if ((selectedHandle == model.leftEye) || (selectedHandle == model.rightEye)) {
                eyesMoved = true;
            }
            selectedHandle.setLocationInt(x, y);
            invalidate();
        }
    }

    /**
     * Glide's get() blocks until the image is decoded at the requested crop size.
     */
    static void loadSourceImage(FeatureSelectionView self) {
        int imageSize = ImageCropActivity.getCropSize(self.getContext());
        try {
            Bitmap bitmap = Glide.with(self.getContext()).asBitmap()
                    .load(self.imageUri)
                    .submit(imageSize, imageSize).get();
            self.sourceBitmap = bitmap;

            if (self.sourceBitmap == null) {
                throw new RuntimeException("Bitmap decode failed.");
            }
            self.imageWidth = self.sourceBitmap.getWidth();
            self.imageHeight = self.sourceBitmap.getHeight();
            // If the decoded size differs from the crop size, it is rescaled to exactly that. The
            // width and height are then read again so they describe the scaled copy.
            if ((self.imageWidth != imageSize) || (self.imageHeight != imageSize)) {
                Bitmap bitmap2 = Bitmap.createScaledBitmap(self.sourceBitmap, imageSize, imageSize, false);
                self.sourceBitmap = bitmap2;
            }
            self.imageWidth = self.sourceBitmap.getWidth();
            self.imageHeight = self.sourceBitmap.getHeight();
            // The offscreen frame matches the photo size. RGB_565 keeps no alpha, and every frame
            // first covers it fully with the photo.
            self.workBitmap = Bitmap.createBitmap(self.imageWidth, self.imageHeight, Bitmap.Config.RGB_565);
            self.workCanvas = new Canvas(self.workBitmap);
        } catch (Throwable e) {
            e.printStackTrace();
            self.post(new ImageErrorRunnable(self, e));
        }
    }
    /**
     * setupModel needs the image size set by loadSourceImage, and onDraw needs the paints and
     * loupe from initDrawing.
     */
    static void setupModel(FeatureSelectionView self) {
        self.setupModel();
    }

    static void initDrawing(FeatureSelectionView self) {
        self.initDrawing();
    }

}
