package ph.talrolor.lovevideomaker.model;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * One saved video from MediaStore: its row id, file path and length in ms.
 */
public class VideoItem {
    public long id;
    public String path;
    public long duration;

    public VideoItem(long id, String path, long duration) {
        this.id = id;
        this.path = path;
        this.duration = duration;
    }

    /** content://media/external/video/media/<id> */
    public Uri getContentUri() {
        // Built from id alone; path plays no part, so id must be a MediaStore video row.
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, this.id);
    }
}
