package in.EvriVio.FreightIndia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Round Image ImageView control for working with circular image icon
 *
 */
public class RoundedImageView extends ImageView
{
    private Bitmap bitmap;
    private BitmapShader shader;
    private Paint bitmapPaint;
    private Paint borderPaint;

    private int contentWidth;
    private int contentHeight;

    /**
     * Border thickness in pixels per side; onMeasure subtracts twice this to get the content size.
     */
    private int borderWidth = 4;

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public RoundedImageView(Context context) {
        super(context);

        initPaints();
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     * <p/>
     * The method onFinishInflate() will be called after all children have been
     * added.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public RoundedImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initPaints();
    }

    /**
     * Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating. For example, a Button class's constructor would call
     * this version of the super class constructor and supply
     * <code>R.attr.buttonStyle</code> for <var>defStyle</var>; this allows the
     * theme's button style to modify all of the base view attributes (in
     * particular its background) as well as the Button class's attributes.
     *
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a
     *                 reference to a style resource that supplies default values for
     *                 the view. Can be 0 to not look for defaults.
     */
    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaints();
    }

    /**
     * A BitmapDrawable supplies its bitmap; any other drawable is drawn into a new bitmap. With no
     * drawable, the previously read bitmap is kept.
     */
    private void updateBitmap()
    {
        Drawable drawable = getDrawable();

        if (drawable instanceof BitmapDrawable)
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        else if (drawable != null)
            bitmap = drawToBitmap(drawable);
    }

    private Bitmap drawToBitmap(Drawable drawable)
    {
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        if (w <= 0 || h <= 0)
            return null;
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(result));
        drawable.setBounds(oldBounds);
        return result;
    }

    /**
     * Uses the exact size when EXACTLY, otherwise the drawable's intrinsic height plus both
     * borders, limited to the given size when AT_MOST, then adds 2 pixels. Example: EXACTLY 100
     * gives 102.
     */
    private int measureHeight(int measureSpec, int measureWidth)
    {
        int result;
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);

        // We only give the drawable's dimensions if we want to fit the entire bitmap.
        if (mode == View.MeasureSpec.EXACTLY) {
            result = size;
        } else {
            Drawable drawable = getDrawable();
            int intrinsic = drawable != null ? Math.max(drawable.getIntrinsicHeight(), 0) : 0;
            result = intrinsic + borderWidth * 2;
            if (mode == View.MeasureSpec.AT_MOST)
                result = Math.min(result, size);
        }

        result += 2;

        return result;
    }

    /**
     * Uses the exact size when EXACTLY, otherwise the drawable's intrinsic width plus both borders,
     * limited to the given size when AT_MOST.
     */
    private int measureWidth(int measureSpec)
    {
        int result;
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);

        // We only give the drawable's dimensions if we want to fit the entire bitmap.
        // Otherwise, we'll use the provided width and create a perfect circle out of it.
        if (mode == View.MeasureSpec.EXACTLY) {
            result = size;
        } else {
            Drawable drawable = getDrawable();
            int intrinsic = drawable != null ? Math.max(drawable.getIntrinsicWidth(), 0) : 0;
            result = intrinsic + borderWidth * 2;
            if (mode == View.MeasureSpec.AT_MOST)
                result = Math.min(result, size);
        }

        return result;
    }

    private void initPaints()
    {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        borderPaint = new Paint();

        // borderPaint must exist before this call, or the null check skips the colour.
        setBorderColor(0xFFFFFFFF);

        borderPaint.setAntiAlias(true);

        // Shadow layers on shapes are drawn only with software rendering, so the view uses a
        // software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, borderPaint);
        borderPaint.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // The bitmap is re-read and rescaled to the full canvas on every draw, stretching it
        // without keeping its aspect ratio.
        updateBitmap();

        if (bitmap == null)
            return;

        // We set our bitmap, scaled to the canvas, as a Shader.
        shader = new BitmapShader(Bitmap.createScaledBitmap(bitmap, canvas.getWidth(), canvas.getHeight(), false),
            Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // Example: width 100 and borderWidth 4 give contentWidth 92 and radius 46. Both circles
        // are centred at (50, 50), with a border circle of radius 46 and an image circle of radius
        // 42.
        bitmapPaint.setShader(shader);
        // Now we just draw a circle that's the whole width.
        int radius = contentWidth / 2;

        // With a border, you basically have one circle behind another.
        canvas.drawCircle(radius + borderWidth, radius + borderWidth, radius + borderWidth - 4.0f, borderPaint);
        canvas.drawCircle(radius + borderWidth, radius + borderWidth, radius - 4.0f, bitmapPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec, widthMeasureSpec);

        // The border is a circle around the original circle.
        // So we have to account for that when we're drawing, especially on larger sizes.
        contentWidth = measuredWidth - borderWidth * 2;
        // Example: EXACTLY 100 x 100 measures as 100 x 102, giving content 92 x 94.
        contentHeight = measuredHeight - borderWidth * 2;

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Changes the color of this border.
     *
     * @param color
     */
    public void setBorderColor(int color)
    {
        if (borderPaint != null)
            borderPaint.setColor(color);

        invalidate();
    }

    /**
     * Changes the border width.
     *
     * @param width
     */
    public void setBorderWidth(int width)
    {
        // Content size is recomputed only in onMeasure, and this call only invalidates without
        // requesting a layout.
        this.borderWidth = width;

        invalidate();
    }
}
