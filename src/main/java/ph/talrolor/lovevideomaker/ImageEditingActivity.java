/*
 * Runs a photo editor for one image picked from the shared list in AppUtils. It loads the photo
 * with Glide and lets the user pan, pinch-scale and rotate it, tint it with brightness, contrast
 * and saturation color matrices, replace it with a GPUImage preset render, draw on it and lay text
 * stickers over it. Setup has a set order: onCreate builds the fonts, the text dialog and the
 * filter presets, then Glide's callback stores originalBitmap and calls initViews, which needs
 * that bitmap. The draw and adjustment panels each keep live values and saved copies: save-edit
 * commits the live ones and Back restores the saved ones. Saving takes a snapshot of the square
 * editing frame, writes it as JPEG over the source file on a background task, and finishes with
 * RESULT_OK.
 */
package ph.talrolor.lovevideomaker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import ph.talrolor.lovevideomaker.adapter.FilterAdapter;
import ph.talrolor.lovevideomaker.adapter.FontAdapter;
import ph.talrolor.lovevideomaker.filter.PresetFilter1;
import ph.talrolor.lovevideomaker.filter.PresetFilter2;
import ph.talrolor.lovevideomaker.filter.PresetFilter3;
import ph.talrolor.lovevideomaker.filter.PresetFilter4;
import ph.talrolor.lovevideomaker.filter.PresetFilter5;
import ph.talrolor.lovevideomaker.filter.PresetFilter6;
import ph.talrolor.lovevideomaker.filter.PresetFilter7;
import ph.talrolor.lovevideomaker.filter.PresetFilter8;
import ph.talrolor.lovevideomaker.filter.PresetFilter9;
import ph.talrolor.lovevideomaker.filter.PresetFilter10;
import ph.talrolor.lovevideomaker.filter.PresetFilter11;
import ph.talrolor.lovevideomaker.filter.PresetFilter12;
import ph.talrolor.lovevideomaker.filter.PresetFilter13;
import ph.talrolor.lovevideomaker.customview.CustomTextView;
import ph.talrolor.lovevideomaker.customview.DrawView;
import ph.talrolor.lovevideomaker.customview.GridLineView;
import ph.talrolor.lovevideomaker.customview.StickerView;
import ph.talrolor.lovevideomaker.model.DrawPath;
import ph.talrolor.lovevideomaker.utils.AppUtils;

/**
 * The activity is the click, touch and seek-bar listener for its own views, so onClick, onTouch
 * and onProgressChanged each branch on which view fired by comparing references.
 */
public class ImageEditingActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Set in onCreate before initFilters runs, because the thumbnail task there passes it to Glide
     * from inside an anonymous class.
     */
    public static ImageEditingActivity instance;
    private static final String TAG = ImageEditingActivity.class.getSimpleName();
    /**
     * Stickers in the order kept by onTop, where a touched sticker moves to the end. The list is
     * created in onCreate, so addSticker must not run before that.
     */
    private ArrayList<View> stickerViews;
    /**
     * Bitmap for the next sticker. drawTextBitmap fills it just before addSticker reads it.
     */
    Bitmap stickerBitmap;
    /**
     * Non-cancellable spinner, shown in onCreate and dismissed when the photo load succeeds or
     * fails.
     */
    Dialog loadingDialog;
    Button saveEditButton, closeEditButton, contrastButton, saturationButton, brightnessButton, colorButton, addTextButton, drawButton, adjustmentButton, saveButton, backButton, eraseButton, addFilterButton;
    LinearLayout drawPanel, filterPanel, textPanel, adjustmentPanel, editMenu, drawTextColorPanel, drawPaintPanel, erasePanel, drawColorButton;
    FrameLayout editFrame, mainToolbar, subToolbar;
    SeekBar eraseSeekBar, strokeSeekBar, adjustmentSeekBar;
    EditText textInput;
    RecyclerView filterList;
    FilterAdapter filterAdapter;
    FontAdapter fontAdapter;
    ImageView photoView;
    GPUImage gpuImage;
    DrawView drawView;
    Dialog textDialog;
    /**
     * Color for the next text sticker. The dialog's color bar sets it and drawTextBitmap paints
     * with it.
     */
    int textColor;
    /**
     * Font for the dialog's text box and for the next text sticker.
     */
    Typeface typeface;
    CustomTextView adjustmentLabel;
    /**
     * Position a sticker held before onTop moved it to the end of the list.
     */
    int stickerIndex;
    int imageHeight;
    int imageWidth;
    /**
     * Decoded source photo from Glide. Every GPUImage preset renders from this bitmap, so presets
     * replace one another instead of stacking.
     */
    Bitmap originalBitmap;
    /**
     * Square snapshot of the editing frame, taken by saveEditedImage and written to disk by
     * SaveEditTask.
     */
    Bitmap resultBitmap;
    GridLineView gridLineView;
    /**
     * Committed drawing strokes. The draw panel's save copies DrawView's paths here, and Back
     * reloads DrawView from here, which drops strokes that were never committed.
     */
    public ArrayList<DrawPath> drawPaths = new ArrayList<>();
    /**
     * Adjustment values come in pairs. The plain field is the live preview set by the seek bar,
     * and the saved field is what save-edit committed. Back copies saved into live, and save-edit
     * copies live into saved.
     */
    public int brightness = 0;
    public int savedBrightness = 0;
    public int contrast = 0;
    public int savedContrast = 0;
    /**
     * 256 becomes saturation 1.0 in saturationMatrix, which leaves the image unchanged. The bar
     * runs 0 to 512, so 0 gives grayscale and 512 doubles the saturation.
     */
    public int saturation = 256;
    public int savedSaturation = 256;
    ArrayList<String> fontPaths = new ArrayList<>();
    ArrayList<GPUImageFilter> filters = new ArrayList<>();
    /**
     * Selects which live value the adjustment seek bar writes. It is compared by exact string in
     * several methods, so the three names must match everywhere.
     */
    String currentAdjustment = "Contrast";
    boolean isDrawing = false;
    /**
     * Starting color of the picker and of the draw-color swatch. Picking a color does not change
     * it, so the picker always reopens at this color.
     */
    int initialColor = Color.RED;
    /**
     * Current pan, zoom and rotation of the photo. savedMatrix holds a snapshot taken at gesture
     * start, and each move rebuilds from it so that deltas do not compound.
     */
    private Matrix imageMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    /**
     * Gesture mode set by onTouch: 1 while one finger drags, 2 while two fingers pinch, and 0
     * after a finger lifts during a pinch.
     */
    private int touchMode = 0;
    private PointF lastPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger spacing when the pinch started. The pinch scale is the current spacing divided by
     * this value.
     */
    private float oldDistance = 1.0f;
    private float oldRotation = 0.0f;
    private float newRotation = 0.0f;
    /**
     * Only checked for null. Non-null means a second finger went down in this gesture, and that
     * enables rotation.
     */
    private float[] pointerCoords = null;
    View nativeAdContainer;
    StickerView currentSticker;
    AdLoader adLoader;

    /**
     * Creates the drawing layer at screen width and height with red paint, and adds it after the
     * frame's existing children. State 0 is the same state set whenever the draw panel closes.
     */
    private void initDrawView(int drawViewWidth, int drawViewHeight) {
        this.drawView = new DrawView(this, 0, drawViewWidth, drawViewHeight);
        this.drawView.setPaintColor(Color.RED);
        this.drawView.setDrawingCacheEnabled(true);
        this.editFrame.addView(this.drawView);
        setDrawViewState(0);
    }

    /**
     * Wraps stickerBitmap in a StickerView, registers callbacks for edit, reorder and delete, adds
     * the view to the frame and makes it the one sticker in edit mode.
     */
    private void addSticker() {
        final StickerView sticker = new StickerView(this);
        sticker.setBitmap(stickerBitmap);
        sticker
                .setOperationListener(
                        new StickerView.StickerOperationListener() {
                            @Override
                            public void onEdit(StickerView view) {
                                // currentSticker is not null here, because setActiveSticker set it
                                // when this sticker was added.
                                ImageEditingActivity.this.currentSticker.setInEdit(false);
                                ImageEditingActivity.this.currentSticker = view;
                                view.setInEdit(true);
                            }

                            @Override
                            public void onTop(StickerView view) {
                                int indexSticker =
                                        ImageEditingActivity.this.stickerViews.indexOf(view);
                                // Move the touched sticker to the end of the list unless it is already there
                                if (indexSticker != ImageEditingActivity.this.stickerViews.size() - 1) {
                                    ImageEditingActivity.this.stickerIndex = indexSticker;
                                    // Only the list order changes here. The sticker's position
                                    // among editFrame's children is left as it was.
                                    view =
                                            (StickerView)
                                                    ImageEditingActivity.this.stickerViews.remove(indexSticker);
                                    ImageEditingActivity.this.stickerViews.add(
                                            ImageEditingActivity.this.stickerViews.size(), view);
                                }
                            }

                            @Override
                            public void onDelete() {
                                // Removes the sticker from both the list and the frame, so neither
                                // one keeps a deleted sticker.
                                ImageEditingActivity.this.stickerViews.remove(sticker);
                                ImageEditingActivity.this.editFrame.removeView(sticker);
                            }
                        });
        // MATCH_PARENT gives each sticker view the full frame size. Because it is added last, it
        // is drawn above the frame's earlier children, including the draw layer and earlier
        // stickers.
        ImageEditingActivity.this
                .editFrame
                .addView(
                        sticker,
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.stickerViews.add(sticker);
        setActiveSticker(sticker);
    }

    /**
     * Opens a color wheel preset to initialColor. Only OK applies a color, to both the swatch and
     * DrawView's paint. The live-selection listener and Cancel do nothing.
     */
    private void showColorPicker() {
        ColorPickerDialogBuilder.with(this)
                .setTitle("Choose color")
                .initialColor(this.initialColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(
                        new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                .setPositiveButton(
                        "ok",
                        new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // The swatch background must stay a ColorDrawable, because the
                                // color button later reads the paint color back from it with a
                                // cast.
                                ImageEditingActivity.this.drawColorButton.setBackgroundColor(selectedColor);
                                ImageEditingActivity.this.drawView.setPaintColor(selectedColor);
                            }
                        })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build()
                .show();
    }

    /**
     * Builds the text-sticker dialog once, from onCreate; addTextButton only shows it. fontAdapter
     * must exist first, which is why loadFonts runs before this. The dialog opens on the font list
     * with white text in the bundled gigi font. Its buttons switch between the font list and the
     * color panel, hide the keyboard, or render the text into a sticker.
     */
    private void showTextDialog() {
        this.textDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.textDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.textDialog.setCancelable(true);
        this.textDialog.setContentView(R.layout.text_sticker_dialog);
        Button btnCloseText = this.textDialog.findViewById(R.id.btnCloseText);
        Button btnSaveText = this.textDialog.findViewById(R.id.btnSaveText);
        final Button btnChangeFont = this.textDialog.findViewById(R.id.btnChangeFont);
        final Button btnChangeTextColor = this.textDialog.findViewById(R.id.btnChangeTextColor);
        Button btnOk = this.textDialog.findViewById(R.id.btnOkText);
        ColorSeekBar seekBarText = this.textDialog.findViewById(R.id.colorText);
        // Colors come from the R.array.colors seed list. Each change sets both the text color and
        // the hint color, so the preview matches the sticker.
        seekBarText.setColorSeeds(R.array.colors);
        final RecyclerView listFont = this.textDialog.findViewById(R.id.rcfont);
        final LinearLayout textColorPanel = this.textDialog.findViewById(R.id.llDrawTextColor);
        LinearLayoutManager fontLayoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        fontLayoutManager.setSmoothScrollbarEnabled(true);
        listFont.setLayoutManager(fontLayoutManager);
        textInput = textDialog.findViewById(R.id.txtSticker);
        btnChangeFont.setBackgroundResource(R.drawable.font_sel);
        btnChangeFont.invalidate();
        btnChangeTextColor.setBackgroundResource(R.drawable.paint);
        btnChangeTextColor.invalidate();
        textColorPanel.setVisibility(View.GONE);
        listFont.setAdapter(fontAdapter);
        listFont.setVisibility(View.VISIBLE);
        // The dialog is built only once, so this white default applies only to the first sticker.
        // After that, the last color picked carries over between stickers.
        textColor = Color.parseColor("#ffffff");
        textInput.setTextColor(textColor);
        // If the font asset fails to load, the error is only logged and typeface keeps its
        // previous value, which is null at first.
        try {
            typeface = Typeface.createFromAsset(getAssets(), "font/gigi.ttf");
        } catch (Exception e) {
            Log.e("Font Not Found", "Could not get typeface: " + e.getMessage());
        }
        textInput.setTypeface(typeface);
        seekBarText.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color) {
                ImageEditingActivity.this.textColor = color;
                ImageEditingActivity.this.textInput.setHintTextColor(color);
                ImageEditingActivity.this.textInput.setTextColor(color);
                ImageEditingActivity.this.textInput.invalidate();
            }
        });
        btnCloseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageEditingActivity.this.textDialog.dismiss();
            }
        });
        btnSaveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input closes the dialog without adding a sticker.
                if (ImageEditingActivity.this.textInput.getText().length() > 0) {
                    // Renders at the text box's measured size, so this must run while the dialog
                    // is laid out. Concatenating with an empty string turns the Editable into a
                    // String.
                    ImageEditingActivity.this.stickerBitmap =
                            ImageEditingActivity.this
                                    .drawTextBitmap(
                                            ImageEditingActivity.this,
                                            R.drawable.bb,
                                            ImageEditingActivity.this.textInput.getText() + "");
                    ImageEditingActivity.this.addSticker();
                }
                ImageEditingActivity.this.textDialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the keyboard closes; the dialog stays open.
                ImageEditingActivity.this.hideKeyboard(
                        ImageEditingActivity.this.getApplicationContext(),
                        ImageEditingActivity.this.textInput.getWindowToken());
            }
        });
        // The font and color buttons work as a toggle. Each one shows its own panel, hides the
        // other, and swaps both icons to mark the selection.
        btnChangeFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listFont.setVisibility(View.VISIBLE);
                textColorPanel.setVisibility(View.GONE);
                btnChangeTextColor.setBackgroundResource(R.drawable.paint);
                btnChangeTextColor.invalidate();
                btnChangeFont.setBackgroundResource(R.drawable.font_sel);
                btnChangeFont.invalidate();
            }
        });
        btnChangeTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listFont.setVisibility(View.GONE);
                textColorPanel.setVisibility(View.VISIBLE);
                btnChangeTextColor.setBackgroundResource(R.drawable.paint_sel);
                btnChangeTextColor.invalidate();
                btnChangeFont.setBackgroundResource(R.drawable.font);
                btnChangeFont.invalidate();
            }
        });
    }

    /**
     * Hides the soft keyboard for the given window token. Flag value 0 asks for no special hide
     * behavior.
     */
    private void hideKeyboard(Context context, IBinder windowToken) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Midpoint of the first two pointers, used as the pivot for pinch scaling. The event must hold
     * at least two pointers.
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
    }

    /**
     * Angle in degrees, from -180 to 180, of the line from pointer 1 to pointer 0. Example:
     * pointer 0 at (100,100) and pointer 1 at (0,0) give atan2(100,100) = 45.
     */
    private float computeRotation(MotionEvent event) {
        return (float)
                Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }

    /**
     * Puts the currently selected adjustment's button back to its plain icon. Callers run this
     * before changing currentAdjustment and then mark the new button as selected.
     */
    private void updateAdjustmentButtons() {
        if (this.currentAdjustment.equals("Contrast")) {
            this.contrastButton.setBackgroundResource(R.drawable.contrast);
            this.contrastButton.invalidate();
        } else if (this.currentAdjustment.equals("Brightness")) {
            this.brightnessButton.setBackgroundResource(R.drawable.brightness);
            this.brightnessButton.invalidate();
        } else if (this.currentAdjustment.equals("Saturation")) {
            this.saturationButton.setBackgroundResource(R.drawable.saturation);
            this.saturationButton.invalidate();
        }
    }

    // Applies the last saved brightness, contrast and saturation values to the photo
    private void applyColorMatrix() {
        // Dividing contrast by 20 maps the 0..100 bar to d from 0 to 5, which is a channel gain of
        // 1 to 6.
        ColorMatrix brightness = brightnessMatrix(this.savedBrightness);
        ColorMatrix contrast = contrastMatrix(this.savedContrast / 20.0f);
        ColorMatrix saturation = saturationMatrix(this.savedSaturation);
        // postConcat applies each matrix after the ones already merged. Brightness shifts the
        // channels first, then contrast stretches them, then saturation mixes them.
        // onProgressChanged builds the same chain from the live values.
        ColorMatrix merged = new ColorMatrix();
        merged.postConcat(brightness);
        merged.postConcat(contrast);
        merged.postConcat(saturation);
        this.photoView.setColorFilter(new ColorMatrixColorFilter(merged));
    }

    /**
     * Keeps one sticker in edit mode at a time: the previous sticker leaves edit mode before the
     * new one enters it.
     */
    private void setActiveSticker(StickerView currentActiveSticker) {
        if (this.currentSticker != null) {
            this.currentSticker.setInEdit(false);
        }
        this.currentSticker = currentActiveSticker;
        this.currentSticker.setInEdit(true);
    }

    /**
     * Clears DrawView and reloads the committed drawPaths, which discards strokes drawn since the
     * last save-edit.
     */
    private void restoreDrawPaths() {
        if (this.drawView != null) {
            this.drawView.reset();
            this.drawView.setPathArr(this.drawPaths);
        }
    }

    /**
     * Does nothing until initViews has created drawView.
     */
    private void setDrawViewState(int state) {
        if (this.drawView != null) {
            this.drawView.setViewState(state);
        }
    }

    /**
     * Distance between the first two pointers; (0,0) and (30,40) give 50. onTouch ignores spacings
     * of 10 px or less.
     */
    private float computeSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    // Removes the old file before the edited image is written to the same path
    void refreshMedia(File path) {
        // Runs on SaveEditTask's background thread, before the JPEG is written to the same path.
        path.delete();
        AppUtils.scanMediaFile(this, path, "image/*");
        path.delete();
    }

    /**
     * Draws the text over the given drawable resource, here bb, scaled to the dialog's text box,
     * and returns the new bitmap. It uses the dialog's text color, font and text size. A measured
     * size of zero would make createScaledBitmap throw, so the text box must already be laid out.
     */
    public Bitmap drawTextBitmap(Context context, int id, String text) {
        Resources resources = context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
        // getConfig can return null for formats with no public config, and ARGB_8888 is used in
        // that case.
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // A mutable copy of the decoded resource is scaled to the text box's measured width and
        // height, and that result becomes the canvas target.
        bitmap =
                Bitmap.createScaledBitmap(
                        bitmap.copy(bitmapConfig, true),
                        this.textInput.getMeasuredWidth(),
                        this.textInput.getMeasuredHeight(),
                        true);
        Canvas canvas = new Canvas(bitmap);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(this.textColor);
        textPaint.setTextSize(this.textInput.getTextSize());
        textPaint.setTypeface(this.typeface);
        // Lines wrap at the bitmap width and each line is centered within it, which centers the
        // text horizontally. A spacing multiplier of 1 with 0 extra keeps the font's own line
        // height.
        StaticLayout staticLayout =
                new StaticLayout(
                        text,
                        textPaint,
                        bitmap.getWidth(),
                        Layout.Alignment.ALIGN_CENTER,
                        1.0f,
                        0.0f,
                        false);
        int textHeight = staticLayout.getHeight();
        // Both operands are the bitmap width, so x is 0. Horizontal centering comes from
        // ALIGN_CENTER in the layout above.
        float x = (bitmap.getWidth() - bitmap.getWidth()) / 2;
        // Centers the text block vertically using integer division: a 300 px bitmap with 100 px of
        // text gives y = 100. Text taller than the bitmap gives a negative y and is cut off at
        // both edges.
        float y = (bitmap.getHeight() - textHeight) / 2;
        canvas.save();
        canvas.translate(x, y);
        staticLayout.draw(canvas);
        canvas.restore();
        return bitmap;
    }

    /**
     * Runs once the photo has loaded, and originalBitmap must already be set. It sizes the editing
     * frame to a screen-width square, fits the photo into it through imageMatrix, finds the panels
     * and seek bars, wires the click listeners, creates the draw layer and fills the filter list.
     */
    @SuppressLint("NewApi")
    void initViews() {
        this.mainToolbar = findViewById(R.id.mainToolbar);
        this.subToolbar = findViewById(R.id.subToolBar);
        this.subToolbar.setVisibility(View.GONE);
        this.mainToolbar.setVisibility(View.VISIBLE);
        this.editFrame = findViewById(R.id.llimgEdit);
        // Width and height both take the screen width. This gives a square frame, which the photo
        // fit below and saveEditedImage both rely on.
        ViewGroup.LayoutParams lp = this.editFrame.getLayoutParams();
        lp.width = AppUtils.getScreenWidth(getApplicationContext());
        lp.height = AppUtils.getScreenWidth(getApplicationContext());
        this.editFrame.setLayoutParams(lp);
        this.gridLineView = findViewById(R.id.grid_line_view);
        this.photoView = findViewById(R.id.iv_Photo);
        this.photoView.setOnTouchListener(this);
        if (this.originalBitmap != null) {
            this.photoView.setImageBitmap(this.originalBitmap);
        }
        // Fit the photo into the square editing frame, keeping its aspect ratio
        if (this.originalBitmap.getWidth() > this.originalBitmap.getHeight()) {
            this.imageWidth = AppUtils.getScreenWidth(getApplicationContext());
            // Uses integer math. A 4000x3000 photo on a 1080 px screen gets width 1080 and height
            // 3000*1080/4000 = 810.
            this.imageHeight =
                    (this.originalBitmap.getHeight() * AppUtils.getScreenWidth(getApplicationContext()))
                            / this.originalBitmap.getWidth();
        } else if (this.originalBitmap.getHeight() > this.originalBitmap.getWidth()) {
            this.imageHeight = AppUtils.getScreenWidth(getApplicationContext());
            this.imageWidth =
                    (this.originalBitmap.getWidth() * AppUtils.getScreenWidth(getApplicationContext()))
                            / this.originalBitmap.getHeight();
        } else {
            this.imageWidth = AppUtils.getScreenWidth(getApplicationContext());
            this.imageHeight = AppUtils.getScreenWidth(getApplicationContext());
        }
        // The two scales match up to rounding; in the example above, 1080/4000 and 810/3000 are
        // both 0.27.
        float scaleX = (float) this.imageWidth / this.originalBitmap.getWidth();
        float scaleY = (float) this.imageHeight / this.originalBitmap.getHeight();
        this.imageMatrix.postScale(scaleX, scaleY);
        // Centers the fitted photo. The example gets translateX 0 and translateY (1080 - 810) / 2
        // = 135.
        float translateX =
                (AppUtils.getScreenWidth(getApplicationContext()) - this.imageWidth) / 2.0f;
        float translateY =
                (AppUtils.getScreenWidth(getApplicationContext()) - this.imageHeight) / 2.0f;
        this.imageMatrix.postTranslate(translateX, translateY);
        this.photoView.setImageMatrix(this.imageMatrix);
        this.photoView.invalidate();
        this.filterList = findViewById(R.id.rcFilter);
        LinearLayoutManager horizontalLayoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        horizontalLayoutManager.setSmoothScrollbarEnabled(true);
        this.filterList.setLayoutManager(horizontalLayoutManager);
        this.adjustmentLabel = findViewById(R.id.txtAdjustment);
        this.drawPanel = findViewById(R.id.drawPanel);
        this.filterPanel = findViewById(R.id.llFilter);
        this.textPanel = findViewById(R.id.textPanel);
        this.adjustmentPanel = findViewById(R.id.llAdjustment);
        this.drawTextColorPanel = findViewById(R.id.llDrawTextColor);
        this.drawPaintPanel = findViewById(R.id.llDrawPaint);
        this.editMenu = findViewById(R.id.ll_edit_menu);
        this.erasePanel = findViewById(R.id.llErase);
        this.drawColorButton = findViewById(R.id.lldrawcolorbtn);
        // The swatch starts as a ColorDrawable in initialColor. The color button reads it back as
        // the paint color.
        this.drawColorButton.setBackgroundColor(this.initialColor);
        this.drawColorButton.setOnClickListener(this);
        // The draw layer gets the full screen height, while the frame is a square of screen width.
        initDrawView(AppUtils.getScreenWidth(getApplicationContext()), AppUtils.getScreenHeight(getApplicationContext()));
        this.adjustmentSeekBar = findViewById(R.id.sldAdjustment);
        this.adjustmentSeekBar.setOnSeekBarChangeListener(this);
        this.adjustmentSeekBar.setMax(100);
        this.eraseSeekBar = findViewById(R.id.sldErase);
        this.eraseSeekBar.setMax(100);
        // The erase bar starts at DrawView's paint stroke. Pressing erase later moves it to the
        // eraser stroke.
        this.eraseSeekBar.setProgress(this.drawView.getColorStroke());
        this.eraseSeekBar.setOnSeekBarChangeListener(this);
        this.strokeSeekBar = findViewById(R.id.sldStrock);
        this.strokeSeekBar.setOnSeekBarChangeListener(this);
        this.strokeSeekBar.setMax(100);
        // SeekBar.setMin exists only from API 26; on older versions the minimum is already 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.adjustmentSeekBar.setMin(0);
            this.eraseSeekBar.setMin(0);
            this.strokeSeekBar.setMin(0);
        }
        this.strokeSeekBar.setProgress(this.drawView.getColorStroke());
        this.saveEditButton = findViewById(R.id.btnSaveEdit);
        this.saveEditButton.setOnClickListener(this);
        this.closeEditButton = findViewById(R.id.btnCloseEdit);
        this.closeEditButton.setOnClickListener(this);
        this.saveButton = findViewById(R.id.btnSave);
        this.saveButton.setOnClickListener(this);
        this.backButton = findViewById(R.id.btnBack);
        this.backButton.setOnClickListener(this);
        this.drawButton = findViewById(R.id.btnDraw);
        this.drawButton.setOnClickListener(this);
        this.adjustmentButton = findViewById(R.id.btnAdjustment);
        this.adjustmentButton.setOnClickListener(this);
        this.addFilterButton = findViewById(R.id.btnaddfilter);
        this.addFilterButton.setOnClickListener(this);
        this.addTextButton = findViewById(R.id.btnAddText);
        this.addTextButton.setOnClickListener(this);
        this.brightnessButton = findViewById(R.id.btnBrightness);
        this.brightnessButton.setOnClickListener(this);
        this.colorButton = findViewById(R.id.btnColor);
        this.colorButton.setOnClickListener(this);
        this.colorButton.setBackgroundResource(R.drawable.paint_sel);
        this.colorButton.invalidate();
        this.contrastButton = findViewById(R.id.btnContrast);
        this.contrastButton.setBackgroundResource(R.drawable.contrast_sel);
        this.contrastButton.setOnClickListener(this);
        this.saturationButton = findViewById(R.id.btnSaturation);
        this.saturationButton.setOnClickListener(this);
        this.eraseButton = findViewById(R.id.btnErase);
        this.eraseButton.setOnClickListener(this);
        // Once the empty background step finishes, attaches whatever filterAdapter holds at that
        // moment to the filter list, on the main thread.
        new FilterLoadTask().execute();
    }

    @SuppressLint("StaticFieldLeak")
    void initFilters() {
        this.filters.add(new PresetFilter1(getApplicationContext()));
        this.filters.add(new PresetFilter2(getApplicationContext()));
        this.filters.add(new PresetFilter3(getApplicationContext()));
        this.filters.add(new PresetFilter4(getApplicationContext()));
        this.filters.add(new PresetFilter5(getApplicationContext()));
        this.filters.add(new PresetFilter6(getApplicationContext()));
        this.filters.add(new PresetFilter7(getApplicationContext()));
        this.filters.add(new PresetFilter8(getApplicationContext()));
        this.filters.add(new PresetFilter9(getApplicationContext()));
        this.filters.add(new PresetFilter10(getApplicationContext()));
        this.filters.add(new PresetFilter11(getApplicationContext()));
        this.filters.add(new PresetFilter12(getApplicationContext()));
        this.filters.add(new PresetFilter13(getApplicationContext()));
        new AsyncTask<Void, Void, Void>() {
            Bitmap thumbnail;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Glide's submit().get() blocks the thread, so it runs here in the background
                    // step. It uses the static instance, which onCreate sets before calling this
                    // method.
                    this.thumbnail =
                                    Glide.with(ImageEditingActivity.instance)
                                            .asBitmap()
                                            .load(R.drawable.fthumb)
                                            .submit(-1, -1)
                                            .get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                ImageEditingActivity.this.filterAdapter =
                        new FilterAdapter(
                                ImageEditingActivity.this.getApplicationContext(),
                                ImageEditingActivity.this.filters,
                                this.thumbnail);
            }
        }.execute();
    }

    /**
     * Lists the asset folder "font" and stores each entry with the "font/" prefix, the form
     * changeFont passes to createFromAsset. If listing fails, the array stays empty and the font
     * list shows nothing.
     */
    void loadFonts() {
        AssetManager am = getAssets();
        String[] files = new String[0];
        try {
            files = am.list("font");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String name : files) {
            this.fontPaths.add("font/" + name);
        }
        this.fontAdapter = new FontAdapter(getApplicationContext(), this.fontPaths);
    }

    /**
     * Captures the editing frame through its drawing cache, so the photo, drawing and stickers
     * come out as one image. It scales the result to a screen-width square and hands it to
     * SaveEditTask. The save button takes the current sticker out of edit mode before calling
     * this.
     */
    public void saveEditedImage() {
        this.editFrame.setDrawingCacheEnabled(true);
        this.resultBitmap = this.editFrame.getDrawingCache();

        this.resultBitmap =
                Bitmap.createScaledBitmap(
                        this.resultBitmap,
                        AppUtils.getScreenWidth(getApplicationContext()),
                        AppUtils.getScreenWidth(getApplicationContext()),
                        true);

        // The cache is switched off only after the scaled bitmap has been made from it.
        this.editFrame.setDrawingCacheEnabled(false);
        new SaveEditTask().execute();
    }

    /**
     * Adds progress to the red, green and blue offsets and leaves the gains and alpha untouched.
     * Progress 40 lifts a pixel of (100,100,100) to (140,140,140), and results clamp at 255.
     */
    public ColorMatrix brightnessMatrix(int progress) {
        int value = 1 * progress;
        return new ColorMatrix(
                new float[]{
                        (float) 1,
                        (float) 0,
                        (float) 0,
                        (float) 0,
                        (float) value,
                        (float) 0,
                        (float) 1,
                        (float) 0,
                        (float) 0,
                        (float) value,
                        (float) 0,
                        (float) 0,
                        (float) 1,
                        (float) 0,
                        (float) value,
                        (float) 0,
                        (float) 0,
                        (float) 0,
                        (float) 1,
                        (float) 0
                });
    }

    // Scales each channel around the mid-gray value
    public ColorMatrix contrastMatrix(float d) {
        // Gain g = 1 + d with offset (0.5 - 0.5g) * 255 keeps 127.5 fixed. d = 1 gives g = 2 and
        // offset -127.5, so 200 becomes 272.5 and clamps to 255, while 50 becomes -27.5 and clamps
        // to 0. The same gain also multiplies alpha, with no alpha offset.
        return new ColorMatrix(
                new float[]{
                        (float) (1.0f + d),
                        (float) 0,
                        (float) 0,
                        (float) 0,
                        (((-0.5f * (1.0f + d)) + 0.5f) * 255.0f),
                        (float) 0,
                        (float) (1.0f + d),
                        (float) 0,
                        (float) 0,
                        (((-0.5f * (1.0f + d)) + 0.5f) * 255.0f),
                        (float) 0,
                        (float) 0,
                        (float) (1.0f + d),
                        (float) 0,
                        (((-0.5f * (1.0f + d)) + 0.5f) * 255.0f),
                        (float) 0,
                        (float) 0,
                        (float) 0,
                        (float) (1.0f + d),
                        (float) 0
                });
    }

    /**
     * setSaturation(1) is the identity and 0 removes all color. Dividing by 256 maps bar 256 to
     * 1.0 and bar 512 to 2.0.
     */
    public ColorMatrix saturationMatrix(int progress) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(progress / 256.0f);
        return colorMatrix;
    }

    /**
     * filterId is an index into filters. GPUImage renders that preset on originalBitmap and the
     * returned bitmap replaces the photo's image. Each call starts again from the original, so
     * only the latest preset shows.
     */
    public void applyGpuFilter(int filterId) {
        this.gpuImage.setFilter(this.filters.get(filterId));
        this.gpuImage.setImage(originalBitmap);
        this.photoView.setImageBitmap(this.gpuImage.getBitmapWithFilterApplied());
    }

    /**
     * fontId indexes fontPaths. The new face goes on the text box now, and drawTextBitmap uses it
     * for the next sticker.
     */
    public void changeFont(int fontId) {
        this.typeface = Typeface.createFromAsset(getAssets(), this.fontPaths.get(fontId));
        this.textInput.setTypeface(this.typeface);
    }

    /**
     * Backs out one level at a time. It closes the text dialog, otherwise cancels the draw panel
     * by restoring committed paths, otherwise cancels the adjustment panel by restoring saved
     * values, otherwise closes the filter panel, and otherwise leaves with RESULT_CANCELED. The
     * close-edit button also routes here, so it discards changes the same way.
     */
    @Override
    public void onBackPressed() {
        // textDialog exists from onCreate onward, so this check needs no null guard.
        if (this.textDialog.isShowing()) {
            if (!isFinishing()) {
                this.textDialog.dismiss();
            }

        } else if (this.drawPanel.getVisibility() == View.VISIBLE) {
            this.subToolbar.setVisibility(View.GONE);
            this.mainToolbar.setVisibility(View.VISIBLE);
            // Drawing state returns to 0 before the committed paths are reloaded.
            setDrawViewState(0);
            this.editMenu.setVisibility(View.VISIBLE);
            this.drawPanel.setVisibility(View.GONE);
            restoreDrawPaths();
        } else if (this.adjustmentPanel.getVisibility() == View.VISIBLE) {
            this.subToolbar.setVisibility(View.GONE);
            this.mainToolbar.setVisibility(View.VISIBLE);
            this.editMenu.setVisibility(View.VISIBLE);
            this.adjustmentPanel.setVisibility(View.GONE);
            this.contrast = this.savedContrast;
            this.brightness = this.savedBrightness;
            this.saturation = this.savedSaturation;
            // Reapplies the saved values, which removes the preview the seek bar had applied.
            applyColorMatrix();
        } else if (this.filterPanel.getVisibility() == View.VISIBLE) {
            this.editMenu.setVisibility(View.VISIBLE);
            this.filterPanel.setVisibility(View.GONE);
            // Clears the list's child views. The filter button sets the adapter again the next
            // time the panel opens.
            this.filterList.removeAllViews();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Handles every button and the color swatch. The first if-chain covers the toolbar and panel
     * openers plus brightness. The second chain covers the draw tools and the other two
     * adjustments. Each view matches at most one branch across both chains.
     */
    @Override
    public void onClick(View v) {
        if (v == this.closeEditButton) {
            onBackPressed();
        } else if (v == this.saveEditButton) {
            // Commit for the draw panel. DrawView's paths are copied into a fresh list, and the
            // view is reloaded from that list so it matches what Back would restore.
            if (this.drawPanel.getVisibility() == View.VISIBLE) {
                if (this.drawView.getPathArr() != null) {
                    this.drawPaths = new ArrayList<>();
                    this.drawPaths.addAll(this.drawView.getPathArr());
                }
                setDrawViewState(0);
                restoreDrawPaths();
                this.editMenu.setVisibility(View.VISIBLE);
                this.drawPanel.setVisibility(View.GONE);
            } else if (this.adjustmentPanel.getVisibility() == View.VISIBLE) {
                this.editMenu.setVisibility(View.VISIBLE);
                this.adjustmentPanel.setVisibility(View.GONE);
                // Commit for the adjustment panel: the live values become the saved ones.
                this.savedContrast = this.contrast;
                this.savedBrightness = this.brightness;
                this.savedSaturation = this.saturation;
                applyColorMatrix();
            }
            // Both commit paths, and a save-edit with no panel open, return to the main toolbar.
            this.subToolbar.setVisibility(View.GONE);
            this.mainToolbar.setVisibility(View.VISIBLE);
        } else if (v == this.saveButton) {
            // Takes the current sticker out of edit mode before the frame is captured.
            if (this.currentSticker != null) {
                this.currentSticker.setInEdit(false);
            }
            saveEditedImage();
        } else if (v == this.backButton) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == this.drawButton) {
            if (this.currentSticker != null) {
                this.currentSticker.setInEdit(false);
            }
            this.subToolbar.setVisibility(View.VISIBLE);
            this.mainToolbar.setVisibility(View.GONE);
            this.isDrawing = true;
            // State 1 holds while the draw panel is open; closing it by save or Back sets 0.
            setDrawViewState(1);
            this.editMenu.setVisibility(View.GONE);
            this.adjustmentPanel.setVisibility(View.GONE);
            this.drawPanel.setVisibility(View.VISIBLE);
        } else if (v == this.adjustmentButton) {
            if (this.currentSticker != null) {
                this.currentSticker.setInEdit(false);
            }
            this.subToolbar.setVisibility(View.VISIBLE);
            this.mainToolbar.setVisibility(View.GONE);
            this.editMenu.setVisibility(View.GONE);
            this.adjustmentPanel.setVisibility(View.VISIBLE);
            this.adjustmentLabel.setText(this.currentAdjustment);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.adjustmentSeekBar.setMin(0);
            }
            // The range follows the chosen adjustment: 0..512 for saturation and 0..100 otherwise.
            // The bar starts at the committed value, not at the live preview.
            this.adjustmentSeekBar.setMax(this.currentAdjustment.equals("Saturation") ? 512 : 100);
            this.adjustmentSeekBar.setProgress(this.currentAdjustment.equals("Brightness") ? this.savedBrightness
                    : this.currentAdjustment.equals("Saturation") ? this.savedSaturation : this.savedContrast);
            this.drawPanel.setVisibility(View.GONE);
        } else if (v == this.addFilterButton) {
            if (this.currentSticker != null) {
                this.currentSticker.setInEdit(false);
            }
            this.filterPanel.setVisibility(View.VISIBLE);
            this.editMenu.setVisibility(View.GONE);
            // Sets the adapter again, so the list is rebuilt after onBackPressed cleared its child
            // views.
            new FilterLoadTask().execute();
        } else if (v == this.addTextButton) {
            if (this.currentSticker != null) {
                this.currentSticker.setInEdit(false);
            }
            this.textDialog.show();
        } else if (v == this.brightnessButton) {
            // Unmarks the previous adjustment's button before currentAdjustment changes.
            // Brightness keeps the 0..100 range and starts at its saved value.
            updateAdjustmentButtons();
            this.brightnessButton.setBackgroundResource(R.drawable.brightness_sel);
            this.currentAdjustment = "Brightness";
            this.adjustmentLabel.setText("Brightness");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.adjustmentSeekBar.setMin(0);
            }
            this.adjustmentSeekBar.setMax(100);
            this.adjustmentSeekBar.setProgress(this.savedBrightness);
        }
        // Starts a new if, so it is tested even after the first chain matched. No view appears in
        // both chains.
        if (v == this.colorButton) {
            this.eraseButton.setBackgroundResource(R.drawable.erase);
            this.eraseButton.invalidate();
            this.colorButton.setBackgroundResource(R.drawable.paint_sel);
            this.colorButton.invalidate();
            this.drawPaintPanel.setVisibility(View.VISIBLE);
            this.erasePanel.setVisibility(View.GONE);
            // Switches from eraser back to paint using the swatch color. This relies on the swatch
            // background being a ColorDrawable.
            this.drawView.setPaintColor(((ColorDrawable) this.drawColorButton.getBackground()).getColor());
        } else if (v == this.contrastButton) {
            updateAdjustmentButtons();
            this.contrastButton.setBackgroundResource(R.drawable.contrast_sel);
            this.contrastButton.invalidate();
            this.currentAdjustment = "Contrast";
            this.adjustmentLabel.setText("Contrast");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.adjustmentSeekBar.setMin(0);
            }
            this.adjustmentSeekBar.setMax(100);
            // Shows the saved contrast. The live field is not reset, so a save-edit without moving
            // the bar commits whatever live value is left.
            this.adjustmentSeekBar.setProgress(this.savedContrast);
        } else if (v == this.saturationButton) {
            updateAdjustmentButtons();
            this.saturationButton.setBackgroundResource(R.drawable.saturation_sel);
            this.saturationButton.invalidate();
            this.currentAdjustment = "Saturation";
            this.adjustmentLabel.setText("Saturation");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.adjustmentSeekBar.setMin(0);
            }
            this.adjustmentSeekBar.setMax(512);
            this.adjustmentSeekBar.setProgress(this.savedSaturation);
        } else if (v == this.eraseButton) {
            this.eraseButton.setBackgroundResource(R.drawable.erase_sel);
            this.eraseButton.invalidate();
            this.colorButton.setBackgroundResource(R.drawable.paint);
            this.colorButton.invalidate();
            this.drawPaintPanel.setVisibility(View.GONE);
            this.erasePanel.setVisibility(View.VISIBLE);
            // Eraser mode sets a transparent paint color and DrawView's eraser stroke, and moves
            // the erase bar to match.
            this.drawView.setPaintColor(Color.TRANSPARENT);
            this.eraseSeekBar.setProgress(this.drawView.getEraserStroke());
            this.drawView.setStroke(this.drawView.getEraserStroke());
        } else if (v == this.drawColorButton) {
            showColorPicker();
        }
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        this.stickerViews = new ArrayList<>();
        // Forces the light theme. setDefaultNightMode applies to the whole process, not only this
        // screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_image_editing);
        this.gpuImage = new GPUImage(this);
        instance = this;
        loadFonts();
        showTextDialog();
        initFilters();
        this.loadingDialog = new Dialog(this);
        this.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setContentView(R.layout.circle_progress_dialog);
        if (!isFinishing()) {
            this.loadingDialog.show();
        }
        // The file's last-modified time goes into Glide's cache key. After SaveEditTask overwrites
        // the file, opening it again decodes the new content instead of reusing a cached bitmap.
        RequestOptions options =
                new RequestOptions()
                        .signature(
                                new MediaStoreSignature(
                                        "",
                                        new File(
                                                AppUtils.selectedImageList.get(AppUtils.selectedIndex).path)
                                                .lastModified(),
                                        0));
        Glide.with(this)
                .asBitmap()
                .load(AppUtils.selectedImageList.get(AppUtils.selectedIndex).path)
                .apply(options)
                .into(new PhotoLoadTarget());
        NativeAdView adView = findViewById(R.id.ntv);
        nativeAdContainer = adView;

        // When ads are allowed, a cached native ad shows at once; otherwise one is requested and
        // shown when it arrives. AppUtils.loadNativeAd is called in both cases.
        if (AppUtils.canShowAds(this)) {
            if (AppUtils.cachedNativeAd != null) {
                AppUtils.populateNativeAdView(this, AppUtils.cachedNativeAd, adView);
                nativeAdContainer.setVisibility(View.VISIBLE);
            } else {
                adLoader =
                        new AdLoader.Builder(this, getResources().getString(R.string.nads))
                                .forNativeAd(
                                        unifiedNativeAd -> {
                                            nativeAdContainer.setVisibility(View.VISIBLE);
                                            AppUtils.populateNativeAdView(this, unifiedNativeAd, adView);
                                        })
                                .withAdListener(
                                        new AdListener() {
                                            @Override
                                            public void onAdClicked() {
                                                super.onAdClicked();
                                                // A click on the ad requests another ad for the same
                                                // view.
                                                adLoader.loadAd(new AdRequest.Builder().build());
                                            }
                                        })
                                .build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
            AppUtils.loadNativeAd(this);
        } else {
            nativeAdContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Erase bar: moves by the user set DrawView's stroke, and programmatic moves end here
        // because no branch below matches. Other bars ignore programmatic moves, such as
        // setProgress from the adjustment buttons, so switching adjustments never changes the
        // preview.
        if (seekBar != this.eraseSeekBar) {
            if (!fromUser) {
                return;
            }
        } else if (fromUser) {
            this.drawView.setStroke(progress);
            return;
        }
        if (seekBar == this.adjustmentSeekBar && fromUser) {
            if (this.currentAdjustment.equals("Contrast")) {
                this.contrast = progress;
            } else if (this.currentAdjustment.equals("Brightness")) {
                this.brightness = progress;
            } else if (this.currentAdjustment.equals("Saturation")) {
                this.saturation = progress;
            }
            // Same chain as applyColorMatrix, but built from the live values, so the photo
            // previews a change before it is committed.
            ColorMatrix brightness = brightnessMatrix(this.brightness);
            ColorMatrix contrast = contrastMatrix(this.contrast / 20.0f);
            ColorMatrix saturation = saturationMatrix(this.saturation);
            ColorMatrix merged = new ColorMatrix();
            merged.postConcat(brightness);
            merged.postConcat(contrast);
            merged.postConcat(saturation);
            this.photoView.setColorFilter(new ColorMatrixColorFilter(merged));
            return;
        }
        // The paint stroke width comes straight from the bar, from 0 to 100.
        if (seekBar == this.strokeSeekBar && fromUser) {
            this.drawView.setStroke(progress);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // One finger drags the photo, two fingers scale and rotate it
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Any touch on the photo takes the current sticker out of edit mode.
        if (this.currentSticker != null) {
            this.currentSticker.setInEdit(false);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Snapshot for the drag. Each move rebuilds from it and adds the total offset from
                // lastPoint.
                this.savedMatrix.set(this.imageMatrix);
                this.lastPoint.set(event.getX(), event.getY());
                this.touchMode = 1;
                this.pointerCoords = null;
                // The grid shows while a finger is down and hides on the last up.
                this.gridLineView.showGrid(true);
                break;
            case MotionEvent.ACTION_UP:
                this.gridLineView.showGrid(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchMode == 1) {
                    // Example: a finger down at (100,100) that moves to (130,90) gives a
                    // translation of (30,-10) from the snapshot.
                    this.imageMatrix.set(this.savedMatrix);
                    float dx = event.getX() - this.lastPoint.x;
                    float dy = event.getY() - this.lastPoint.y;
                    this.imageMatrix.postTranslate(dx, dy);
                } else if (this.touchMode == 2) {
                    float newDist = computeSpacing(event);
                    // Spacings of 10 px or less are skipped. oldDistance was over 10 when mode 2
                    // began, so the ratio stays finite.
                    if (newDist > 10.0f) {
                        this.imageMatrix.set(this.savedMatrix);
                        // Spacing that grows from 200 to 300 gives scale 1.5 about the midpoint
                        // recorded when the pinch began.
                        float scale = newDist / this.oldDistance;
                        this.imageMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                    }
                    // Rotation needs a recorded second finger and exactly two pointers in this
                    // event.
                    if (!(this.pointerCoords == null || event.getPointerCount() != 2)) {
                        this.newRotation = computeRotation(event);
                        // r is the angle change since the second finger went down.
                        float r = this.newRotation - this.oldRotation;
                        float[] values = new float[9];
                        this.imageMatrix.getValues(values);
                        // The pivot is the matrix translation plus entry 0 times half the view
                        // size. Entry 0 equals the x scale while the matrix holds no rotation.
                        this.imageMatrix.postRotate(
                                r,
                                values[2] + values[0] * (this.photoView.getWidth() / 2),
                                values[5] + values[0] * (this.photoView.getHeight() / 2));
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.oldDistance = computeSpacing(event);
                // A pinch starts only when the fingers are more than 10 px apart. Otherwise the
                // mode stays as it was and only rotation tracking starts.
                if (this.oldDistance > 10.0f) {
                    this.savedMatrix.set(this.imageMatrix);
                    computeMidPoint(this.midPoint, event);
                    this.touchMode = 2;
                }
                // A non-null array marks that a second finger went down. ACTION_DOWN and
                // ACTION_POINTER_UP clear it.
                this.pointerCoords = new float[4];
                this.pointerCoords[0] = event.getX(0);
                this.pointerCoords[1] = event.getX(1);
                this.pointerCoords[2] = event.getY(0);
                this.pointerCoords[3] = event.getY(1);
                this.oldRotation = computeRotation(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the gesture, and the remaining finger does not drag
                // until a new ACTION_DOWN.
                this.touchMode = 0;
                this.pointerCoords = null;
                break;
        }
        // The matrix is applied after every event, including events that changed nothing.
        this.photoView.setImageMatrix(this.imageMatrix);
        return true;
    }

    /**
     * Writes resultBitmap as JPEG at quality 100 over the selected image's own path, off the main
     * thread. Success sets RESULT_OK and closes the screen, while an IOException cancels the task.
     */
    public class SaveEditTask extends AsyncTask<Void, Void, Void> {
        String filePath = "";

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Same selected path that onCreate loaded from, so the edit replaces the source
                // file.
                this.filePath = AppUtils.selectedImageList.get(AppUtils.selectedIndex).path;
                ImageEditingActivity.this.refreshMedia(new File(this.filePath));
                File path = new File(this.filePath);
                // If opening the stream fails, nothing is written and the catch cancels the task.
                FileOutputStream out = new FileOutputStream(path);
                ImageEditingActivity.this.resultBitmap.compress(
                        Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                // onCancelled then runs instead of onPostExecute: the failure is shown and the screen stays.
                cancel(false);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            Toast.makeText(ImageEditingActivity.this, "Error in saving image", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            ImageEditingActivity.this.setResult(RESULT_OK);
            ImageEditingActivity.this.finish();
        }
    }

    /**
     * The background step is empty. The real work is the main-thread onPostExecute, which clears
     * the list's child views and attaches whatever filterAdapter holds when it runs.
     */
    class FilterLoadTask extends AsyncTask<Void, Void, Boolean> {
        FilterLoadTask() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            ImageEditingActivity.this.filterList.removeAllViews();
            ImageEditingActivity.this.filterList.setAdapter(ImageEditingActivity.this.filterAdapter);
        }
    }

    /**
     * Receives the selected photo from Glide on the main thread. On success it stores the photo as
     * originalBitmap, closes the spinner while the activity is still live, and then runs
     * initViews, which depends on that order.
     */
    class PhotoLoadTarget extends SimpleTarget<Bitmap> {
        PhotoLoadTarget() {
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            ImageEditingActivity.this.originalBitmap = resource;
            if (!ImageEditingActivity.this.isFinishing()) {
                ImageEditingActivity.this.loadingDialog.dismiss();
            }
            ImageEditingActivity.this.initViews();
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            // An unreadable photo closes the spinner and leaves as Back does.
            ImageEditingActivity.this.loadingDialog.dismiss();
            ImageEditingActivity.this.setResult(RESULT_CANCELED);
            ImageEditingActivity.this.finish();
        }
    }
}
