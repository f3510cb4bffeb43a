/*
 * Lets the user draw or erase freehand strokes on a transparent surface placed above the window,
 * then crop the painted area out as a bitmap. Touch events build one shared Path of curves between
 * finger positions. Each accepted move draws that path into an offscreen ARGB_4444 cache bitmap,
 * then copies the cache and the live path to the surface. In paint mode the view grows a bounding
 * box of touched points, which getMyBitmap uses to cut out the result and release the cache. The
 * mode, width and color setters rebuild the Paint and clear the path.
 */
package com.ixtelin.online.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixtelin.online.util.LogUtil;

public class DoodleSurfaceView extends SurfaceView {
    
    /**
     * Holds every stroke since the last reset, not just the current one, so each redraw replays
     * all of them onto the cache.
     */
    private final Path path;
    private final Paint paint;
    
    private SurfaceHolder surfaceHolder;
    
    /**
     * Serves two purposes: the minimum move, in pixels on either axis, before a point is added,
     * and the extra margin taken to the left and top when cropping.
     */
    private static final int TOUCH_SLOP = 3;
    /**
     * The margin kept from the cache's right and bottom edges, which is also added to the crop
     * size.
     */
    private static final int PADDING = 5;
    
    Bitmap cacheBitmap;
    Canvas cacheCanvas;
    private Paint cachePaint;
    
    private float lastX, lastY;
    private float midX, midY;
    private Canvas lockedCanvas;
    private final Rect dirtyRect = new Rect();
    
    /**
     * The bounding box of touched points in paint mode; the first paint point seeds it, and it
     * only grows because isFirstPoint is never set back.
     */
    private float minX, minY;
    private float maxX, maxY;
    private boolean isDrawing;
    private boolean isFirstPoint = true;
    
    public static final int MODE_PAINT = 0;
    public static final int MODE_ERASE = 1;
    private int mode = MODE_PAINT;
    
    private Context context;
    
    private int paintColor = 0xFFFF0000;
    private int paintWidth = 10;
    private int eraserWidth = 16;
    
	public DoodleSurfaceView(Context context) {
        this(context, null);
    }
    
    /**
     * Call this only after at least one accepted move, because drawToSurface creates cacheBitmap
     * lazily. Example: with minX 20 and maxX 120 on a 480-wide cache, maxX stays 120, so width =
     * 120 - 20 + 5 = 105 and x = 20 - 3 = 17. The cache is recycled afterwards, so the next move
     * starts on a blank cache; the path is already cleared, so old strokes are not replayed.
     */
    public Bitmap getMyBitmap() {
    	this.path.reset();
    	
    	minX = Math.max(minX, 0);
    	maxX = Math.max(maxX, 0);
    	minY = Math.max(minY, 0);
    	maxY = Math.max(maxY, 0); 
    	
    	LogUtil.error("guantign", "getMyBitmap mMinX = " + minX + " mMaxX =" + maxX + " mMinY = " + minY + " mMaxY = " + maxY);
    	
    	maxX = Math.min(maxX, cacheBitmap.getWidth() - PADDING);
    	maxY = Math.min(maxY, cacheBitmap.getHeight() - PADDING);    	
    	
    	int x = (int) minX;
    	int y = (int) minY;
    	int width = (int) (maxX - minX + PADDING);
    	int height = (int) (maxY - minY + PADDING);
    	
    	if (x > TOUCH_SLOP)
    		x -= TOUCH_SLOP;
    	
    	if (y > TOUCH_SLOP)
    		y -= TOUCH_SLOP;
    	
    	
    	LogUtil.info("guantign", "getMyBitmap x = " + x + " y =" + y + " width = " + width + " height = " + height + " cacheBitmap.getWidth() = " + cacheBitmap.getWidth() + " cacheBitmap.getHeight() = " + cacheBitmap.getHeight());
    	
    	Bitmap deleBitmap = Bitmap.createBitmap(cacheBitmap, x, y, width, height);
    	cacheBitmap.recycle();
    	cacheBitmap = null;
    	cacheCanvas = null;
    	
    	return deleBitmap;
    }
    
    public void setMode(int mode) {
    	if (this.mode == mode)
    		return;
    	
    	this.mode = mode;    	
    	// Clearing the path keeps strokes already baked into the cache from being redrawn with the
    	// new paint; in erase mode that redraw would wipe them.
    	this.path.reset();
    	
    	updatePaint();
    }

	private void updatePaint() {
        if (this.mode == MODE_PAINT) {
            paint.reset();
            paint.setFlags(Paint.DITHER_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(paintColor);
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStrokeWidth(paintWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        } else {
            paint.reset();
            paint.setColor(0x00000000);
            paint.setAntiAlias(false);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(eraserWidth);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setAlpha(0);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }
    }
	
	public void setEraserWidth(int width){
		eraserWidth = width;
        updatePaint();
    }

	public void setPaintWidth(int width) {
		paintWidth = width;
		this.path.reset();
		updatePaint();
	}
	
	public void setPaintColor(int rgb) {
		paintColor = rgb;
		if (this.mode == MODE_PAINT) {
			this.path.reset();
			updatePaint();
		}
	}
	
	public void drawToSurface() {
		try {
			// The cache is created on first use at the view's current size, so the view must
			// already be laid out with a nonzero size.
			if (cacheBitmap == null) {
				cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
				cacheCanvas = new Canvas(cacheBitmap);
			}
			
			cacheCanvas.drawPath(this.path, this.paint);
			
			// A null canvas means the surface is not ready; the cache has already received the
			// path, so nothing drawn is lost.
			lockedCanvas = this.surfaceHolder.lockCanvas();
			if (lockedCanvas == null)
				return;
			
			lockedCanvas.drawBitmap(cacheBitmap, 0, 0, cachePaint);
			lockedCanvas.drawPath(this.path, this.paint);
		} catch (Exception error) {
		} finally {
			if (lockedCanvas != null)
				this.surfaceHolder.unlockCanvasAndPost(lockedCanvas);
		}
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        // Returning true on down makes the view receive the move and up events that follow.
        case MotionEvent.ACTION_DOWN:
            startStroke(event);
            invalidate();
            return true;
            
        case MotionEvent.ACTION_MOVE:
            if (isDrawing) {
                Rect rect = moveStroke(event);
                if (rect != null)
                    invalidate(rect);
                return true;
            } else {
                break;
            }
            
        case MotionEvent.ACTION_UP:
            if (isDrawing) {
                endStroke(event);
                invalidate();
                return true;
            } else {
                break;
            }
        }
        return super.onTouchEvent(event);
    }
    
    private void startStroke(MotionEvent event) {
        isDrawing = true;
        
        final float eventX = event.getX();
        final float eventY = event.getY();
        
        lastX = eventX;
        lastY = eventY;
        
        getMinMaxXY();
        
        this.path.moveTo(eventX, eventY);
        dirtyRect.set((int) eventX, (int) eventY, (int) eventX, (int) eventY);
        
        midX = eventX;
        midY = eventY;
    }
    
    private Rect moveStroke(MotionEvent event) {
        final float eventX = event.getX();
        final float eventY = event.getY();
        
        float dX = eventX - lastX;
        float dY = eventY - lastY;
        // A move under TOUCH_SLOP on both axes returns early without updating lastX and lastY, so
        // small movements add up until one axis reaches the threshold.
        if (Math.abs(dX) < TOUCH_SLOP && Math.abs(dY) < TOUCH_SLOP)
            return null;
        
        final float prevX = lastX;
        final float prevY = lastY;
        
        lastX = eventX;
        lastY = eventY;

        Rect dirtyRect = this.dirtyRect;
        dirtyRect.set((int) midX, (int) midY, (int) midX, (int) midY);
        
        // The curve uses the previous finger point as its control point and ends halfway to the
        // new one. Example: last point (10,10) and event (20,14) give dX 10, mid (15,12) and
        // quadTo(10,10,15,12).
        midX = (eventX + prevX) / 2;
        midY = (eventY + prevY) / 2;
        
        this.path.quadTo(prevX, prevY, midX, midY);
        
        // The dirty area spans the old midpoint, the control point and the new midpoint, which
        // covers the new curve segment.
        dirtyRect.union((int) prevX, (int) prevY, (int) prevX, (int) prevY);
        dirtyRect.union((int) midX, (int) midY, (int) midX, (int) midY);
        
        getMinMaxXY();
        drawToSurface();
        
        return dirtyRect;
    }
    
    private void endStroke(MotionEvent event) {
        isDrawing = false;
    }
    
    private void getMinMaxXY() {
        // Erase strokes do not widen the crop bounds.
        if (mode == MODE_PAINT) {
            if (isFirstPoint) {
                isFirstPoint = false;
                minX = maxX = lastX;
                minY = maxY = lastY;
            }
            minX = Math.min(minX, lastX);
            minY = Math.min(minY, lastY);
            maxX = Math.max(maxX, lastX);
            maxY = Math.max(maxY, lastY);
        }
    }
    
    public DoodleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        
        surfaceHolder = getHolder();
        this.setZOrderOnTop(true);
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
            
        paint = new Paint();
        
        paint.setAntiAlias(true);
        paint.setFlags(Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE); 
        paint.setColor(paintColor);
        paint.setDither(true);
        paint.setStrokeWidth(paintWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        
        cachePaint = new Paint();
        
        path = new Path();
        
        cachePaint.setAntiAlias(true);
        cachePaint.setFlags(Paint.DITHER_FLAG);
        cachePaint.setStyle(Paint.Style.STROKE); 
        cachePaint.setColor(paintColor);
        cachePaint.setDither(true);
        cachePaint.setStrokeWidth(paintWidth);
        cachePaint.setStyle(Paint.Style.STROKE);
        cachePaint.setStrokeCap(Paint.Cap.ROUND);
        cachePaint.setStrokeJoin(Paint.Join.ROUND);
    }
}
