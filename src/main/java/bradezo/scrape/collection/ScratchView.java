package bradezo.scrape.collection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The picture under a scratch cover. A finger dragged over it clears the cover along its path
 * with mPaint, and the picture shows through.
 */
public class ScratchView extends View {

	// Pictures are the drawables p1..p84; ScratchMain.ActiveInd is the index of the one showing.
	private static final int NUMBER_OF_PICTURES = 84;
	public static Paint mPaint;
	public static int Width;
	public static int Height;
	Bitmap picture;
	Bitmap cover;
	Canvas coverCanvas;
	Path path = new Path();

	public ScratchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The starting pen, PEN_DRAW3, is 30 dp wide; after this only the mode button changes it.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mPaint.setStrokeWidth(30 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Width = w;
		Height = h;
		LoadPicture();
	}

	/**
	 * Shows the next picture (after p84, p1 again) under the cover for ScratchMain.PicMode.
	 */
	public void SetPicture()
	{
		ScratchMain.ActiveInd = (ScratchMain.ActiveInd + 1) % NUMBER_OF_PICTURES;
		LoadPicture();
	}

	private void LoadPicture()
	{
		FreeRes();
		Bitmap source = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(
				"p" + (ScratchMain.ActiveInd + 1), "drawable", getContext().getPackageName()));
		picture = FitToView(source, null);
		// Grey covers the colour picture, colour covers a grey copy, and otherwise (PICTURE_HIDE,
		// or no mode chosen yet) the background hides the picture.
		if (ScratchMain.PicMode == ScratchMain.PICTURE_MODE.PICTURE_GRAY
				|| ScratchMain.PicMode == ScratchMain.PICTURE_MODE.PICTURE_COLOR)
		{
			ColorMatrix greyMatrix = new ColorMatrix();
			greyMatrix.setSaturation(0);
			Paint greyPaint = new Paint();
			greyPaint.setColorFilter(new ColorMatrixColorFilter(greyMatrix));
			cover = FitToView(source, greyPaint);
		}
		else
		{
			source.recycle();
			source = BitmapFactory.decodeResource(getResources(), R.drawable.background);
			cover = FitToView(source, null);
		}
		source.recycle();
		if (ScratchMain.PicMode == ScratchMain.PICTURE_MODE.PICTURE_COLOR)
		{
			Bitmap grey = cover;
			cover = picture;
			picture = grey;
		}
		coverCanvas = new Canvas(cover);
		invalidate();
	}

	// A mutable copy of source, stretched to the view's size.
	private Bitmap FitToView(Bitmap source, Paint paint)
	{
		Bitmap bitmap = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawBitmap(source, null, new Rect(0, 0, Width, Height), paint);
		return bitmap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			path.reset();
			path.moveTo(event.getX(), event.getY());
		}
		path.lineTo(event.getX(), event.getY());
		coverCanvas.drawPath(path, mPaint);
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		DrawCanvas(canvas);
	}

	/**
	 * Draws what the view shows: the picture and what is left of its cover.
	 */
	public void DrawCanvas(Canvas canvas)
	{
		if (picture != null)
		{
			canvas.drawBitmap(picture, 0, 0, null);
			canvas.drawBitmap(cover, 0, 0, null);
		}
	}

	public void FreeRes()
	{
		if (picture != null)
		{
			picture.recycle();
			cover.recycle();
			picture = null;
			cover = null;
		}
	}
}
