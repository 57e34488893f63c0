/*
 * Static store for the current image selection, shared across screens. toggleSelection keeps
 * selectedPaths and AppUtils.selectedImageList in step, while selectedImages is filled and cleared
 * separately through addImage and clearImages.
 */
package quanomex.h;

import java.util.ArrayList;

import ph.talrolor.lovevideomaker.e.SelectedMusic;
import ph.talrolor.lovevideomaker.utils.AppUtils;

/**
 * Stores the selected images
 */

public class SelectionManager {

    public static final ArrayList<ImageItem> selectedImages = new ArrayList<>();
    public static final ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Set to true by ImageAdapter when a tap would go past AppUtils.maxImageCount.
     */
    public static boolean limitReached = false;

    public static void addImage(ImageItem image) {
       selectedImages.add(image);

    }

    public static void clearImages(){
        selectedImages.clear();
    }

    public static boolean isSelected(String image) {
        return selectedPaths.contains(image);
    }

    public static void toggleSelection(String image, long id) {
        // Removing a path also removes the first entry with that path from
        // AppUtils.selectedImageList. Adding appends to both lists, so their order follows tap
        // order.
        if (selectedPaths.contains(image)) {
            selectedPaths.remove(image);
            for (int i = 0; i < AppUtils.selectedImageList.size(); i++) {
                if (AppUtils.selectedImageList.get(i).path.equals(image)) {
                    AppUtils.selectedImageList.remove(i);
                    break;
                }
            }
        } else {
            selectedPaths.add(image);
            AppUtils.selectedImageList.add(new SelectedMusic(id, image));
        }
    }


}
