/*
 * Loads a preview of a local file in the background for a touch image view, downsampling it to fit
 * the screen. setUrl lowercases the title and registers a new ImageLoadTask in the shared
 * taskCache under the path, then starts it. doInBackground passes the path and title to the
 * inherited getBitmap, and this task overrides getSoftMapFromReal to do the file decoding.
 * Decoding makes one bounds-only read, then up to three decode attempts with growing sample sizes,
 * and publishes read progress as a whole percentage.
 */
package dhq.common.ui.gallerywidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;
import dhq.common.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

public class FileTouchImageView extends UrlTouchImageView {

    public FileTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FileTouchImageView(Context context) {
        super(context);
    }


    @Override
    public void setUrl(String url, String title) {
        // The task receives this lowercased title, not the one passed in.
        this.stringtitle = title.toLowerCase();
        ImageLoadTask task = new ImageLoadTask();
        // Registered before execute so the pager adapters' destroyItem can find and cancel it by
        // the same path.
        taskCache.put(url, task);
        task.execute(url, stringtitle);
    }


    /**
     * Non-static, so it can read the enclosing view's mContext and mProgressBar.
     */
    public class ImageLoadTask extends UrlTouchImageView.ImageLoadTask {
        @Override
        protected Bitmap doInBackground(String... params) {
            String url = params[0];
            title = params[1];
            return getBitmap(url, title);

        }

        @Override
        public SoftReference<Bitmap> getSoftMapFromReal(String url, String title) {
            // Only images and movies get a preview; any other title yields null.
            if (!StringUtil.IsImage(title) && !StringUtil.IsMovie(title)) return null;
            Bitmap map = null;

            // For movies, when the package name contains the given text, a bundled drawable is
            // decoded and returned without reading the file; if that decode gives null, the file
            // is read as usual.
            if (PackageUtil.GetThisPackageName().indexOf("cameraftpremoteviewer") >= 0 && StringUtil.IsMovie(title)) { //视频设置透明的图片
                map = BitmapFactory.decodeResource(getResources(), LocalResource.getInstance().GetDrawableID("touming"));
                if (map != null) return new SoftReference<Bitmap>(map);
            }

            SoftReference<Bitmap> softMap = null;
            try {
                //压缩图片
                BitmapFactory.Options op = new BitmapFactory.Options();

                File fileFlag = new File(url);
                FileInputStream fsFlag = new FileInputStream(fileFlag);
                InputStreamWrapper fisw = new InputStreamWrapper(fsFlag, 8192, fileFlag.length(), null, "");

                fisw.setProgressListener(new InputStreamWrapper.InputStreamProgressListener() {
                    @Override
                    public void clearPart() {

                    }

                    @Override
                    public void onProgress(float persent, long readedBytes, long totalBytes) {
                        // Progress is scaled by 100 and truncated, so 0.425 becomes 42.
                        publishProgress((int) (persent * 100));
                    }
                });
                // Bounds pass: decodeStream only fills outWidth and outHeight and allocates no
                // pixels.
                op.inJustDecodeBounds = true;


                DisplayMetrics dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;
                Bitmap bitmap = BitmapFactory.decodeStream(fisw, null, op); //此时返回的bitmap为null
                fsFlag.close();
                int inSampleSize = 1;
                // Both branches give the same result, the largest of 1, outWidth/screenWidth and
                // outHeight/screenHeight in integer division; a 4000x3000 file on a 1080x1920
                // screen gets max(1, 3, 1) = 3.
                if (op.outHeight > screenHeight || op.outWidth > screenWidth) {
                    if (op.outHeight > op.outWidth) {
                        //缩小图片
                        if (inSampleSize < op.outWidth / screenWidth)
                            inSampleSize = op.outWidth / screenWidth;
                        if (inSampleSize < op.outHeight / screenHeight)
                            inSampleSize = op.outHeight / screenHeight;
                    } else {
                        if (inSampleSize < op.outHeight / screenHeight)
                            inSampleSize = op.outHeight / screenHeight;
                        if (inSampleSize < op.outWidth / screenWidth)
                            inSampleSize = op.outWidth / screenWidth;
                    }
                }
                op.inSampleSize = inSampleSize;
                op.inJustDecodeBounds = false;
                // RGB_565 stores two bytes per pixel instead of four.
                op.inPreferredConfig = Bitmap.Config.RGB_565;
                op.inPurgeable = true;
                op.inInputShareable = true;


                fsFlag = new FileInputStream(fileFlag);
                fisw = new InputStreamWrapper(fsFlag, 8192, fileFlag.length(), null, "");

                fisw.setProgressListener(new InputStreamWrapper.InputStreamProgressListener() {
                    @Override
                    public void clearPart() {
                    }

                    @Override
                    public void onProgress(float persent, long readedBytes, long totalBytes) {
                        publishProgress((int) (persent * 100));
                    }
                });

                // Labels the progress bar for the decode that follows.
                mProgressBar.setTypeStile("Opening ");

                // 内存不足时加大采样率重试，最多三次
                int i = 1;
                Bitmap bp = null;
                // inSampleSize is multiplied by the attempt number, so the factor builds up:
                // starting from 3, the attempts use 3, 6 and 18.
                while (i <= 3) {
                    try {
                        op.inSampleSize *= i;
                        // Each attempt reopens the file, since an earlier attempt may have used up
                        // the stream; on the first attempt this closes the stream opened just
                        // before the loop, which was never read.
                        fsFlag.close();
                        fsFlag = new FileInputStream(fileFlag);
                        fisw = new InputStreamWrapper(fsFlag, 512, fileFlag.length(), null, "");
                        fisw.setProgressListener(new InputStreamWrapper.InputStreamProgressListener() {
                            @Override
                            public void clearPart() {

                            }

                            @Override
                            public void onProgress(float persent, long readedBytes, long totalBytes) {
                                publishProgress((int) (persent * 100));
                            }
                        });
                        bp = BitmapFactory.decodeStream(fisw, null, op);
                        break;
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        // After an OutOfMemoryError the next attempt uses a larger factor; after
                        // the third failure the loop ends with bp still null.
                        i++;
                        continue;
                    } catch (IOException e) {
                        System.gc();
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        // An IOException stops retrying at once.
                        break;
                    }
                }
                // bp can be null here, so the caller may get a SoftReference that holds nothing.
                softMap = new SoftReference<Bitmap>(bp);
                fisw.close();
                fsFlag.close();
                return softMap;

            } catch (Exception e) {
                e.printStackTrace();
                // An exception thrown before the reference is built, such as for a missing file,
                // returns null.
                return softMap;
            }
        }
    }
}
