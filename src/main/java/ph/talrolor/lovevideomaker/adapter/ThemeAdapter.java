/*
 * Shows one theme_item row per ProjectType constant, in values() order, labelled with the
 * constant's name. The mark compares the row position with the static AppUtils.themeIndex, so that
 * index must follow the same order. On a tap the steps run in sequence: the application's theme
 * field and saved preference are set, then the index, then all rows are rebound to move the mark.
 * Next, ImageCreatorService is started with theme.toString() as the "selected_theme" extra, which
 * the service reads back with ProjectType.valueOf. Finally the slides are reset.
 */
package ph.talrolor.lovevideomaker.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ph.talrolor.lovevideomaker.ExApplication;
import ph.talrolor.lovevideomaker.R;
import ph.talrolor.lovevideomaker.Service.ImageCreatorService;
import ph.talrolor.lovevideomaker.SlideMakerActivity;
import ph.talrolor.lovevideomaker.theme.ProjectType;
import ph.talrolor.lovevideomaker.utils.AppUtils;

/**
 * The themes of SlideMakerActivity's theme panel; the row at AppUtils.themeIndex is marked. A tap
 * saves the theme, renders the frames again with it and restarts the preview.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.Holder> {
    Context context;
    ProjectType[] themes = ProjectType.values();

    public ThemeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final ProjectType theme = this.themes[position];
        holder.nameText.setText(theme.name());
        // Both colours are set on every bind, so a recycled holder loses an old mark.
        holder.nameText.setBackgroundResource(position == AppUtils.themeIndex ? R.color.colorPrimary : R.color.panel);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExApplication app = ExApplication.getInstance();
                app.theme = theme;
                app.saveTheme(theme.toString());
                AppUtils.themeIndex = position;
                // A full rebind is needed because two rows change colour: the previously marked
                // row and this one.
                ThemeAdapter.this.notifyDataSetChanged();
                Intent intent = new Intent(ThemeAdapter.this.context, ImageCreatorService.class);
                intent.putExtra("selected_theme", theme.toString());
                // If a render is already running, the service stops it, clears
                // ExApplication.imagePaths and starts over with this theme.
                ThemeAdapter.this.context.startService(intent);
                // startService only queues the start, and onStartCommand runs on this same main
                // thread, so the old frames have not been cleared yet when resetSlides runs.
                SlideMakerActivity.instance.resetSlides();
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.themes.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView nameText;

        Holder(View view) {
            super(view);
            this.nameText = (TextView) view.findViewById(R.id.txtTheme);
        }
    }
}
