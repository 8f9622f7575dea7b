/*
 * Shows the entries of the hosting activity's mData list as rows with a delete button, each entry
 * being a map with img, title, info, info2 and path keys. The adapter keeps no data of its own:
 * its count and row contents are read from the activity's list on every call. Confirming a delete
 * removes what is at the entry's path, drops the entry from the list and refreshes the rows, then
 * shows the empty view once none remain.
 */
package dhq.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import dhq.cameraftpremoteviewer.MainTabActionBase;
import dhq.common.util.FileUtil;
import dhq.common.util.LocalResource;

import java.io.File;

public class SavedDataAdapter extends BaseAdapter
{
	private final MainTabActionBase mActivity;
	private final LayoutInflater mInflater;

	public SavedDataAdapter(Activity m)
	{
		// The cast throws ClassCastException if an Activity that is not a MainTabActionBase is
		// passed.
		mActivity = ((MainTabActionBase)m);
		mInflater = LayoutInflater.from(mActivity);
	}
	
	@Override
	public int getCount()
	{
		return mActivity.mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A ViewHolder stored in the row's tag spares repeated findViewById lookups when a row is
		// recycled; layout and view ids are looked up by name through LocalResource.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(LocalResource.getInstance().GetLayoutID("rootlist"), null);
			holder.img = (ImageView) convertView.findViewById(LocalResource.getInstance().GetIDID("img"));
			holder.title = (TextView) convertView.findViewById(LocalResource.getInstance().GetIDID("title"));
			holder.info = (TextView) convertView.findViewById(LocalResource.getInstance().GetIDID("info"));
			holder.info2 = (TextView) convertView.findViewById(LocalResource.getInstance().GetIDID("info2"));
			holder.deleteshots = (Button) convertView.findViewById(LocalResource.getInstance().GetIDID("deleteshots"));
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.img.setImageBitmap((Bitmap)mActivity.mData.get(position).get("img"));
		holder.title.setText((String)mActivity.mData.get(position).get("title"));
		holder.info.setText((String)mActivity.mData.get(position).get("info"));
		holder.info2.setText((String)mActivity.mData.get(position).get("info2"));
		// A new listener is set on every bind, so a recycled button acts on the position it
		// currently shows.
		holder.deleteshots.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setMessage(LocalResource.getInstance().GetString("suredelete"));
				builder.setNegativeButton(LocalResource.getInstance().GetString("button_cancel"), null);
				builder.setPositiveButton(LocalResource.getInstance().GetString("button_ok"),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								File file = new File((String)mActivity.mData.get(position).get("path"));
								// A path that no longer exists is skipped, yet the entry is still
								// removed from the list below.
								if (file.exists())
								{
									FileUtil.deleteFolder(file);
								}
								mActivity.mData.remove(position);
								SavedDataAdapter.this.notifyDataSetChanged();

								// Once the last entry is gone, the empty view is made visible and
								// attached to rootList.
								if (getCount() <= 0)
								{
									mActivity.savedEmptyView.setVisibility(View.VISIBLE);
									mActivity.rootList.setEmptyView(mActivity.savedEmptyView);
								}
							}
						});
				builder.create().show();
			}
		});
		return convertView;
	}

	public static final class ViewHolder
	{
		public ImageView img;
		public TextView title;
		public TextView info;
		TextView info2;
		Button deleteshots;
	}

}
