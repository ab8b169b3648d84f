/*
 * Feeds a grid with the photos of a PhotoList, and getCount follows the list size. For each
 * position, getView inflates a cloud_grid_item layout only when no recycled cell is given, keeps
 * its title and image views in a GridViewHolder tag, and fills them from the photo at that
 * position. Thumbnails load through the owning FlickrMainActivity's imageLoader from each photo's
 * small square URL.
 */
package com.zensanex.photo_en_dessin.cloud.flickr;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.googlecode.flickrjandroid.photos.Photo;
import com.googlecode.flickrjandroid.photos.PhotoList;
import com.zensanex.photo_en_dessin.R;

public final class FlickrGridAdapter extends BaseAdapter {

	final FlickrMainActivity activity;
	private Activity context;
    private LayoutInflater inflater;
    /**
     * Package-visible so the item click listener can look up the tapped photo by the same
     * position.
     */
    PhotoList photos;

    public FlickrGridAdapter(FlickrMainActivity globalcontext, Activity a, PhotoList photos1)
    {
        super();
        inflater = null;
        activity = globalcontext;
        context = a;
        photos = photos1;
        inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    }

    public final int getCount()
    {
        return photos.size();
    }

    public final Object getItem(int position)
    {
        // Returns the boxed position, not the Photo; the item click listener reads photos by
        // position instead.
        return Integer.valueOf(position);
    }

    public final long getItemId(int position)
    {
        return (long)position;
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
        Photo photo = photos.get(position);
        View vi = convertView;
        GridViewHolder holder;
        // Only a fresh cell is inflated and tagged; a recycled one reuses the holder stored in its
        // tag, avoiding repeated findViewById calls.
        if (convertView == null)
        {
            vi = inflater.inflate(R.layout.cloud_grid_item, null);
            holder = new GridViewHolder(activity);
            holder.title = (TextView)vi.findViewById(R.id.imageTitle);
            holder.image = (ImageView)vi.findViewById(R.id.grid_image);
            vi.setTag(holder);
        } else
        {
            holder = (GridViewHolder)vi.getTag();
        }
        // Recycled views must show the title of their current item.
        holder.title.setText(photo.getTitle());
        activity.imageLoader.displayImage(photo.getSmallSquareUrl(), holder.image);
        return vi;
    }
}
