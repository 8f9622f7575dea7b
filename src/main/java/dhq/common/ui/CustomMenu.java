/*
 * Popup menu pinned to the bottom of the screen that lays its items out in a grid of table rows.
 * show() builds the popup from mMenuItems, uses the portrait or landscape column count, and wires
 * each enabled item to the listener. mIsShowing and mPopupWindow carry the state between calls.
 * While the menu is showing, setMenuItems is refused and a second show() does nothing until hide()
 * clears both fields.
 */
package dhq.common.ui;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import dhq.common.util.LocalResource;

import java.util.ArrayList;

public class CustomMenu {
	
	private OnMenuItemSelectedListener mListener;
	private Context mContext = null;
	private LayoutInflater mLayoutInflater = null;
	

	private PopupWindow mPopupWindow = null;
    private boolean mIsShowing = false;
    private boolean mHideOnSelect = true;
	
	private ArrayList<CustomMenuItem> mMenuItems;
	/**
	 * Row count from the last show(), rounded up so that a partly filled final row is counted.
	 */
	private int mRows = 0;
	private int mItemsPerLineInPortraitOrientation = 4;
	private int mItemsPerLineInLandscapeOrientation = 6;
	
	public interface OnMenuItemSelectedListener {
		public void MenuItemSelectedEvent(CustomMenuItem ci); 
	}
	 
	public CustomMenu(Context context, OnMenuItemSelectedListener listener, LayoutInflater layoutInflater) 
	{
		mListener = listener;
		mMenuItems = new ArrayList<CustomMenuItem>();
		mContext = context;
		mLayoutInflater = layoutInflater;
	}
	
	public boolean isShowing() {
		return mIsShowing;
	}
	
	public void setHideOnSelect(boolean hideOnSelect) {
		mHideOnSelect = hideOnSelect;
	}
	 
	public void setItemsPerLineInPortraitOrientation(int itemsPerLine) {   	 
		mItemsPerLineInPortraitOrientation = itemsPerLine; 
	}
	
	public void setItemsPerLineInLandscapeOrientation(int itemsPerLine) {
		
		mItemsPerLineInLandscapeOrientation = itemsPerLine;	
	}

	/**
	 * The given list is kept as is, not copied, so later changes by the caller show up on the next
	 * show().
	 */
	public synchronized void setMenuItems(ArrayList<CustomMenuItem> menuItems) throws Exception { 
		
		if (mIsShowing) throw new Exception("Menu list may not be modified while menu is displayed.");
			
		mMenuItems = menuItems; 
	}

	public synchronized void show(View parentView) {
		
		if (mContext == null) return;
		
		// Set before the empty-list return, so with no items isShowing() stays true and
		// setMenuItems is refused until hide().
		mIsShowing = true;
		
		int itemCount = mMenuItems.size();
	 
		if (itemCount < 1) {
			
			return;
		}

		if (mPopupWindow != null) return;

		final Display defaultDisplay = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Landscape simply means the display is wider than it is tall.
		final boolean landscape = (defaultDisplay.getWidth() > defaultDisplay.getHeight());
		
		View menuView = mLayoutInflater.inflate(LocalResource.getInstance().GetLayoutID("custom_menu"), null);

		mPopupWindow = new PopupWindow(menuView, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopupWindow.setWidth(defaultDisplay.getWidth());
		mPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		
		
		final int itemsPerLine =  landscape ? mItemsPerLineInLandscapeOrientation : mItemsPerLineInPortraitOrientation;
		
		// Ceiling division. Example: 10 items at 4 per line gives 10 / 4 = 2, remainder 2, so 3
		// rows; 3 items at 4 per line gives 1 row. A column count of zero makes the division throw
		// ArithmeticException.
		if (itemCount < itemsPerLine) {
		
			mRows = 1;
		} 
		else {
			
			mRows = itemCount / itemsPerLine; 
			if (itemCount % itemsPerLine != 0) mRows += 1; 
		}
		
		final TableLayout tl = (TableLayout) menuView.findViewById(LocalResource.getInstance().GetIDID("custom_menu_table"));
		tl.removeAllViews(); 
		tl.setPadding(1,1,1,1);
		
		// The 2 pixels match the table's 1-pixel padding on each side. Example: a 1080-pixel
		// display at 4 per line gives (1080 - 2) / 4 = 269.
		final int menuItemMinWidth = (itemsPerLine > 0) ? (defaultDisplay.getWidth() - 2) / itemsPerLine : 0;

		for (int row = 0; row < mRows; row++) {
			
			TableRow tableRow = new TableRow(mContext);
			
			tableRow.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));

			for (int i = 0; i < itemsPerLine; i++) {
				
				int index = row * itemsPerLine + i;
				
				// Only the last row can be partial; its empty slots are left out.
				if (index >= itemCount) break;
				
				final CustomMenuItem cmi = mMenuItems.get(index);
				
				View customMenuItemView = mLayoutInflater.inflate(LocalResource.getInstance().GetLayoutID("custom_menu_item"), null);
				customMenuItemView.setEnabled(cmi.getEnable());
				
				TextView textView = (TextView) customMenuItemView.findViewById(LocalResource.getInstance().GetIDID("custom_menu_item_caption"));
				textView.setText(cmi.getCaption());	
				textView.setEnabled(cmi.getEnable());
				
				ImageView imageView = (ImageView) customMenuItemView.findViewById(LocalResource.getInstance().GetIDID("custom_menu_item_icon"));
				imageView.setImageResource(cmi.getImageResourceId());
				imageView.setEnabled(cmi.getEnable());
				
				// Disabled items get no click listener, so tapping them does nothing.
				if (cmi.getEnable()) 
					
				{ customMenuItemView.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { 
					
					mListener.MenuItemSelectedEvent(cmi);
					// The listener runs before the menu hides, so it can still read the menu's
					// state.
					if (mHideOnSelect) hide();
			 
				}});}
				
				
				customMenuItemView.setPadding(0,0,0,0);
				if (menuItemMinWidth > 0) customMenuItemView.setMinimumWidth(menuItemMinWidth);
				tableRow.addView(customMenuItemView);
				
			}
			
			tl.addView(tableRow);
		}
	}
	
	/**
	 * Dropping the popup makes the next show() rebuild it from the current items.
	 */
	public synchronized void hide() {
		mIsShowing = false;
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}

	}

}
