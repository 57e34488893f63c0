/*
 * Describes one media-store image by display name, file path, a time value and its row id.
 * getContentUri appends the id to the external images collection URI, and equality compares paths
 * while ignoring case.
 */
package quanomex.h;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

/**
 * A reference to an image
 */

public class ImageItem {
    public String name;
    public String path;
    public long time;
    public long id;

    public ImageItem(String name, String path, long time,long id) {
        this.name = name;
        this.path = path;
        this.time = time;
        this.id=id;
    }

    public Uri getContentUri() {
        // For id 42 the result is the external images collection URI with "/42" appended.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public boolean equals(Object obj) {
        try {
            ImageItem other = (ImageItem) obj;
            return path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            Log.e("ImageItem", "equals: " + Log.getStackTraceString(e));
        }
        // A non-ImageItem argument is logged and then compared by identity.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "ImageItem{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", time='" + time + '\'' +
                ", id=" + id +
                '}';
    }


}
