/*
 * Draws a cover bitmap behind the list's header item and turns a downward pull at the top of the
 * list into a stretch of that image. While the list sits at its top, a mostly vertical downward
 * drag is intercepted; the gesture detector's scroll deltas grow mOffset, which getItemOffsets
 * applies as top spacing to the first item, and drawImage stretches the image to fill it. On
 * release an ObjectAnimator drives phaseY from 1 to 0, and onAnimationUpdate shrinks mOffset back
 * to zero. When the list is scrolled up instead, the image moves with the header while the banner,
 * shader view and title-bar icons fade toward the collapsed title bar.
 */
package callara.client.android.petstar.ui.person.decoration;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.utils.ScreenUtils;

import java.io.IOException;
import java.io.InputStream;

public class PullZoomDecoration extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener, ValueAnimator.AnimatorUpdateListener {

    /**
     * Current cover; replaced through setDefaultCover or setImageBitmap and read under the same
     * lock in onDraw.
     */
    private Bitmap mBitmap;

    private Matrix mMatrix;
    private Paint mPaint;
    private Paint mGrayPaint;

    private ObjectAnimator mObjectAnimator;

    private int mDecorationHeight; // decoration height

    /**
     * Fraction of the released offset still applied, 1 at release and 0 when fully returned;
     * ObjectAnimator reaches it through setPhaseY by the property name "phaseY", so the accessor
     * names must stay as they are.
     */
    protected float mPhaseY = 1.0f;
    /**
     * Offset at the moment of release; the return animation scales it by mPhaseY.
     */
    private float mDistanceY;
    private float mOffset; // top offset of the first item

    private GestureDetector mGesture;
    private RecyclerView mRecyclerView;

    private float mInitialX;
    private float mInitialY;
    /**
     * Set once a downward pull is recognised in a gesture and reset on each ACTION_DOWN.
     */
    private boolean mIsBeginToDrag;

    private Rect mGrayRect = new Rect();

    private int mTitleBarHeight;

    private TitleBar mTitleBar;

    private View mShaderView;

    private Drawable mBackDrawableLight;
    private Drawable mBackDrawableBlack;

    private Drawable mInfoDrawableLight;
    private Drawable mInfoDrawableBlack;

    /**
     * Each layers a light icon and a clear icon in one drawable, so updateTitleAlpha can
     * cross-fade them by giving the two layers opposite alphas.
     */
    private LayerDrawable mBackLayerDrawable;
    private LayerDrawable mInfoLayerDrawable;

    /**
     * Overlay drawn over the image area; it starts fully transparent and is tinted through
     * updateFrontPageAlpha.
     */
    private Paint mFrontPagePaint;
    private int mLastAlpha = 0x00;

    private Bitmap mDefautCover;


    public PullZoomDecoration(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;

        mGesture = new GestureDetector(mRecyclerView.getContext(), new GestureListener());
        mTitleBarHeight = ScreenUtils.dp2px(recyclerView.getContext(), 48);

        // Runs phaseY from 1 to 0 over 300 ms, slowing toward the end; each frame calls
        // onAnimationUpdate.
        mObjectAnimator = ObjectAnimator.ofFloat(PullZoomDecoration.this, "phaseY", 1F, 0F);
        mObjectAnimator.setInterpolator(new DecelerateInterpolator());
        mObjectAnimator.setDuration(300);
        mObjectAnimator.addUpdateListener(this);

        mMatrix = new Matrix();

        mPaint = new Paint();

        mGrayPaint = new Paint();
        mGrayPaint.setStyle(Paint.Style.FILL);
        mGrayPaint.setColor(0xfff4f4f4);

        mFrontPagePaint = new Paint();
        mFrontPagePaint.setStyle(Paint.Style.FILL);
        mFrontPagePaint.setColor(0x00);

        mBackDrawableLight = mRecyclerView.getResources().getDrawable(R.drawable.ico_back);
        mBackDrawableBlack = mRecyclerView.getResources().getDrawable(R.drawable.ico_back_clear);

        mInfoDrawableLight = mRecyclerView.getResources().getDrawable(R.drawable.ico_info);
        mInfoDrawableBlack = mRecyclerView.getResources().getDrawable(R.drawable.ico_info_clear);

        mBackLayerDrawable = new LayerDrawable(new Drawable[]{mBackDrawableLight, mBackDrawableBlack});
        mInfoLayerDrawable = new LayerDrawable(new Drawable[]{mInfoDrawableLight, mInfoDrawableBlack});

        // If the asset cannot be read, mDefautCover stays null, and setDefaultCover then leaves
        // nothing to draw.
        try {
            InputStream coverStream = recyclerView.getContext().getAssets().open("user_cover_default.webp");
            mDefautCover = BitmapFactory.decodeStream(coverStream);
            coverStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void setDefaultCover() {
        mBitmap = mDefautCover;

        mRecyclerView.invalidateItemDecorations();
    }

    public synchronized void setImageBitmap(Bitmap bitmap) {

        // The outgoing bitmap is recycled unless it is the new one or the shared default cover, so
        // callers must not keep using a bitmap after replacing it here.
        if (mBitmap != null && !mBitmap.equals(bitmap) && !mBitmap.equals(mDefautCover)) {
            mBitmap.recycle();
        }

        mBitmap = bitmap;

        mRecyclerView.invalidate();
    }

    public void setTitleBarForUpdate(TitleBar titleBar) {
        mTitleBar = titleBar;

        mTitleBar.setLeftView(mBackLayerDrawable);
        mTitleBar.setRightView(mInfoLayerDrawable);
    }

    public void setShaderViewForUpdate(View view) {
        mShaderView = view;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Only the item at position 0 is pushed down, by the pull offset truncated to whole
        // pixels; the other items follow it in the layout.
        if (parent.getLayoutManager().getPosition(view) == 0) {
            outRect.top = (int) mOffset;
        }
    }

    @Override
    public synchronized void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawImage(c, parent);
        super.onDraw(c, parent, state);
    }

    private void drawImage(Canvas c, RecyclerView parent) {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }

        // The header is found by its view id rather than by position, so nothing is drawn once it
        // is no longer among the attached children.
        if (parent.getChildCount() > 0) {
            View firstView = null;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                if (view.getId() == R.id.user_head_layout) {
                    firstView = view;
                    break;
                }
            }

            if (firstView != null) {
                c.save();

                // Top of the header item; positive while it is pulled down
                int top = firstView.getTop();
                int left = 0;
                int right = parent.getWidth();

                int mImageWidth = mBitmap.getWidth();
                int mImageHeight = mBitmap.getHeight();

                // The image area leaves out the header's bottom 39 dp, which is painted gray
                // further down.
                mDecorationHeight = firstView.getHeight() - ScreenUtils.dp2px(parent.getContext(), 39);

                int bottom;

                if (top > 0) { // pulled down: stretch the image from the top
                    top = 0;
                    // The bottom follows the header, so the image area grows as mOffset pushes the
                    // header down.
                    bottom = firstView.getBottom() - ScreenUtils.dp2px(parent.getContext(), 39);
                } else { // scrolled up: move the image and fade the header views
                    bottom = top + mDecorationHeight;

                    float offsetAlpha;

                    // Full opacity for the first 120 dp of upward scroll, then a linear fade to 0
                    // over the next 64 dp; for example, at top = -152 dp the value is 1 + (-32 /
                    // 64) = 0.5.
                    if (top > -ScreenUtils.dp2px(parent.getContext(), 120)) {
                        offsetAlpha = 1;
                    } else {
                        offsetAlpha = Math.max(0, 1F + (top + ScreenUtils.dp2px(parent.getContext(), 120)) * 1F / ScreenUtils.dp2px(parent.getContext(), 64));
                    }

                    View bannerView = firstView.findViewById(R.id.view_pager);
                    updateAlpha(bannerView, offsetAlpha);

                    updateAlpha(mShaderView, offsetAlpha);

                    updateTitleAlpha(offsetAlpha);
                }

                // Clipping keeps the scaled image inside the computed area; the translate moves
                // the origin to its top because the matrix is built for an area starting at 0.
                c.clipRect(left, top, right, bottom);
                c.translate(0, top);

                reSizeBitmap(mMatrix, right - left, bottom - top, mImageWidth, mImageHeight);
                c.drawBitmap(mBitmap, mMatrix, mPaint);
                c.restore();

                // Header area below the image, filled with the light gray paint.
                mGrayRect.left = firstView.getLeft();
                mGrayRect.top = bottom;
                mGrayRect.right = firstView.getRight();
                mGrayRect.bottom = firstView.getBottom();
                c.drawRect(mGrayRect, mGrayPaint);

                // Overlay covering only the image area, in the colour last set by
                // updateFrontPageAlpha.
                c.drawRect(mGrayRect.left, top, mGrayRect.right, mGrayRect.top, mFrontPagePaint);
            }
        }
    }

    public void updateFrontPageAlpha(int alpha) {
        // Both values are ints, so any change of at least 1 redraws, while an equal value skips
        // the invalidate.
        if (Math.abs(mLastAlpha - alpha) > 0.1F) {
            mLastAlpha = alpha;
            mFrontPagePaint.setColor(Color.argb(alpha, 0x20, 0x1F, 0x25));
            mRecyclerView.invalidate();
        }
    }

    private void updateAlpha(View v, float alpha) {
        // Skips setAlpha when the change is under 0.01, avoiding redundant updates on every draw.
        if (v != null && Math.abs(v.getAlpha() - alpha) > 0.01F) {
            v.setAlpha(alpha);
        }
    }

    private void updateTitleAlpha(float offsetAlpha) {
        if (mTitleBar != null) {
            // Example: offsetAlpha 0.5 gives 127 for the light icons and 128 for the clear ones, a
            // half-visible title and a bar background with alpha 128; at 0 the bar is fully
            // opaque.
            int alpha = (int) (offsetAlpha * 255);
            mBackDrawableLight.setAlpha(alpha);
            mInfoDrawableLight.setAlpha(alpha);

            mBackDrawableBlack.setAlpha(255 - alpha);
            mInfoDrawableBlack.setAlpha(255 - alpha);

            mTitleBar.getTitleView().setAlpha(1F - offsetAlpha);
            mTitleBar.setBackgroundColor(Color.argb(255 - alpha, 0xf2, 0x47, 0x3d));

            mTitleBar.getRightView().invalidate();
            mTitleBar.getLeftView().invalidate();
        }
    }

    /**
     * Center-crop: the image is scaled by the larger of the two ratios so it covers the whole
     * area, then centred. Example: a 1080x600 area and an 800x800 image give viewRatio 1.8 > 1 and
     * scale 1.35, so the image becomes 1080x1080 with dy = (600 - 1080) / 2 = -240, and the
     * overflow is cut equally at top and bottom.
     */
    private void reSizeBitmap(Matrix matrix, int with, int height, int mImageWidth, int mImageHeight) {
        matrix.reset();

        float scale;

        // aspect ratios of the drawing area and of the image
        float viewRatio = with * 1F / height;
        float imageRatio = mImageWidth * 1F / mImageHeight;

        if (viewRatio > imageRatio) {
            scale = with * 1F / mImageWidth;
        } else {
            scale = height * 1F / mImageHeight;
        }

        float dx = (with - mImageWidth * scale) / 2;
        float dy = (height - mImageHeight * scale) / 2;

        matrix.postScale(scale, scale);
        matrix.postTranslate(dx, dy);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsBeginToDrag = false;
                //记录按下时手指的初始位置 并让mGesture监听该次事件
                mInitialY = e.getY();
                mInitialX = e.getX();
                // Feeding the down event gives the detector the start point that later onScroll
                // calls receive as e1.
                mGesture.onTouchEvent(e);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeginToDrag) {
                    return true;
                } else {// 处于非拖拽状态
                    // A pull starts only when the list is at its top, the finger has moved down,
                    // and the motion is mostly vertical, |dy/dx| > 0.5: dy 30 with dx 40 gives
                    // 0.75. With dx 0 the float division gives infinity, which also passes.
                    if (isRecyclerViewOnTop(rv)) {
                        if (e.getY() - mInitialY > 0) {
                            if (Math.abs((e.getY() - mInitialY) / (e.getX() - mInitialX)) > 0.5F) {
                                mIsBeginToDrag = true;
                                // Cancels a running return animation so the new pull continues
                                // from the current offset.
                                stopScroll();
                                return true;
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                return mIsBeginToDrag;
            default:
                break;
        }

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                //让mGesture监听触摸事件
                mGesture.onTouchEvent(e);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL also starts the return, so an interrupted pull does not leave the header
                // stretched.
                scrollBack();
                break;
            default:
                break;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is the previous position minus the current one, so a downward move is
            // negative and raises mOffset by half the finger travel: moving 40 px down adds 20 px.
            mOffset = mOffset - distanceY / 2.0f;
            mRecyclerView.invalidateItemDecorations();
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    }

    private boolean isRecyclerViewOnTop(RecyclerView recyclerView) {
        // The list counts as at its top only when the adapter's first item is the first attached
        // child and is not shifted above the list's top edge.
        if (recyclerView.getChildCount() > 0) {
            View firstView = recyclerView.getChildAt(0);
            int firstPosition = recyclerView.getLayoutManager().getPosition(firstView);

            if (firstPosition == 0 && firstView.getTop() >= 0) {
                return true;
            }
        }
        return false;
    }

    private void scrollBack() {
        // The offset at release becomes the starting value that onAnimationUpdate scales down.
        mDistanceY = mOffset;

        mObjectAnimator.setFloatValues();
        mObjectAnimator.start();
    }


    private void stopScroll() {
        mObjectAnimator.cancel();
    }

    public float getPhaseY() {
        return mPhaseY;
    }

    public void setPhaseY(float phase) {
        mPhaseY = phase;
    }


    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Example: released at 200 px, phaseY 0.5 gives mOffset 100; at phaseY 0 the header is
        // back in place.
        mOffset = mDistanceY * mPhaseY;

        mRecyclerView.invalidateItemDecorations();
    }
}
