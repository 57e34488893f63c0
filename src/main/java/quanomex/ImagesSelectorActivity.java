/*
 * Lists every MediaStore image, newest first, in a three-column grid and keeps a count of the
 * chosen photos. The selection itself lives in the static SelectionManager, so the count and the
 * limit flag are read from there after each tap. Next moves on to ArrangeImageScreen only when
 * AppUtils.selectedImageList holds a photo. Back always returns to HomeScreen and closes this
 * screen.
 */
package quanomex;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import quanomex.h.ImageItem;
import quanomex.h.SelectionManager;
import quanomex.h.SelectionResult;

import ph.talrolor.lovevideomaker.ArrangeImageScreen;
import ph.talrolor.lovevideomaker.HomeScreen;
import ph.talrolor.lovevideomaker.R;
import ph.talrolor.lovevideomaker.utils.AppUtils;

/**
 * The photo picker: the MediaStore images, newest first, in a three-column grid. Taps select up
 * to AppUtils.maxImageCount photos; Next hands them to ArrangeImageScreen.
 */
public class ImagesSelectorActivity extends AppCompatActivity implements View.OnClickListener, ItemClickListener, SelectionListener {
    RecyclerView imageList;
    TextView countText;
    Button nextButton;
    Button backButton;
    ArrayList<ImageItem> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_selector);
        this.countText = (TextView) findViewById(R.id.txtCount);
        this.nextButton = (Button) findViewById(R.id.btnNext);
        this.backButton = (Button) findViewById(R.id.btnBack);
        this.nextButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.imageList = (RecyclerView) findViewById(R.id.rvImages);
        this.imageList.setLayoutManager(new GridLayoutManager(this, 3));
        // The images have to be loaded before the adapter is created, because the adapter gets the
        // filled list.
        loadImages();
        this.imageList.setAdapter(new ImageAdapter(this, this.images, this));
        showCount();
    }

    void loadImages() {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        // The sort order puts the most recently added image first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // When there is no cursor, the grid stays empty and the count still shows.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // The column numbers follow the projection's order: 1 is the name, 2 the file path, 3
            // the date added and 0 the row id.
            this.images.add(new ImageItem(cursor.getString(1), cursor.getString(2), cursor.getLong(3), cursor.getLong(0)));
        }
        cursor.close();
    }

    void showCount() {
        this.countText.setText(SelectionManager.selectedPaths.size() + " Selected");
    }

    @Override
    public void onItemClick(ImageItem item) {
        // The tapped item is not used; the result is built from the shared SelectionManager state.
        onSelected(new SelectionResult(SelectionManager.selectedPaths, SelectionManager.limitReached));
    }

    @Override
    public void onSelected(SelectionResult result) {
        if (result.limitReached) {
            Toast.makeText(this, "You can select up to " + AppUtils.maxImageCount + " photos", Toast.LENGTH_SHORT).show();
            // The flag is cleared once the toast is up, so the next accepted tap does not repeat
            // the message.
            SelectionManager.limitReached = false;
        }
        showCount();
    }

    @Override
    public void onBackPressed() {
        // HomeScreen is started explicitly and this screen finishes, rather than falling back to
        // whatever lies below it.
        startActivity(new Intent(getApplicationContext(), HomeScreen.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == this.backButton) {
            onBackPressed();
        } else if (v == this.nextButton) {
            // An empty selection keeps the user on this screen and shows a hint.
            if (AppUtils.selectedImageList.isEmpty()) {
                Toast.makeText(this, "Please select at least one photo", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(getApplicationContext(), ArrangeImageScreen.class));
            finish();
        }
    }
}
