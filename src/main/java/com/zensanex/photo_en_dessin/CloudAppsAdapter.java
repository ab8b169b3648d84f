/*
 * Supplies the rows of the cloud source list in CloudAppsDialog. Below API level 8 (FROYO) there
 * are two rows, Flickr then Google. From FROYO on there are three rows, Facebook, Flickr and
 * Google. CloudItemClickListener relies on this order to turn a clicked position back into a
 * source index.
 */
package com.zensanex.photo_en_dessin;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public final class CloudAppsAdapter extends BaseAdapter
{
	final CloudAppsDialog owner;
	private LayoutInflater inflater;
	private Context context;
	
	
	
	public CloudAppsAdapter(CloudAppsDialog owner, Context context)
	{
		this.owner = owner;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public final int getCount()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			return 2; // 2.1
		else
			return 3;
	}
	
	@Override
	public final Object getItem(int position)
	{
		// Rows carry no data object. Clicks are resolved by position alone, so null here and 0 for
		// the id below are enough.
		return null;
	}
	
	@Override
	public final long getItemId(int position)
	{
		return 0;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused as is. A new one is inflated without a parent, and the ListView
		// attaches it.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.contentlist_item, null);
		TextView title = (TextView) convertView.findViewById(R.id.text);
		ImageView icon = (ImageView) convertView.findViewById(R.id.image);
		// This must use the same version test as getCount. For example, on an old device position
		// 1 has to be Google, matching the two-row count; if the tests differed, a row could show
		// a stale icon and title from recycling.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
		{
		
			switch (position)
			{
				case 0:
					icon.setImageResource(R.drawable.icon_flickr);
					title.setText(context.getString(R.string.cloud_flickr));
					break;
				case 1:
					icon.setImageResource(R.drawable.icon_google);
					title.setText(context.getString(R.string.cloud_google));
					break;
			}
		}
		else
		{
			switch (position)
			{
				case 0:
					icon.setImageResource(R.drawable.icon_facebook);
					title.setText(context.getString(R.string.cloud_facebook));
					break;
				case 1:
					icon.setImageResource(R.drawable.icon_flickr);
					title.setText(context.getString(R.string.cloud_flickr));
					break;
				case 2:
					icon.setImageResource(R.drawable.icon_google);
					title.setText(context.getString(R.string.cloud_google));
					break;
			}
		}
		return convertView;
	}
	
}
