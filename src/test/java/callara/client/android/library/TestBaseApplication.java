package callara.client.android.library;

import android.content.ComponentName;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import callara.client.android.utils.ActivitiesHelper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * Robolectric's application (Test + the manifest's class): Fresco's native parts don't run on the
 * JVM, so SoLoader is in test mode and Fresco keeps its images in Java memory. Robolectric runs no
 * service by itself, so FileDownloader's download service is created here and bound in-process.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
        // the activity registry is a static singleton: the screens earlier tests left open are
        // finished, so that a test does not find them open
        ActivitiesHelper.getInstance().closeExcept(null);
        FileDownloadService.SeparateProcessService downloads = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        Shadows.shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, FileDownloadService.SeparateProcessService.class), downloads.onBind(new Intent()));
    }
}
