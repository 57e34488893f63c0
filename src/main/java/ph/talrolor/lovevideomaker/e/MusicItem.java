package ph.talrolor.lovevideomaker.e;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * One audio track from MediaStore: its row id, display name, file path and length in ms.
 */
public class MusicItem {
    public long id;
    public String name;
    public String path;
    public long duration;
    public boolean fromMediaStore;

    public MusicItem(long id, String name, String path, long duration, boolean fromMediaStore) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.duration = duration;
        this.fromMediaStore = fromMediaStore;
    }

    /** content://media/external/audio/media/<id> */
    public Uri getContentUri() {
        // Built from id alone; path plays no part, so it points at this track only when id is a
        // MediaStore audio row.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, this.id);
    }
}
