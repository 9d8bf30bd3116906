/*
 * Backs the photo grid. Each cell shows an item's title and image. Paths starting with "file:" are
 * decoded here on the calling thread, scaled to at most 200 px on the longest side, and any other
 * URL goes to Universal Image Loader. Taps on the image and on the delete control are passed to
 * the optional listener with the cell's position; deletion itself is left to the listener.
 */
package org.ixvito.emteclient.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import org.ixvito.emteclient.MyUtils;
import org.ixvito.emteclient.R;
import org.ixvito.emteclient.beans.ImageItemJSON;

/**
 * Photo grid of an OT. A tap on a photo or on its delete control (shown only when deletable) is
 * handed to the listener.
 */
public class GridViewAdapter extends ArrayAdapter<ImageItemJSON> {

    public interface OnItemClickListener {
        void onItemClick(GridViewAdapter adapter, View v, int position);

        void onItemDelete(GridViewAdapter adapter, View v, int position);
    }

    /**
     * Layout of each cell; it must contain the image, text and imageButton views looked up in
     * getView.
     */
    private final int layoutResourceId;
    private final boolean deletable;
    /**
     * May stay null, in which case taps do nothing.
     */
    private OnItemClickListener listener;

    public GridViewAdapter(Context context, int layoutResourceId, List<ImageItemJSON> data, boolean deletable) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.deletable = deletable;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        ImageItemJSON item = getItem(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        ((TextView) convertView.findViewById(R.id.text)).setText(item.getImgTitle());
        if (item.getImgURL().startsWith("file:")) {
            // split(":")[1] keeps only the text between the first and second colon, so
            // "file:/a/b.jpg" gives "/a/b.jpg" and a path holding another colon is cut there. A
            // file that can't be decoded gives null, which leaves the image empty.
            image.setImageBitmap(MyUtils.resizeImageBitmap(item.getImgURL().split(":")[1], 200));
        } else {
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Only the first init sets the loader's configuration; later calls keep it and only
            // log a warning.
            imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
            imageLoader.displayImage(item.getImgURL(), image);
        }
        // Listeners are set again on every bind, so a recycled cell always reports its current
        // position.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(GridViewAdapter.this, v, position);
            }
        });
        View delete = convertView.findViewById(R.id.imageButton);
        delete.setVisibility(deletable ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemDelete(GridViewAdapter.this, v, position);
            }
        });
        return convertView;
    }
}
