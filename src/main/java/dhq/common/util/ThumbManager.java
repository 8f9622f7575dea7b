/*
 * Builds thumbnails on a background thread and hands each finished bitmap to the UI thread for
 * display. AddTask queues items. Start runs a worker that drains the whole queue once, makes a
 * thumbnail for each image item, and posts it to the ImageView tagged for that file inside the
 * container. Items added after the drain wait for the next Start call.
 */
package dhq.common.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import dhq.common.data.ObjItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ThumbManager {

    /**
     * Guarded by this object's monitor, which AddTask and the drain in StartTask share.
     */
    private Queue<ObjItem> conContainer = null;
    private Thread taskThread = null;
    private Handler uiHandler = null;
    private String m_type = "";
    private View mContainer = null;
    private int m_width,m_height;

    public ThumbManager(View container, Handler handler,String m_type,int width,int height) {
        conContainer = new LinkedList<ObjItem>();
        uiHandler = handler;
        mContainer = container;
        this.m_type = m_type;
        m_width = width;
        m_height = height;
    }

    public synchronized void AddTask(ObjItem objItem) {
        conContainer.add(objItem);
    }

    public void Start() {
        // A new worker is made only when none is running, so repeated Start calls do not run
        // workers in parallel.
        if (taskThread == null || !taskThread.isAlive()) {
            taskThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    StartTask();
                }
            });
        }

        if (!taskThread.isAlive())
            taskThread.start();
    }

    private void StartTask() {
        List<ObjItem> tmpQueue;
        // Items are moved out under the lock so that AddTask is not blocked while thumbnails are
        // built.
        synchronized (this) {
            tmpQueue = new ArrayList<>();
            ObjItem objItem;
            while ((objItem = conContainer.poll()) != null) {
                tmpQueue.add(objItem);
            }
        }

        int len = tmpQueue.size();
        if (len == 0)
            return;
        for (final ObjItem objItem : tmpQueue) {
            final String filename = objItem.ObjName;
            if (objItem.ObjType == 1 && StringUtil.IsImage(filename)) {
                final Bitmap bmp = objItem.GetThumbnail(m_type,m_width,m_height);
                
                
                if(bmp!=null)
                {
                    // Views may only be changed on the UI thread, so the bitmap is passed over
                    // through the handler.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The target view must carry this exact tag. If the view is gone or
                            // now tagged for another file, the lookup finds nothing and the bitmap
                            // is dropped.
                            String strFlag = "thimg_" + filename.hashCode();
                            ImageView imageView = (ImageView) mContainer.findViewWithTag(strFlag);
                            // 获取Tag 为预览图
                            if (imageView == null) {
                                return;
                            }

                            imageView.setImageBitmap(bmp);
                        }
                    });
                }
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

        try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
    }
}
