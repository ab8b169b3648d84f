/*
 * Binds UploadItem entries to rows of the upload list, reusing recycled rows through a ViewHolder
 * kept in each row's tag. Each row shows the file name, the network name with a capitalised first
 * letter, a thumbnail and a status icon chosen by upload status. Only failed uploads get a visible
 * cancel button and a clickable refresh icon. Both icons carry the upload id as their tag for the
 * click listeners.
 */
package com.zensanex.photo_en_dessin.cloud.upload;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensanex.photo_en_dessin.R;

import java.io.File;
import java.util.List;

public final class UploadListAdapter extends ArrayAdapter<UploadItem> {
    
    /**
     * Owning activity: the click listeners reach it through this field, and getView asks it to
     * load thumbnails.
     */
    final UploadManagerActivity activity;
    
    /** The inflater used for list item instantiation. */
    private LayoutInflater inflater;
    
    public UploadListAdapter(final UploadManagerActivity activity, final Activity context, final List objects) 
    {
        super(context, R.layout.uploadmanager_item, objects);
        this.activity = activity;
        
        inflater = LayoutInflater.from(context);
    }


    @Override
    public final boolean isEnabled(final int position) {
        // This makes sure that list item selection colors aren't applied
        return false;
    }

    /**
     * This method is responsible for instantiating the list item views.
     */
    @Override
    public final View getView(final int position, final View v, final ViewGroup parent) {
        final ViewHolder holder;
        View view;
        // A recycled row already holds its ViewHolder, so the findViewById lookups happen once per
        // inflated row.
        if (v != null) {
            view     = v;
            holder = (ViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.uploadmanager_item, parent, false);
            holder = new ViewHolder(this);
            holder.fileImage = (ImageView)view.findViewById(R.id.imageview_file);
            holder.fileName = (TextView)view.findViewById(R.id.textview_filename);
            holder.socialName = (TextView)view.findViewById(R.id.textview_social_name);
            holder.statusImage = (ImageView)view.findViewById(R.id.imageview_status);
            holder.cancelButton = (ImageView)view.findViewById(R.id.imageview_cancel);
            view.setTag(holder);
        }


        final UploadItem upload = getItem(position);
        File file = new File(upload.filePath);
        holder.fileName.setText(file.getName());
        // For example, "twitter" becomes "Twitter"; the network name must be non-empty for
        // substring(0, 1).
        holder.socialName.setText(
                (new StringBuilder()).append(upload.network.substring(0, 1).toUpperCase()).append(upload.network.substring(1)).toString()
                );

        holder.cancelButton.setTag(upload.id);
        ImageView cancelButton = holder.cancelButton;
        // Rows are recycled, so the listener is cleared first; otherwise a row reused from a
        // failed upload would keep its handler.
        cancelButton.setOnClickListener(null);
        
        if(upload.status == UploadStatus.FAILED) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setImageResource(R.drawable.upload_cancel_button);
            cancelButton.setOnClickListener(new CancelClickListener(this));
        } else {
            cancelButton.setVisibility(View.INVISIBLE);

        }

        holder.statusImage.setTag(upload.id);
        UploadStatus status = upload.status;
        ImageView imgView = holder.statusImage;
        // Clickability, listener, image and background are all reset before branching, because a
        // recycled row may still carry the previous item's state, such as the animated background.
        imgView.setClickable(false);
        imgView.setOnClickListener(null);
        imgView.setImageBitmap(null);
        imgView.setBackgroundColor(Color.TRANSPARENT);
        if(status == UploadStatus.WAITING)
        {
            imgView.setImageResource(R.drawable.icon_upload_waiting);
        } else
        {
            if(status == UploadStatus.UPLOADING)
            {
                imgView.setBackgroundResource(R.drawable.anim_upload);
                // AnimationStarter does the cast and start 200 ms later; statuses other than the
                // four handled leave the icon empty.
                imgView.postDelayed(new AnimationStarter(this, imgView), 200L);
            } else
            if(status == UploadStatus.FAILED)
            {
                imgView.setClickable(true);
                imgView.setImageResource(R.drawable.upload_refresh_button);
                imgView.setOnClickListener(new RefreshClickListener(this));
            } else
            if(status == UploadStatus.SUCCESSED)
                imgView.setImageResource(R.drawable.icon_upload_success);
        }
        // The thumbnail is requested for every row, whatever its status.
        activity.showThumbnail(holder.fileImage, upload.filePath);
        return view;
    }
}
