package ph.talrolor.lovevideomaker.d;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when a cell should start being dragged.
 */
public interface ItemDragListener {
    /**
     * Long-press dragging is off in ItemTouchCallback, so only this starts a drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
