/*
 * Shows one image in a FrameLayout with several layers: a zoomable image view, a thumbnail view
 * drawn over it, and a centred column holding a progress circle, an optional spinner, a speed
 * label and a "Change to Preview mode" button. setUrl hands the URL to the Universal Image Loader
 * singleton. Its listener shows and hides these overlays, works out the download speed from
 * progress callbacks, and posts numbered messages to the Handler given in the eight-argument
 * constructor. setPath must be called before a load fails, or the cached-copy fallback has no path
 * to look up. The "ifGeneralMode" flag in the "ViewFileBase" preferences decides whether the
 * preview button and thumbnail are shown.
 */
package dhq.common.ui.gallerywidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import dhq.common.api.APIFileDetail;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.ui.IconTextView;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.fileencryption.DecryptionItem;
import dhq.common.util.fileencryption.DecryptionItemType;
import dhq.common.util.fileencryption.FileKeys;
import dhq.common.util.numprogress.CircleProgressBar;
import dhq.common.util.xlog.XLog;

import java.io.File;
import java.math.BigDecimal;

public class TouchImageView_server_local extends FrameLayout {
    protected ZoomImageView mImageView;
	protected ImageView loadingImageView;
    /**
     * Spinner that is only added to the layout when isServer is false; for server views it is
     * created but never attached.
     */
    private ProgressBar progress2 = null;
        	
    /**
     * Determinate circle that onProgressUpdate sets to a percentage of the bytes loaded.
     */
    public CircleProgressBar progress;

    public ZoomImageView getImageView() {
        return mImageView;
    }

    protected Context mContext;

    /**
     * Leaves the bars, background and handler null and isServer false, so init attaches the local
     * spinner.
     */
    public TouchImageView_server_local(Context context) {
        super(context);
        mContext = context;
        init();
    }

    String titleNow = "";
    
    public TouchImageView_server_local(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }
    
	/**
	 * The four lookups search inside bottom, so bottom must not be null. Every field is assigned
	 * before init because init reads top, bottom, backGroud and isServer.
	 */
	public TouchImageView_server_local(Context context, IconTextView downBt, IconTextView shareBt,
			LinearLayout top, LinearLayout bottom, FrameLayout backGroud, Handler mHandler, boolean isServer) {
        super(context);
        mContext = context;
        this.downBt = downBt;
        this.shareBt = shareBt;
        this.top = top;
        this.bottom = bottom;
        this.sharebtll = (LinearLayout) bottom.findViewById(LocalResource.getInstance().GetIDID("viewfile2_sharetoll"));
        this.sharebttxt = (TextView) bottom.findViewById(LocalResource.getInstance().GetIDID("viewfile2_sharetotxt"));
        this.downbtll = (LinearLayout) bottom.findViewById(LocalResource.getInstance().GetIDID("filedownupll"));
        this.downbttxt = (TextView) bottom.findViewById(LocalResource.getInstance().GetIDID("filedownuptxt"));
        this.backGroud = backGroud;
        handler = mHandler;
        
        // Must be set before init, which decides from it whether progress2 joins the layout.
        this.isServer = isServer;
        init();
    }
    
    private LinearLayout top;
	private LinearLayout bottom;
	private FrameLayout backGroud;
	private boolean isServer;
	private Handler handler;
    public IconTextView downBt;
    public IconTextView shareBt;
    protected TextView downbttxt;
    protected LinearLayout downbtll;
    protected TextView sharebttxt;
    protected LinearLayout sharebtll;

    protected void init() {
        mImageView = new ZoomImageView(mContext);
        loadingImageView = new ImageView(mContext);
        mImageView.setZoomImageViewSupperIcon(top, bottom, backGroud);
        progress = new CircleProgressBar(mContext, null);
        progress2 = new ProgressBar(mContext);
        speedCheckTV = new TextView(mContext);
        
        issueCheckTV = new TextView(mContext);
        // Layout params for this container itself, filling its parent and centred.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        
        
        // Both image views share this params object. loadingImageView is added second, so it draws
        // on top of mImageView.
        params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(params);
        this.addView(mImageView);

        loadingImageView.setLayoutParams(params);
        this.addView(loadingImageView);

        // Centred vertical column that stacks the progress views, the speed label and the preview
        // button over the images.
        LinearLayout llll = new LinearLayout(mContext);
        llll.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams paramsqq = new FrameLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsqq.gravity = Gravity.CENTER;
        llll.setLayoutParams(paramsqq);

        LinearLayout.LayoutParams paramsq = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsq.gravity = Gravity.CENTER;
        progress.setLayoutParams(paramsq);
        progress.setEnabled(true);              	
        llll.addView(progress);


        if(!isServer)
		{
			progress2.setLayoutParams(paramsq);
			progress2.setEnabled(true);
			progress2.setIndeterminate(true);
            progress2.setIndeterminateDrawable(ContextCompat.getDrawable(mContext, LocalResource.getInstance().GetDrawableID("video_loading")));
			llll.addView(progress2);
		}
        LinearLayout.LayoutParams paramsSpd = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsSpd.gravity = Gravity.CENTER;
        paramsSpd.topMargin = 30;
        paramsSpd.leftMargin = 30;
        paramsSpd.rightMargin = 30;
        speedCheckTV.setLayoutParams(paramsSpd);
        speedCheckTV.setText("Downloading...");
        speedCheckTV.setTextColor(Color.parseColor("#ff009688"));
        llll.addView(speedCheckTV);
        
        // paramsSpd is the same object already given to speedCheckTV, so this also raises
        // speedCheckTV's top margin from 30 to 50.
        paramsSpd.topMargin = 50;
        issueCheckTV.setLayoutParams(paramsSpd);
        issueCheckTV.setText("Change to Preview mode");
        issueCheckTV.setTextColor(Color.parseColor("#ff009688"));
        issueCheckTV.setBackgroundResource(LocalResource.getInstance().GetDrawableID("shape_bg2"));
        issueCheckTV.setPadding(20, 25, 20, 25);
        issueCheckTV.setClickable(true);
        // The flag defaults to true when the key is missing, so the button stays hidden unless the
        // preference has been saved as false.
        SharedPreferences sp = mContext.getSharedPreferences("ViewFileBase", Context.MODE_PRIVATE);
		boolean isGeneral = sp.getBoolean("ifGeneralMode", true);
		if (isGeneral) {
			issueCheckTV.setVisibility(View.GONE);
		} else {
			issueCheckTV.setVisibility(View.VISIBLE);
		}
        llll.addView(issueCheckTV);
        
        this.addView(llll);
        // Switches the screen to a white background with visible bars, resets the label and hides
        // the button. It then posts message 108 so the handler can act on the mode change.
        issueCheckTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				backGroud.setBackgroundColor(Color.rgb(255, 255, 255));
				top.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.VISIBLE);
				speedCheckTV.setText("Downloading...");
				issueCheckTV.setVisibility(View.GONE);
				Message message=Message.obtain();
		        message.what=108;
		        handler.sendMessage(message);
			}
		});
    }
    
    public TextView speedCheckTV;
    protected TextView issueCheckTV;

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Used only in the failure fallback, where PathUtil.GetCachedFilePath turns it into the path
     * of a cached copy.
     */
    private String serverFilePath = "";

    public String getIvUrl() {
        return ivUrl;
    }
    
    String ivUrl = "";

    public void setPath(String filePath) {
        this.serverFilePath = filePath;
    }
    
    
    public void setUrl(String urlString, final String title, final DisplayImageOptions opt) {
    	titleNow = title;
    	this.ivUrl = urlString;
        try {
            // Example: with "...&checkLocalPath=/Pics/a.jpg&size=lg", the text between the two
            // markers, minus the marker, is "/Pics/a.jpg", which is then appended to the SD card
            // root. If "&size=" is absent or comes first, substring throws; the exception is
            // caught and the remote URL is kept.
            if(urlString.contains("&checkLocalPath=")) {
                String str = PathUtil.GetSDCardRoot() + urlString.substring(urlString.indexOf("&checkLocalPath="), urlString.indexOf("&size=")).replace("&checkLocalPath=", "");
                File file = new File(str);
                // Only an existing file replaces the URL; otherwise the image downloads from
                // urlString.
                if (file.exists()) {
                	this.ivUrl = "file://" + str;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageLoader.getInstance().displayImage(this.ivUrl, mImageView, opt, new SimpleImageLoadingListener() {
        	
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                boolean checkIfServerImage = false;
                String message = null;
                
				// Every case except DECODING_ERROR sets checkIfServerImage, which sends control to
				// the cached-copy fallback below.
				switch (failReason.getType()) {
				case IO_ERROR:
					checkIfServerImage = true;
					// The network-error text is only set when InternetState equals "00"; otherwise
					// message stays null and no toast appears.
					if (ApplicationBase.getInstance().InternetState.equalsIgnoreCase("00")) {
						message = LocalResource.getInstance().GetString("API_Descr_NetworkError");
					}
					break;
				case DECODING_ERROR:
                	File file;
                    if (imageUri.startsWith("file://")) {
                        file = new File(imageUri.replace("file://", "").trim());
                    } else {
                        file = ImageLoader.getInstance().getDiskCache().get(imageUri);
                    }
                    
                    if (file.exists() && handler != null && !StringUtil.IsMovie(file.getName())) {
                    	// Encrypted files are handed to the handler for decryption
                    	if (FileKeys.containKey(file)) {
                            Message message2 = handler.obtainMessage();
                            // The item carries this view and the display options, so the handler
                            // can show the decrypted result in the same page; the handler receives
                            // it as message 501.
                            DecryptionItem decryptionItem = new DecryptionItem();
                            decryptionItem.filePath = file.getAbsolutePath();
                            decryptionItem.fileName = title;
                            decryptionItem.uriPath = imageUri;
                            decryptionItem.tiv = TouchImageView_server_local.this;
                            decryptionItem.opt = opt;
                            // The item type follows isServer, so the handler can tell server
                            // images from local ones.
                            if (isServer) {
                            	decryptionItem.itemType = DecryptionItemType.ServerImage;
                            } else {
                            	decryptionItem.itemType = DecryptionItemType.LocalImage;
                            }
                            message2.obj = decryptionItem;
                            message2.what = 501;
                            handler.sendMessage(message2);
						}
					}
                    
                	break;
				case NETWORK_DENIED:
					checkIfServerImage = true;
					message = "Downloads are denied";
					break;
				case OUT_OF_MEMORY:
					checkIfServerImage = true;
					message = "Out Of Memory error";
					break;
				case UNKNOWN:
					checkIfServerImage = true;
					message = "";
					break;
				default:
					checkIfServerImage = true;
					break;
				}
                // Local video files cannot decode as images, so a MINI_KIND video thumbnail is
                // tried first.
                if(imageUri != null && imageUri.startsWith("file://") && StringUtil.IsMovie(imageUri)){
					Bitmap mbBitmap = ThumbnailUtils.createVideoThumbnail(imageUri, MediaStore.Video.Thumbnails.MINI_KIND);
					if(mbBitmap != null){
						super.onLoadingComplete(imageUri, view, mbBitmap);
					}else {
						// No thumbnail could be made, so a generic video icon is shown instead.
						String bmpuri = "drawable://" + LocalResource.getInstance().GetDrawableID("icon_large_video");
                        ImageLoader.getInstance().displayImage(bmpuri, mImageView, opt);
					}
                }else if(checkIfServerImage){
                    try {
                    	loadingImageView.setVisibility(View.GONE);
                        String urlPath = PathUtil.GetCachedFilePath(serverFilePath, "");
						File file=new File(urlPath);
                        if(file.exists()){
                            urlPath = "file://" + urlPath;
                            ImageLoader.getInstance().displayImage(urlPath, mImageView, opt);
                        }else{
							String bmpuri = "drawable://" + LocalResource.getInstance().GetDrawableID("downloderror");
							ImageLoader.getInstance().displayImage(bmpuri, mImageView, opt);
                        }
                    }catch (Exception e){
						XLog.logINFOToFile("ShowFailImg", e.toString());
                    }
                }else if(!imageUri.startsWith("file://") || !StringUtil.IsMovie(imageUri)){
					loadingImageView.setVisibility(VISIBLE);
					String bmpuri = "drawable://" + LocalResource.getInstance().GetDrawableID("downloderror");
					ImageLoader.getInstance().displayImage(bmpuri, loadingImageView, opt);
				}
				
                // UNKNOWN sets an empty message, so it produces no toast.
                if (message != null && !"".equalsIgnoreCase(message)) {
                	Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }

                // After any failure, all progress and status overlays are hidden.
                progress.setVisibility(View.GONE);
                if(progress2 != null){
                    progress2.setVisibility(View.GONE);
                }
                speedCheckTV.setVisibility(View.GONE);
				issueCheckTV.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
				if(isServer) {
					progress.setVisibility(View.VISIBLE);
					speedCheckTV.setVisibility(View.VISIBLE);
				}else if(imageUri.startsWith("file://") && progress2 != null){
            		progress2.setVisibility(View.VISIBLE);
            		progress.setVisibility(View.GONE);
            	}
            	// The preference is read again on every start, so a mode change takes effect on
            	// the next load.
            	SharedPreferences sp = mContext.getSharedPreferences("ViewFileBase", Context.MODE_PRIVATE);
        		boolean isGeneral = sp.getBoolean("ifGeneralMode", true);
        		if (isGeneral) {
        			issueCheckTV.setVisibility(View.GONE);
        			loadingImageView.setVisibility(View.GONE);
        		} else {
        			issueCheckTV.setVisibility(View.VISIBLE);
        			loadingImageView.setVisibility(View.VISIBLE);
        		}
        		
				// Starts a fresh speed-measuring window for this load.
				speedCaculateTimes = 0;
                speedCaculateStartTime = System.currentTimeMillis();
                speedCaculateStartSize = 0;
                
                mImageView.requestLayout();
				// Local views always hide the label, button and thumbnail, overriding the
				// preference branch above.
				if (!isServer) {
					speedCheckTV.setVisibility(View.GONE);
					issueCheckTV.setVisibility(View.GONE);
					loadingImageView.setVisibility(View.GONE);
				}
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Clears every overlay and resets the speed counters so the next load starts
                // clean.
                progress.setVisibility(View.GONE);
                if(progress2 != null){
                    progress2.setVisibility(View.GONE);
                }
                speedCheckTV.setVisibility(View.GONE);
				issueCheckTV.setVisibility(View.GONE);
				loadingImageView.setVisibility(View.GONE);
				speedCaculateTimes = 0;
                speedCaculateStartSize = 0;
                // Server views post message 200 with the title as obj, so handler must be non-null
                // for them.
                if (isServer) {
					Message message = Message.obtain();
	    			message.what = 200;
	    			message.obj = title;
	    			handler.sendMessage(message);
				}
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
            }
        }, new ImageLoadingProgressListener() {

            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Multiplying before dividing keeps integer precision: 250 of 1000 bytes gives 25.
                progress.setProgress(100*current / total);
                speedCaculateTimes++;
                // Every 10 callbacks, speed is the bytes gained since the window began divided by
                // the elapsed seconds. Example: 0 to 51200 bytes in 2000 ms gives 25600 B/s, shown
                // as "25.0 KB/s".
                if (speedCaculateTimes >= 10) {
                    double speed = (float)(current - speedCaculateStartSize) / ((System.currentTimeMillis() - speedCaculateStartTime) / 1000.0);
                    boolean isValid = true;
                    double displaySpeed = speed;
                    // When no time has elapsed, speed is infinite or NaN, and the BigDecimal
                    // constructor throws. isValid then stays false and the label keeps its old
                    // text.
                    try {
                        BigDecimal b = new BigDecimal(displaySpeed);
                        displaySpeed = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    } catch (Exception e) {
                        isValid = false;
                        e.printStackTrace();
                    }
                    if (isValid) {
                        if (displaySpeed >= 1024) {
                            displaySpeed /= 1024;
                            BigDecimal b = new BigDecimal(displaySpeed);
                            double displaySpeedFix2 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            // A second division by 1024 gives MB/s once the KB value reaches 1024.
                            if (displaySpeedFix2 >= 1024) {
                                BigDecimal b2 = new BigDecimal(displaySpeed / 1024);
                                displaySpeedFix2 = b2.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                speedStr = displaySpeedFix2 + " MB/s";
                            } else {
                                speedStr = displaySpeedFix2 + " KB/s";
                            }
                        } else {
                            speedStr = displaySpeed + " Byte/s";
                        }
                        // Both branches set the label. In general mode the button is made
                        // unclickable, and reading the same key again leaves it hidden.
                        SharedPreferences sp = mContext.getSharedPreferences("ViewFileBase", Context.MODE_PRIVATE);
                		boolean isGeneral = sp.getBoolean("ifGeneralMode", true);
                		if (!isGeneral) {
                			speedCheckTV.setText(speedStr);
                			issueCheckTV.setClickable(true);
                		} else {
                			speedCheckTV.setText(speedStr);
                			issueCheckTV.setClickable(false);
                			SharedPreferences sp2 = mContext.getSharedPreferences("ViewFileBase", Context.MODE_PRIVATE);
            				boolean isGeneral2 = sp2.getBoolean("ifGeneralMode", true);
            				if (isGeneral2) {
            					issueCheckTV.setVisibility(View.GONE);
            				} else {
            					issueCheckTV.setVisibility(View.VISIBLE);
            				}
                		}
                    }
                    // Starts the next window from the current byte count, whether or not the label
                    // was updated.
                    speedCaculateTimes = 0;
                    speedCaculateStartTime = System.currentTimeMillis();
                    speedCaculateStartSize = current;
                }
                // Throttles the network-type check to one look every 10 seconds, and only when
                // InternetState equals "01".
                if (System.currentTimeMillis() - lastCheckTime > 10000) {
                	if(ApplicationBase.getInstance().InternetState.equalsIgnoreCase("01")){
                		SharedPreferences sp = mContext.getSharedPreferences("ViewFileBase", Context.MODE_PRIVATE);
    					long editTime = sp.getLong("lastCheckNetTypeTime", 0);
    					// At most one network type check per hour
    					if (System.currentTimeMillis()-editTime > 1000*60*60){
    						Message message=Message.obtain();
    				        message.what=109;
    				        handler.sendMessage(message);
    				        // The time of the post is saved in preferences, so the one-hour limit
    				        // holds across views and restarts.
    				        SharedPreferences.Editor editor = sp.edit();
    				        editor.putLong("lastCheckNetTypeTime", System.currentTimeMillis());
    				        editor.commit();
    					}	
                	}	
                    lastCheckTime = System.currentTimeMillis();
                }
            }
        });
        // Loads the thumbnail variant, with the size parameter set to "th", into the top layer. It
        // is built from the caller's urlString even when ivUrl was switched to a local file.
        String thumbUrl = replaceAccessTokenReg(urlString, "size", "th");
        ImageLoader.getInstance().displayImage(thumbUrl, loadingImageView, opt);
    }
    
    /**
     * Starts at 0, so the first progress callback already passes the 10-second check.
     */
    private long lastCheckTime = 0;
    private int speedCaculateTimes = 0;
    String speedStr = "";
    private long speedCaculateStartTime;
    private long speedCaculateStartSize;
    
    /**
     * Replaces every "targetStr=value" pair, up to the next '&', with "targetStr=replaceStr".
     * Example: ("p?size=lg&x=1", "size", "th") gives "p?size=th&x=1"; a URL without the pair comes
     * back unchanged. targetStr is used as a regex pattern and replaceStr as a regex replacement,
     * so their special characters take effect.
     */
    public static String replaceAccessTokenReg(String targetUrl,String targetStr, String replaceStr){
        String reg = "(" + targetStr+"=[^&]*)";
        String sq = targetStr+ "=" + replaceStr;
        return targetUrl.replaceAll(reg, sq);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        mImageView.setScaleType(scaleType);
    }
    
    /**
     * Returns the result of APIFileDetail's StartRequest for fileID directly; the view's own state
     * is not touched.
     */
    public FuncResult<ObjItem> GetFileDetail(String fileID) {
        FuncResult<ObjItem> strResult = new APIFileDetail(fileID).StartRequest();
        return strResult;
    }
}
