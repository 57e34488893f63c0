package ph.talrolor.lovevideomaker.d;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import ph.talrolor.lovevideomaker.b.ImageArrangeAdapter;

/**
 * Drag in any direction moves a photo in the grid; drags are started by the adapter through
 * ItemDragListener, not by a long press here, and there is no swipe.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private final ImageArrangeAdapter adapter;

    public ItemTouchCallback(ImageArrangeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // Swipe flags are 0, so onSwiped is never called.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Either position can be RecyclerView.NO_POSITION (-1) while a layout is pending;
        // onItemMove gets it unchanged. Returning true lets the drag go on from the new cell.
        this.adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
}
