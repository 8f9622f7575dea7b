package dhq.cameraftpremoteviewer;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dhq.browserrtcbase.core.APPSuperBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The application: maps resource names to this app's R class before the bases read API_Host,
 * sets up the image loader with an MD5-named disk cache and tracks whether the app is in the
 * background.
 */
public class AppBase extends APPSuperBase {

    /**
     * True while no screen of the app is started; push messages then become notifications.
     */
    public static boolean isInBackGround = true;

    @Override
    public void onCreate() {
        // Resource lookups must be set up before super.onCreate, because the bases read resources
        // such as API_Host by name.
        LocalResource.getInstance().Initlize(getResources());
        LocalResource.getInstance().SetupII(new Class[]{R.anim.class, R.array.class, R.attr.class,
                R.color.class, R.dimen.class, R.drawable.class, R.id.class, R.integer.class,
                R.layout.class, R.menu.class, R.mipmap.class, R.string.class, R.style.class,
                R.styleable.class, R.xml.class});
        super.onCreate();

        // Process-wide start and stop, not per screen. The stop arrives only after the last screen
        // stops, following a short delay.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(@NonNull LifecycleOwner owner) {
                isInBackGround = false;
            }

            @Override
            public void onStop(@NonNull LifecycleOwner owner) {
                isInBackGround = true;
            }
        });

        // Thumbnails are cached under the temporary folder. The result of mkdirs is not checked.
        File cacheDir = new File(PathUtil.GetTemporaryFolder("thumbnailCache"));
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // The disk cache has no size limit and no reserve folder.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(cacheDir, null, new MyMd5FileNameGenerator()))
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Names a cached image after the MD5 of its URL, in lower-case hex.
     */
    public static class MyMd5FileNameGenerator implements FileNameGenerator {

        public MyMd5FileNameGenerator() {
        }

        @Override
        public String generate(String imageUri) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                // UTF-8 is used so names do not depend on the platform's default charset.
                byte[] digest = md.digest(imageUri.getBytes(StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    // Masking avoids negative values, and %02x keeps leading zeros, so a byte 0x0a
                    // becomes "0a" and every name is 32 characters long.
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            } catch (Exception e) {
                // The fallback name is the decimal hash code, which may be negative, for example
                // "-12345".
                return String.valueOf(imageUri.hashCode());
            }
        }
    }
}
