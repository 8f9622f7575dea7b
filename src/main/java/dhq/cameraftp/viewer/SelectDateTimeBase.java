/*
 * Shows a fixed list of dates as expandable groups, each opening onto the same list of hour
 * ranges. onCreate fills mGroupArray and mChildArray with hard-coded strings and attaches the
 * inner ExpandableAdapter. The adapter reads both lists by position and builds a fresh styled
 * TextView for every row. The back key closes the activity with a slide animation, and choosing a
 * child shows a toast with its group and child positions.
 */
package dhq.cameraftp.viewer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dhq.common.util.LocalResource;
import dhq.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SelectDateTimeBase extends Activity {
    private LinearLayout mLayout;
    private ExpandableListView mElv;
    private List<String> mGroupArray;
    /**
     * Holds one child list per group, indexed by group position; the adapter expects it to have
     * the same length as mGroupArray.
     */
    private List<List<String>> mChildArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LocalResource.getInstance().GetLayoutID("date_time_select"));
        mElv = (ExpandableListView)findViewById(LocalResource.getInstance().GetIDID("expandableListViewDateTime"));

        mGroupArray = new ArrayList<String>();
        mChildArray = new ArrayList<List<String>>();

        mGroupArray.add("2013-02-26");
        mGroupArray.add("2013-02-27");
        mGroupArray.add("2013-02-28");
        mGroupArray.add("2013-02-29");
        mGroupArray.add("2013-03-01");
        mGroupArray.add("2013-03-02");
        mGroupArray.add("2013-03-03");

        List<String> child = new ArrayList<String>();
        child.add("00:00AM-01:00AM");
        child.add("01:00AM-02:00AM");
        child.add("00:00AM-01:00AM");
        child.add("00:00AM-01:00AM");
        child.add("00:00AM-01:00AM");
        child.add("00:00AM-01:00AM");
        child.add("00:00AM-01:00AM");
        child.add("00:00AM-01:00AM");
        child.add("00:00AM-01:00AM");
        child.add("00:00AM-01:00AM");
        child.add("00:00AM-01:00AM");
        child.add("00:00AM-01:00AM");
        child.add("00:00AM-01:00AM");


        // Adds the same child list object once per group, so all seven dates show identical rows,
        // and a change to that list appears under every date.
        for(int i=0;i<mGroupArray.size();i++)
        {
            mChildArray.add(child);
        }

        mElv.setAdapter(new ExpandableAdapter(this));

        // A null indicator removes the default expand arrow from the group rows.
        mElv.setGroupIndicator(null);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press that comes too soon after the previous one is dropped, and returning false
        // leaves the event unconsumed.
        if (Utils.isFastDoubleClick()) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                // Called right after finish so that the exit uses these animations instead of the
                // default transition.
                overridePendingTransition(LocalResource.getInstance().GetAnimationID("in_from_left"), LocalResource.getInstance().GetAnimationID("out_to_left"));
                return true;
        }
        return false;
    }
    /**
     * Adapter over the activity's two lists. Every lookup is by position, and a position past the
     * end of a list throws IndexOutOfBoundsException.
     */
    public class ExpandableAdapter extends BaseExpandableListAdapter
    {
        Activity activity;

        public ExpandableAdapter(Activity act)
        {
            activity=act;
        }

        //返回指定的child数据
        public Object getChild(int groupPosition, int childPosition)
        {
            return mChildArray.get(groupPosition).get(childPosition);
        }
        //必要方法，返回child的个数
        public int getChildrenCount(int groupPosition)
        {
            return mChildArray.get(groupPosition).size();
        }
        //获取当前父item的数据，必要方法
        public Object getGroup(int groupPosition)
        {
            return mGroupArray.get(groupPosition);
        }
        //必要方法
        public int getGroupCount()
        {
            return mGroupArray.size();
        }
        //必要方法
        public long getChildId(int groupPosition, int childPosition)
        {
            // Ids are just positions, and hasStableIds returns false, so a row's id changes
            // whenever its position does.
            return childPosition;
        }
        //必要方法
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }
        //必要方法
        public boolean hasStableIds()
        {
            return false;
        }
        //必要方法
        public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent)
        {
            // convertView is ignored, so each call creates a new TextView instead of reusing one
            // that has scrolled off screen.
            return getGroupGenericView(mGroupArray.get(groupPosition));
        }
        //必要方法，每一项child的实现
        public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent)
        {
            return getChildGenericView(mChildArray.get(groupPosition).get(childPosition));
        }
        //扩展方法
        public TextView getGenericView(String String)
        {
            // Layout parameters for the ExpandableListView
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 64);
            TextView textView = new TextView(activity);
            textView.setLayoutParams(lp);
            // Center the text vertically
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Set the text starting position
            textView.setPadding(36, 0, 0, 0);
            textView.setText(String);
            return textView;
        }
        //扩展方法
        public TextView getGroupGenericView(String String)
        {
            // Layout parameters for the ExpandableListView
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 64);
            // Rows are 64 pixels high with 36 pixels of left padding, given as raw pixel values
            // that are not scaled for screen density.
            TextView textView = new TextView(activity);
            textView.setLayoutParams(lp);
            // Center the text vertically
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Set the text starting position
            textView.setPadding(36, 0, 0, 0);
            textView.setText(String);
            TextPaint paint=textView.getPaint();
            // Bold comes from the paint's fake-bold flag, and group text is set at 20 sp against
            // 15 sp for child rows.
            paint.setFakeBoldText(true);
            paint.setColor(Color.BLACK);
            textView.setTextSize(20);
            return textView;
        }

        public TextView getChildGenericView(String String)
        {
            // Layout parameters for the ExpandableListView
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 64);
            TextView textView = new TextView(activity);
            textView.setLayoutParams(lp);
            // Center the text vertically
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Set the text starting position
            textView.setPadding(36, 0, 0, 0);
            textView.setText(String);
            TextPaint paint=textView.getPaint();
            paint.setFakeBoldText(true);
            paint.setColor(Color.BLACK);
            textView.setTextSize(15);
            return textView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // The toast shows whenever the list asks whether a child is selectable, which includes
            // child taps; returning true keeps every child enabled.
            Toast.makeText(SelectDateTimeBase.this, "groupPosition="+groupPosition+" / childPosition="+childPosition, Toast.LENGTH_SHORT).show();
            return true;
        }
    }
}
