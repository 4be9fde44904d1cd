/*
 * Downloads a picture from the test server through PictureController and checks the bitmap handed
 * to the listener. A 60 x 100 image comes back as a 60 x 60 square whose centre keeps the image's
 * colour and whose corners are transparent. A path the server lacks ends in onError instead. Each
 * test starts the download, then blocks in waitUntil until the listener has filled its
 * AtomicReference, so the asserts run only after the asynchronous callback.
 */
package callara.client.android.library.controller;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import callara.client.android.AppTestCase;
import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

/** A picture served by the server comes back as a round bitmap for a map pin. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureControllerTest extends AppTestCase {

    @Test
    public void servedPictureIsCroppedToACircle() {
        // An AtomicReference is used because the listener may run on another thread than the test;
        // a non-null value is the signal waitUntil polls for.
        final AtomicReference<Bitmap> bitmap = new AtomicReference<>();
        // picture_tall.png: 60 x 100, one opaque colour
        PictureController.getInstance().downloadPicToCircularBitmap(AccountManager.getInstance().getLoginAccount(),
                server.getBaseUrl() + "/files/picture_tall.png", new Listener<Bitmap>() {
                    @Override
                    public void onNext(Controller controller, Bitmap result) {
                        bitmap.set(result);
                    }
                });
        waitUntil(() -> bitmap.get() != null);

        Bitmap circle = bitmap.get();
        // The 60 x 100 source must yield a 60 x 60 result, so the square's side follows the
        // narrower edge.
        assertEquals(60, circle.getWidth());
        assertEquals(60, circle.getHeight());
        // (30, 30) is the centre of the 60 x 60 square, so the pixel there must be fully opaque
        // and carry the source's red channel of 200.
        assertEquals(255, Color.alpha(circle.getPixel(30, 30)));
        assertEquals(200, Color.red(circle.getPixel(30, 30)));
        // (1, 1) lies about 41 px from the centre and (58, 58) about 39.6 px, both beyond a radius
        // of 30, so both must be fully transparent.
        assertEquals(0, Color.alpha(circle.getPixel(1, 1)));
        assertEquals(0, Color.alpha(circle.getPixel(58, 58)));
    }

    @Test
    public void missingPictureIsAnError() {
        final AtomicReference<ClientException> error = new AtomicReference<>();
        PictureController.getInstance().downloadPicToCircularBitmap(AccountManager.getInstance().getLoginAccount(),
                server.getBaseUrl() + "/files/no_such_picture.png", new Listener<Bitmap>() {
                    @Override
                    public void onError(Controller controller, ClientException e) {
                        error.set(e);
                    }
                });
        // Only onError is overridden, so a successful answer would leave error null; the test
        // passes only if the missing file is reported as an error.
        waitUntil(() -> error.get() != null);
    }
}
