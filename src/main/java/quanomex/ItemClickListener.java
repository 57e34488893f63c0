/*
 * Receives the ImageItem of each grid cell that ImageAdapter reports as tapped.
 */
package quanomex;

import quanomex.h.ImageItem;

public interface ItemClickListener {
    void onItemClick(ImageItem item);
}
