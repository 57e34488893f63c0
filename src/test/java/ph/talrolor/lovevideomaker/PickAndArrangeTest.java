/*
 * Tests the photo flow from the home screen through ImagesSelectorActivity to ArrangeImageScreen
 * and on to the editor or slide maker. Four solid-colour photos are seeded before each test.
 * pick() and tap() drive the picker's grid, and arrange() waits for the arrange grid to show every
 * photo. The checks read two kinds of shared state: the order of AppUtils.selectedImageList,
 * through names(), and the colour each cell draws, through shown(). Selection state also lives in
 * static SelectionManager fields, so the list and SelectionManager.selectedPaths are checked
 * together.
 */
package ph.talrolor.lovevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import quanomex.ImagesSelectorActivity;
import quanomex.h.SelectionManager;

import ph.talrolor.lovevideomaker.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickAndArrangeTest {
    /**
     * Indexed by photo number, so p2.jpg is solid blue.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    ImagesSelectorActivity picker;
    RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        // Grants the storage read permission, so the picker lists the seeded photos instead of
        // asking for access.
        shadowOf(TestSupport.setUp()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        for (int i = 0; i < 4; i++) {
            // Each photo gets a last argument of 1000 plus its index, and the picker shows them
            // newest first: p3 at position 0 down to p0 at position 3.
            TestSupport.addPhoto("p" + i + ".jpg", 64, 48, COLORS[i], 1000 + i);
        }
    }

    /** Home > New, then taps the picker's cells (newest first: p3, p2, p1, p0). */
    void pick(int... positions) {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(R.id.btnNew).performClick();
        // TestSupport.next returns the activity of the given class started by home, as a live
        // instance.
        this.picker = TestSupport.next(home, ImagesSelectorActivity.class);
        this.grid = this.picker.findViewById(R.id.rvImages);
        TestSupport.idle();
        tap(positions);
    }

    void tap(int... positions) {
        for (int position : positions) {
            this.grid.findViewHolderForAdapterPosition(position).itemView.performClick();
            // Idles after each tap so that the selection count and mask update before the next
            // tap.
            TestSupport.idle();
        }
    }

    String count() {
        return ((TextView) this.picker.findViewById(R.id.txtCount)).getText().toString();
    }

    /** Next, then waits for ArrangeImageScreen's LoadImagesTask and its photos. */
    ArrangeImageScreen arrange() throws Exception {
        this.picker.findViewById(R.id.btnNext).performClick();
        assertTrue(this.picker.isFinishing());
        ArrangeImageScreen screen = TestSupport.next(this.picker, ArrangeImageScreen.class);
        // A null colour means waiting only until every cell has a bitmap.
        waitFor(screen.imageList, null);
        return screen;
    }

    static void waitFor(RecyclerView rv, Integer secondColor) throws InterruptedException {
        // The condition holds once every cell shows a bitmap and, if secondColor is given, the
        // cell at position 1 shows that colour. The edit test uses it to wait for a reloaded
        // photo.
        TestSupport.await(() -> shown(rv) != null && (secondColor == null || shown(rv).get(1).equals(secondColor)));
    }

    /** The colour each cell of the arrange grid shows, in order; null while one is loading. */
    static List<Integer> shown(RecyclerView rv) {
        List<Integer> colors = new ArrayList<>();
        // Walks by the size of the selected list, so a missing cell or one not yet drawn returns
        // null instead of a shorter list.
        for (int i = 0; i < AppUtils.selectedImageList.size(); i++) {
            RecyclerView.ViewHolder cell = rv.findViewHolderForAdapterPosition(i);
            Object d = cell == null ? null : ((ImageView) cell.itemView.findViewById(R.id.ivArrangeImage)).getDrawable();
            if (!(d instanceof BitmapDrawable)) {
                return null;
            }
            int c = ((BitmapDrawable) d).getBitmap().getPixel(1, 1);
            // Shifting a 0–255 channel right by 7 gives 0 or 1, and multiplying by 255 snaps it to
            // 0 or 255. JPEG noise is removed this way, so (250, 3, 5) becomes pure red.
            colors.add(Color.rgb((Color.red(c) >> 7) * 255, (Color.green(c) >> 7) * 255, (Color.blue(c) >> 7) * 255));
        }
        return colors;
    }

    static List<String> names() {
        return AppUtils.selectedImageList.stream().map(s -> new File(s.path).getName()).collect(Collectors.toList());
    }

    static void touch(RecyclerView rv, int action, View cell, int dx) {
        // The touch point is the cell's centre moved dx pixels to the right, in the RecyclerView's
        // own coordinates.
        MotionEvent e = MotionEvent.obtain(0, 0, action, cell.getLeft() + cell.getWidth() / 2f + dx, cell.getTop() + cell.getHeight() / 2f, 0);
        rv.dispatchTouchEvent(e);
        TestSupport.idle();
    }

    @Test
    public void pickingThreeOfFourShowsThemInOrderToArrange() throws Exception {
        pick();
        assertEquals(4, this.grid.getChildCount());
        assertEquals("0 Selected", count());
        this.picker.findViewById(R.id.btnNext).performClick();
        assertEquals("Please select at least one photo", ShadowToast.getTextOfLatestToast());
        assertFalse(this.picker.isFinishing());
        // By position, these select p1, p3, p0 and then p2. Tapping position 1 again deselects p2,
        // so three remain in the order they were picked.
        tap(2, 0, 3, 1);
        // The child at index 1 is p2's cell, which was just selected, so its mask is visible.
        assertEquals(View.VISIBLE, this.grid.getChildAt(1).findViewById(R.id.image_mask).getVisibility());
        tap(1);
        assertEquals("3 Selected", count());
        ArrangeImageScreen screen = arrange();
        assertEquals(List.of("p1.jpg", "p3.jpg", "p0.jpg"), names());
        assertEquals(List.of(COLORS[1], COLORS[3], COLORS[0]), shown(screen.imageList));
    }

    @Test
    public void aNewPhotoIsRefusedAtTheLimitButDeselectingIsNot() {
        // Fills the selection to one below AppUtils.maxImageCount. The assertions below show that
        // limit is 30.
        for (int i = 0; i < AppUtils.maxImageCount - 1; i++) {
            SelectionManager.toggleSelection("/old/" + i + ".jpg", 100 + i);
        }
        pick(0);
        assertEquals("30 Selected", count());
        tap(1);
        // A 31st photo is refused with a toast. limitReached stays false and the list size stays
        // at 30.
        assertEquals("You can select up to 30 photos", ShadowToast.getTextOfLatestToast());
        assertFalse(SelectionManager.limitReached);
        assertEquals(30, AppUtils.selectedImageList.size());
        // Tapping the photo already picked deselects it even at the limit, bringing the count to
        // 29.
        tap(0);
        assertEquals("29 Selected", count());
        assertEquals(29, AppUtils.selectedImageList.size());
        this.picker.findViewById(R.id.btnBack).performClick();
        TestSupport.next(this.picker, HomeScreen.class);
        assertTrue(this.picker.isFinishing());
    }

    @Test
    public void aDragReordersAnEditShowsAndNextOpensTheSlideMaker() throws Exception {
        // The list starts as p0, p1, p2.
        pick(3, 2, 1);
        ArrangeImageScreen screen = arrange();
        RecyclerView rv = screen.imageList;
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        View last = rv.findViewHolderForAdapterPosition(2).itemView;
        // press, long press (starts the drag), move past the third cell, let go
        touch(rv, MotionEvent.ACTION_DOWN, first, 0);
        // The long click starts the drag. The ACTION_DOWN before it gives the touch helper a
        // starting point.
        first.performLongClick();
        touch(rv, MotionEvent.ACTION_MOVE, first, 4);
        touch(rv, MotionEvent.ACTION_MOVE, last, 4);
        touch(rv, MotionEvent.ACTION_UP, last, 4);
        // Dropping on the last cell moves p0 from first to last, and the others shift up.
        assertEquals(List.of("p1.jpg", "p2.jpg", "p0.jpg"), names());
        // a tap opens the editor; the photo it saves shows in that cell on return
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageEditingActivity.class.getName(), edit.getComponent().getClassName());
        // The editor reads which photo to edit from AppUtils.selectedIndex, which is 1 for the
        // tapped cell.
        assertEquals(1, AppUtils.selectedIndex);
        // Overwrites the photo at p2.jpg with magenta, as the editor would save it.
        TestSupport.addPhoto("p2.jpg", 64, 48, Color.MAGENTA, 0);
        File file = new File(AppUtils.selectedImageList.get(1).path);
        // Moves the file's modification time 5 s forward, so it differs from the time when the
        // cell first loaded.
        file.setLastModified(file.lastModified() + 5000);
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, null);
        waitFor(rv, Color.MAGENTA);
        assertEquals(List.of(COLORS[1], Color.MAGENTA, COLORS[0]), shown(rv));
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals(SlideMakerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void removingTheLastPhotoShowsTheAddPhotoLayout() throws Exception {
        // Selects p3 then p2.
        pick(0, 1);
        ArrangeImageScreen screen = arrange();
        RecyclerView rv = screen.imageList;
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnRemoveImage).performClick();
        TestSupport.idle();
        assertEquals(List.of("p2.jpg"), names());
        // Removal updates both the arranged list and SelectionManager's paths, so that the picker
        // shows the same state when it opens again.
        assertEquals(List.of(AppUtils.selectedImageList.get(0).path), SelectionManager.selectedPaths);
        assertEquals(View.VISIBLE, rv.getVisibility());
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnRemoveImage).performClick();
        assertTrue(AppUtils.selectedImageList.isEmpty() && SelectionManager.selectedPaths.isEmpty());
        assertEquals(View.GONE, rv.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lladdPhoto).getVisibility());
        screen.findViewById(R.id.btnNext).performClick();
        // With no photos, Next starts nothing and the screen stays open.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.lladdPhoto).performClick();
        TestSupport.next(screen, ImagesSelectorActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theTutorialShowsUntilItsOkIsTapped() {
        ArrangeImageScreen screen = Robolectric.buildActivity(ArrangeImageScreen.class).setup().get();
        View panel = screen.findViewById(R.id.panel_import);
        assertEquals(View.VISIBLE, panel.getVisibility());
        screen.findViewById(R.id.ivBtnOk).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // Tapping OK stores showcasecount as 1 in the default preferences.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(screen).getInt("showcasecount", 0));
        screen = Robolectric.buildActivity(ArrangeImageScreen.class).setup().get();
        // On the second visit the panel is not in the view tree at all, so findViewById returns
        // null.
        assertNull(screen.findViewById(R.id.panel_import));
    }
}
