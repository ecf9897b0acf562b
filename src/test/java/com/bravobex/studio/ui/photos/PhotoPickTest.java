/*
 * Robolectric tests for the two photo pickers, fed by an in-memory image provider instead of a
 * device's MediaStore. Before each test the provider is registered under the "media" authority and
 * four images are inserted: one in Screenshots and three in Camera. The provider answers them
 * newest-inserted first: c3, c2, c1, s1. A test opens a picker with open, which waits for the grid
 * to fill, taps cells with tap, and reads the returned paths with chosen, which also checks that
 * the screen finished with RESULT_OK.
 */
package com.bravobex.studio.ui.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravobex.studio.client.R;
import com.bravobex.studio.photos.PhotoBean;
import com.obvanor.sns.client.Idle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Picking photos from the device's albums: one with PhotoSingleActivity, several with PhotoMultipleActivity. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickTest {

	/** The device's image table (MediaStore "media" authority); the test inserts oldest first and it answers newest first. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Rows in insertion order; a row's 1-based place in this list is both its _ID and the last
		 * segment of the Uri that insert returns.
		 */
		private final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// With one row already stored, the second insert answers EXTERNAL_CONTENT_URI plus
			// "/2", the same number the query later gives as that row's _ID.
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Selection, arguments and sort order are ignored: every row comes back, in reverse
			// insertion order. The projection must be non-null because its length sizes each row.
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = rows.size() - 1; i >= 0; i--) {
				Object[] row = new Object[projection.length];
				// _ID is made from the row's place in the list rather than stored; any other
				// column that the insert did not put reads as null.
				for (int j = 0; j < projection.length; j++)
					row[j] = projection[j].equals(MediaStore.Images.Media._ID) ? i + 1 : rows.get(i).get(projection[j]);
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void putPhotos() {
		// The provider must be registered before the inserts below, since they go through the
		// content resolver under this authority.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// Inserted oldest first, so the query answers c3, c2, c1, s1; the times only fill
		// DATE_MODIFIED and do not change the order this provider returns.
		putPhoto("Screenshots", "/sdcard/Pictures/Screenshots/s1.png", 100);
		putPhoto("Camera", "/sdcard/DCIM/Camera/c1.jpg", 200);
		putPhoto("Camera", "/sdcard/DCIM/Camera/c2.jpg", 300);
		putPhoto("Camera", "/sdcard/DCIM/Camera/c3.jpg", 400);
	}

	private void putPhoto(String folder, String path, long time) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, path);
		// DISPLAY_NAME is the text after the last slash, for example "c1.jpg".
		v.put(MediaStore.Images.Media.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
		v.put(MediaStore.Images.Media.DATE_MODIFIED, time);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	/** Starts the screen and waits until the album scan has filled the grid (cell 0 is the camera tile). */
	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		final T activity = Robolectric.buildActivity(screen, intent).setup().get();
		Idle.until("albums loaded", () -> grid(activity).getChildCount() > 1);
		return activity;
	}

	private static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.child_grid);
	}

	/** A tap on grid cell {@code position}. */
	private static void tap(AdapterView<?> list, int position) {
		// The grid holds only its visible cells as children, so the adapter position is shifted by
		// the first visible position to find the child view; with nothing scrolled, position 2 is
		// child 2.
		View cell = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(cell, position, list.getItemIdAtPosition(position));
		// Running the main looper's queued work lets whatever the click posted, such as a finish
		// or a toast, happen before the test asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static List<String> chosen(Activity a) {
		// A confirmed choice must leave the picker finishing with RESULT_OK, or the test fails
		// here.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		List<String> paths = new ArrayList<String>();
		// The "images" extra is read as a list of PhotoBean and reduced to paths in the list's own
		// order, which the tests compare against the order of the taps.
		for (PhotoBean b : (List<PhotoBean>) shadowOf(a).getResultIntent().getSerializableExtra("images"))
			paths.add(b.path);
		return paths;
	}

	@Test
	public void picksOnePhoto() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoSingleActivity.class);
		PhotoSingleActivity activity = open(PhotoSingleActivity.class, intent);
		// Camera is the album shown on opening.
		assertEquals("当前: Camera", ((TextView) activity.findViewById(R.id.tv_catalog)).getText().toString());

		// Cell 0 is the camera tile and cells 1 to 3 are c3, c2 and c1, so cell 2 is c2; a single
		// pick ends the screen with no confirm step.
		tap(grid(activity), 2);

		assertEquals(Arrays.asList("/sdcard/DCIM/Camera/c2.jpg"), chosen(activity));
	}

	@Test
	public void picksSeveralPhotosAcrossAlbums() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoMultipleActivity.class);
		// MAXSIZE caps how many photos may be selected; 9 leaves room for all four.
		intent.putExtra("MAXSIZE", 9);
		PhotoMultipleActivity activity = open(PhotoMultipleActivity.class, intent);

		// In the Camera album, cells 1 and 3 are c3 and c1.
		tap(grid(activity), 1);
		tap(grid(activity), 3);
		// switch to the other album in the catalog popup and pick there too
		activity.findViewById(R.id.layout_catalog).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView albums = (ListView) popup.getContentView().findViewById(R.id.list_catalog);
		Idle.until("album list shown", () -> albums.getChildCount() == 2);
		// The popup lists the two albums; the row at position 1 is Screenshots, with a count of
		// one photo.
		assertEquals("Screenshots", ((TextView) albums.getChildAt(1).findViewById(R.id.album_name)).getText().toString());
		assertEquals("1张", ((TextView) albums.getChildAt(1).findViewById(R.id.album_count)).getText().toString());
		tap(albums, 1);
		assertFalse(popup.isShowing());
		// After the switch the grid holds the camera tile and s1, two cells, and the earlier picks
		// stay selected, as the label below counts three of nine.
		Idle.until("screenshots shown", () -> grid(activity).getChildCount() == 2);
		tap(grid(activity), 1);
		assertEquals("完成(3/9)", ((TextView) activity.findViewById(R.id.top_right_label)).getText().toString());

		// Confirming finishes the screen; the result keeps the order of selection across albums:
		// c3, c1, then s1.
		activity.findViewById(R.id.top_right_layout).performClick();

		assertEquals(Arrays.asList("/sdcard/DCIM/Camera/c3.jpg", "/sdcard/DCIM/Camera/c1.jpg",
				"/sdcard/Pictures/Screenshots/s1.png"), chosen(activity));
	}

	@Test
	public void refusesMoreThanMaxsize() {
		// ChatingActivity lets one picture be sent at a time
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoMultipleActivity.class);
		intent.putExtra("MAXSIZE", 1);
		PhotoMultipleActivity activity = open(PhotoMultipleActivity.class, intent);

		// With MAXSIZE 1, cell 1 (c3) is taken; cell 2 (c2) is refused with a toast and its
		// checkbox stays unchecked.
		tap(grid(activity), 1);
		tap(grid(activity), 2);

		assertEquals("您最多只能选择1张照片", ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBox) grid(activity).getChildAt(2).findViewById(R.id.child_checkbox)).isChecked());
		activity.findViewById(R.id.top_right_layout).performClick();
		// Only the first pick is in the result.
		assertEquals(Arrays.asList("/sdcard/DCIM/Camera/c3.jpg"), chosen(activity));
	}
}
