package callara.client.android.uilibrary.widget;

import android.content.Context;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.drawable.ScalingUtils;
import android.support.v4.content.ContextCompat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/** Fresco's image view, with loads limited to a cache level. */
public class FrescoImageView extends SimpleDraweeView {

    public FrescoImageView(Context context) {
        super(context);
    }

    public FrescoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURI(String uri, ImageRequest.RequestLevel level, ControllerListener<ImageInfo> listener) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setLowestPermittedRequestLevel(level)
                .build();
        setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setControllerListener(listener)
                .setOldController(getController())
                .build());
    }

    public void setImageURIWithControllerListener(Uri uri, ControllerListener<ImageInfo> listener) {
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setControllerListener(listener)
                .setOldController(getController())
                .build());
    }

    /** Loads the image decoded at about width x height px. */
    public void setImageURI(Uri uri, int width, int height) {
        if (uri == null) {
            setImageURI((Uri) null);
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(Math.max(1, width), Math.max(1, height)))
                .build();
        setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(getController())
                .build());
    }

    /** Loads a drawable resource of the app at about width x height px. */
    public void setImageURI(int resId, int width, int height) {
        setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(resId)).build(), width, height);
    }

    public void setImageURI(String uri, int width, int height) {
        setImageURI(uri == null ? null : Uri.parse(uri), width, height);
    }

    /** Plays an animated gif (e.g. from the app's assets). */
    public void setGifImageURI(Uri uri) {
        setController(Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true)
                .setOldController(getController()).build());
    }

    /** A placeholder image and the rounding of the image. */
    public void setDraweeHierarchy(int placeholderRes, RoundingParams roundingParams) {
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources()).setPlaceholderImage(placeholderRes)
                .setRoundingParams(roundingParams).build());
    }

    /** The scale of the image, its placeholder and failure images with their scales. */
    public void setDraweeHierarchy(ScalingUtils.ScaleType actualScale, int placeholderRes, ScalingUtils.ScaleType placeholderScale,
                                   int failureRes, ScalingUtils.ScaleType failureScale) {
        setDraweeHierarchy(actualScale, placeholderRes, placeholderScale, failureRes, failureScale, 0);
    }

    /** The same with an overlay drawn over the image (0 for none). */
    public void setDraweeHierarchy(ScalingUtils.ScaleType actualScale, int placeholderRes, ScalingUtils.ScaleType placeholderScale,
                                   int failureRes, ScalingUtils.ScaleType failureScale, int overlayRes) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(actualScale)
                .setPlaceholderImage(placeholderRes, placeholderScale)
                .setFailureImage(failureRes, failureScale);
        if (overlayRes != 0) {
            builder.setOverlay(ContextCompat.getDrawable(getContext(), overlayRes));
        }
        setHierarchy(builder.build());
    }

    /** The same drawn round as the rounding params say (null for square corners). */
    public void setDraweeHierarchy(ScalingUtils.ScaleType actualScale, int placeholderRes, ScalingUtils.ScaleType placeholderScale,
                                   int failureRes, ScalingUtils.ScaleType failureScale, int overlayRes, RoundingParams roundingParams) {
        setDraweeHierarchy(actualScale, placeholderRes, placeholderScale, failureRes, failureScale, overlayRes);
        getHierarchy().setRoundingParams(roundingParams);
    }

    /** Loads the image from no deeper than the given level (memory, disk or the network). */
    public void setImageURIWithRequestLevel(Uri uri, ImageRequest.RequestLevel level) {
        if (uri == null) {
            setImageURI((Uri) null);
            return;
        }
        setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).setLowestPermittedRequestLevel(level).build())
                .setOldController(getController())
                .build());
    }

    /** The same with a progress drawable shown while loading and the fade-in time in ms. */
    public void setDraweeHierarchy(ScalingUtils.ScaleType actualScale, int backgroundColorRes, int placeholderRes,
                                   ScalingUtils.ScaleType placeholderScale, int failureRes, ScalingUtils.ScaleType failureScale,
                                   android.graphics.drawable.Drawable progressBar, int fadeDuration) {
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setBackground(new ColorDrawable(ContextCompat.getColor(getContext(), backgroundColorRes)))
                .setActualImageScaleType(actualScale)
                .setPlaceholderImage(placeholderRes, placeholderScale)
                .setFailureImage(failureRes, failureScale)
                .setProgressBarImage(progressBar)
                .setFadeDuration(fadeDuration)
                .build());
    }

    /** Shows the low image first and replaces it with the high one once that has loaded. */
    public void setLowImageURI(Uri highUri, Uri lowUri) {
        setController(Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(lowUri == null ? null : ImageRequest.fromUri(lowUri))
                .setImageRequest(highUri == null ? null : ImageRequest.fromUri(highUri))
                .setOldController(getController())
                .build());
    }

    /** A background colour under the image, with the image, placeholder and failure scales. */
    public void setDraweeHierarchy(int backgroundColorRes, ScalingUtils.ScaleType actualScale, int placeholderRes,
                                   ScalingUtils.ScaleType placeholderScale, int failureRes, ScalingUtils.ScaleType failureScale) {
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setBackground(new ColorDrawable(ContextCompat.getColor(getContext(), backgroundColorRes)))
                .setActualImageScaleType(actualScale)
                .setPlaceholderImage(placeholderRes, placeholderScale)
                .setFailureImage(failureRes, failureScale)
                .build());
    }
}
