/*
 * Shows a swipeable guide of four inflated pages in a ViewPager, with a row of indicator dots
 * below it and an exit button. onCreate sets the layout and then builds the pages, button and
 * pager before initDots. initDots sizes its array from the page list, so it needs initViews to
 * have run first. Each page selection reaches onPageSelected, which moves the one disabled
 * (selected) dot. The exit button records in shared preferences that the guide was seen, then
 * finishes the activity.
 */
package dhq.cameraftp.viewer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import dhq.common.util.LocalResource;
import dhq.common.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IntroductionBase2 extends SecureParamsBase implements ViewPager.OnPageChangeListener {

	/**
	 * Static, so it outlives the activity instance; read in initViews and onPageSelected, and
	 * reset to false on destroy and when page index 3 is selected.
	 */
	public static boolean shouldHideQuitBtn = false;
	
    private ViewPager vp;
    private ViewPagerAdapter vpAdapter;
    private List<View> views;
  

    //底部小点图片
    private ImageView[] dots ;
   
    //记录当前选中位置
    private int currentIndex;
	private LinearLayout btnQuit;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, which finds the quit button, pager, dot
		// container and play button by id inside it.
		setContentView(LocalResource.getInstance().GetLayoutID("guide"));
		 //初始化页面
        initViews();

        //初始化底部小点
        initDots();
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static flag so the next guide instance starts from the default.
		shouldHideQuitBtn = false;
	}



	private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this);

		int sw = ScreenUtils.getScreenWidth(this);
		int sh = ScreenUtils.getScreenHeight(this);
		// Height that keeps the screen width in a 768:1024 proportion; for sw = 1080 this is 1080
		// / 768 * 1024 = 1440, and margin is the screen height minus that, negative on shorter
		// screens.
		int actualHeight = (int) (sw * 1.0 / 768.0 * 1024.0);
		int margin = sh - actualHeight;
		
		int dpMargin;
		// Only screens wider than 768 px get an offset, a third of the leftover height after
		// pxToDp; for example sh = 1920 leaves margin 480 px. Otherwise -1 makes addImageMarginTop
		// return at once.
		if(sw>768) {
			dpMargin = ScreenUtils.pxToDp(this, margin)/3;
		} else {
			dpMargin = -1;
		}
		
		views = new ArrayList<View>();
		//初始化引导图片列表
        views.add(inflater.inflate(LocalResource.getInstance().GetLayoutID("what_new_one"), null));
        views.add(inflater.inflate(LocalResource.getInstance().GetLayoutID("what_new_two"), null));
        views.add(inflater.inflate(LocalResource.getInstance().GetLayoutID("what_new_three"), null));
        views.add(inflater.inflate(LocalResource.getInstance().GetLayoutID("what_new_four"), null));

        
        btnQuit = (LinearLayout)this.findViewById( LocalResource.getInstance().GetIDID("iv_start"));
        btnQuit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the same "CameraFTPViewer" preferences file as LogoffApp; commit writes
				// synchronously, before the activity finishes.
				SharedPreferences sharedPreferences= getSharedPreferences("CameraFTPViewer", MODE_PRIVATE);
				SharedPreferences.Editor edit = sharedPreferences.edit();
				//存入数据
				edit.putString("isfirst", "no");
				//提交修改
				edit.commit();
				
				
				for(Iterator<View> it = views.iterator(); it.hasNext(); ) {
					View item = it.next();
					// Each page root must be a RelativeLayout whose first child is an ImageView,
					// or these casts throw ClassCastException.
					ImageView image = (ImageView)((RelativeLayout)item).getChildAt(0);
				}
				
				System.gc();
				
				IntroductionBase2.this.finish();
			}
		});
        if(!shouldHideQuitBtn) {
        	btnQuit.setVisibility(View.VISIBLE);
        } else {
        	btnQuit.setVisibility(View.VISIBLE);
        }
        
        //初始化Adapter
        vpAdapter = new ViewPagerAdapter(views,this);
        vp = (ViewPager) findViewById( LocalResource.getInstance().GetIDID("viewpager"));
        vp.setAdapter(vpAdapter);
        vp.setCurrentItem(0);
        // ViewPager treats limits below 1 as 1, so one page on each side of the current one stays
        // built.
        vp.setOffscreenPageLimit(0);
        //绑定回调
        vp.addOnPageChangeListener(this);
        
        // Runs after the adapter is attached; any dpMargin of zero or less leaves the layout
        // untouched.
        addImageMarginTop(dpMargin);
    }

    /**
     * 初始化底部小点
     */
    private void initDots() {
    	
        // The "ll" container must hold at least one ImageView child per page, or dots[i] is null
        // and setEnabled throws.
        LinearLayout ll = (LinearLayout) findViewById( LocalResource.getInstance().GetIDID("ll"));

        dots = new ImageView[views.size()];

        //循环取得小点图片
        for (int i = 0; i < views.size(); i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);
           
        }

        currentIndex = 0;
        // A disabled dot marks the selected page; the loop enabled every dot, so exactly one is
        // disabled after this.
        dots[currentIndex].setEnabled(false);//设置为选中状态
    }

    /**
     * 设置当前引导页
     */
    private void setCurrentDot(int position) {
        // Ignores out-of-range positions and reselection of the current page. Example: moving from
        // 0 to 2 disables dots[2], re-enables dots[0] and sets currentIndex to 2.
        if (position < 0 || position > views.size() - 1 || currentIndex == position) {
            return;
        }

        dots[position].setEnabled(false);
        dots[currentIndex].setEnabled(true);

        currentIndex = position;
    }

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentDot(position);

		// While the flag is set, reaching index 3, the last of the four pages, clears it, so later
		// selections skip this block.
		if(shouldHideQuitBtn) {
	        if(position == 3) {
	        	btnQuit.setVisibility(View.VISIBLE);
				shouldHideQuitBtn = false;
	        } else {
	        	btnQuit.setVisibility(View.VISIBLE);
	        }
		}
		
	}
    
    private void addImageMarginTop(int dpMargin) {
    	if(dpMargin<=0) return;
    	// The same value becomes the pager's top padding and, negated, the play button's top
    	// margin, so the button moves up by what the pager gains.
    	ViewPager pager = (ViewPager)findViewById( LocalResource.getInstance().GetIDID("viewpager"));
    	ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)pager.getLayoutParams();

    	pager.setPadding(0, dpMargin, 0, 0);
    	// Setting the params again makes the pager request a new layout pass.
    	pager.setLayoutParams(margin);
    	
    	ImageButton ib = (ImageButton)findViewById( LocalResource.getInstance().GetIDID("playbtn"));
    	// The play button's parent must be a LinearLayout for this cast.
    	LinearLayout.LayoutParams ibla = (LinearLayout.LayoutParams)ib.getLayoutParams();
    	ibla.topMargin = -dpMargin;

    	ib.setLayoutParams(ibla);
    }
}
