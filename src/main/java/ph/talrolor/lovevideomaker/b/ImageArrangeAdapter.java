/*
 * Reads and changes the static AppUtils.selectedImageList directly, with no copy. Row count, order
 * and every bind come from that list, so code that changes it elsewhere has to notify this
 * adapter. A long press hands the holder to the ItemDragListener, and onItemMove reorders the list
 * to match a drag. A tap records the photo's current position in AppUtils.selectedIndex before
 * ArrangeImageScreen opens the editor. Removing a photo also drops its path from
 * SelectionManager.selectedPaths, and when the list becomes empty the screen goes back to the
 * image list.
 */
package ph.talrolor.lovevideomaker.b;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.MediaStoreSignature;

import java.io.File;

import quanomex.h.SelectionManager;

import ph.talrolor.lovevideomaker.ArrangeImageScreen;
import ph.talrolor.lovevideomaker.R;
import ph.talrolor.lovevideomaker.d.ItemDragListener;
import ph.talrolor.lovevideomaker.e.SelectedMusic;
import ph.talrolor.lovevideomaker.utils.AppUtils;

/**
 * The picked photos, in AppUtils.selectedImageList order. A long press starts a drag, a tap opens
 * the editor and the remove control drops the photo and its selection.
 */
public class ImageArrangeAdapter extends RecyclerView.Adapter<ImageArrangeAdapter.Holder> {
    private final Context context;
    private final ItemDragListener dragListener;

    public ImageArrangeAdapter(Context context, ItemDragListener dragListener) {
        this.context = context;
        this.dragListener = dragListener;
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView image;
        View remove;

        Holder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.ivArrangeImage);
            this.remove = view.findViewById(R.id.btnRemoveImage);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.arrange_image_item, parent, false);
        // Cells are square at a third of the screen width; for example, a 1080 px wide screen
        // gives 360 x 360 cells.
        int side = AppUtils.getScreenWidth(this.context) / 3;
        view.setLayoutParams(new ViewGroup.LayoutParams(side, side));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        String path = AppUtils.selectedImageList.get(position).path;
        // The signature follows the file's last change, so an edited photo is loaded again.
        RequestOptions options = new RequestOptions().centerCrop()
                .signature(new MediaStoreSignature("", new File(path).lastModified(), 0));
        Glide.with(this.context).load(path).apply(options).into(holder.image);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ImageArrangeAdapter.this.dragListener.onStartDrag(holder);
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses getAdapterPosition rather than the bind-time position, because drags and
                // removals shift a holder after it was bound.
                AppUtils.selectedIndex = holder.getAdapterPosition();
                ArrangeImageScreen.instance.openImageEditor();
            }
        });
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the live position, for the same reason as the tap above.
                removeImage(holder.getAdapterPosition());
            }
        });
    }

    void removeImage(int position) {
        SelectedMusic removed = AppUtils.selectedImageList.remove(position);
        // The path is removed by value, so the photo no longer counts as selected in
        // SelectionManager.
        SelectionManager.selectedPaths.remove(removed.path);
        notifyItemRemoved(position);
        // Checked after the removal: taking away the last photo sends the screen back to the image
        // list.
        if (AppUtils.selectedImageList.isEmpty()) {
            ArrangeImageScreen.instance.showImageList();
        }
    }

    public void onItemMove(int from, int to) {
        // The photo moves to its new place and the ones between shift by one.
        AppUtils.selectedImageList.add(to, AppUtils.selectedImageList.remove(from));
        // A single move notification matches the single remove-and-add, so the other rows are
        // animated rather than rebound.
        notifyItemMoved(from, to);
    }

    @Override
    public int getItemCount() {
        return AppUtils.selectedImageList.size();
    }
}
