/*
 * Holds one entry for CustomMenu: a caption, an icon resource, an id and an enabled flag. New
 * items start enabled, with the id and icon at -1.
 */
package dhq.common.ui;

public class CustomMenuItem {
	
	private String mCaption = null;
	/**
	 * The icon is passed as is to ImageView.setImageResource when the menu is built.
	 */
	private int mImageResourceId = -1;
	private int mId = -1;

	private boolean mEnable = true;

   public void setEnable(boolean enable) {
	   
	   mEnable = enable;
   }
   
   public boolean getEnable() {
	  
	   return mEnable;
   }
   
   public void setCaption(String caption) {
	   
	   mCaption = caption;
   }
   
   public String getCaption() {
	   
	   return mCaption;
   }
   
   public void setImageResourceId(int imageResourceId) {
	   
	   mImageResourceId = imageResourceId;
   }
   
   public int getImageResourceId() {
	   
	   return mImageResourceId;
   } 
   
   public void setId(int id) {
	   
	   mId = id;
   }
   
   public int getId() {
	   
	   return mId;
   }

}
