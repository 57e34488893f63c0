package ph.talrolor.lovevideomaker.e;

/**
 * One picked photo: its MediaStore row id and its file path. AppUtils.selectedImageList holds
 * these in the order the user arranged them.
 */
public class SelectedMusic {
    public long id;
    public String path;

    public SelectedMusic(long id, String path) {
        // Fields are public and mutable; nothing here keeps id and path matching.
        this.id = id;
        this.path = path;
    }
}
