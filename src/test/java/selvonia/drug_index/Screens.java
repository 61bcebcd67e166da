package selvonia.drug_index;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import torrotra.egptiandrugindex.R;

/** Drives the app as a user does: databases at MainActivity's paths, taps, menus and dialogs. */
final class Screens {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The folder MainActivity keeps the databases in, for the current storage state. */
	static File databaseDir() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				? new File(app().getExternalFilesDir(null), "data bases")
				: new File(app().getFilesDir(), "databases");
	}

	/**
	 * Writes both databases from the bundled copies, as an accepted first start leaves them, with
	 * the markers set. Rows: {name, brief_info, comment} and
	 * {trade_name, generic_name, dosage_form, company, comment}.
	 */
	static void writeDatabases(String[][] drugs, String[][] trades, boolean markers) throws IOException {
		File dir = databaseDir();
		dir.mkdirs();
		insert(copyAsset(dir, "sientific_index"), "drugs_by_active", drugs, "name", "brief_info", "comment");
		insert(copyAsset(dir, "trade_index"), "trade_index", trades,
				"trade_name", "generic_name", "dosage_form", "company", "comment");
		if (markers) {
			new File(dir, "no_s").createNewFile();
			new File(dir, "v_three").createNewFile();
		}
	}

	private static File copyAsset(File dir, String name) throws IOException {
		File file = new File(dir, name);
		Files.copy(Paths.get("src/main/assets", name), file.toPath());
		return file;
	}

	private static void insert(File file, String table, String[][] rows, String... columns) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		for (String[] row : rows) {
			ContentValues values = new ContentValues();
			for (int i = 0; i < columns.length; i++) {
				values.put(columns[i], row[i]);
			}
			db.insert(table, null, values);
		}
		db.close();
	}

	/** Every row of a table, each as its columns' text, in rowid order. */
	static List<List<String>> rows(String name, String table) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(databaseDir(), name).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.query(table, null, null, null, null, null, "rowid");
		List<List<String>> rows = new ArrayList<>();
		while (cursor.moveToNext()) {
			List<String> row = new ArrayList<>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row.add(cursor.getString(i));
			}
			rows.add(row);
		}
		cursor.close();
		db.close();
		return rows;
	}

	static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps a view on the screen, then lets the main thread run what the tap posted. */
	static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Chooses an item of the screen's own options menu. */
	static void menu(Activity activity, int id) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(id);
		assertNotNull(item);
		activity.onOptionsItemSelected(item);
		idle();
	}

	/** Taps a button that opens a screen, and opens it. */
	static <T extends Activity> T open(Activity from, int button) {
		tap(from, button);
		return follow(from);
	}

	/** Opens a lookup screen from the main screen and searches the name there. */
	static <T extends Activity> T search(Activity main, int button, String name) {
		T screen = open(main, button);
		search(screen, name);
		return screen;
	}

	/** Types the name into a lookup screen's box and taps its search button. */
	static void search(Activity screen, String name) {
		type(screen, R.id.autoCompleteTextView1, name);
		tap(screen, R.id.search_button);
	}

	/** Starts the app on databases holding these rows, with external storage mounted. */
	static MainActivity start(String[][] drugs, String[][] trades) throws IOException {
		mount();
		writeDatabases(drugs, trades, true);
		return launch();
	}

	/** The one name that the search box suggests for the typed text, as its drop-down row shows it. */
	static String suggestion(Activity screen, String typed) {
		AutoCompleteTextView box = (AutoCompleteTextView) screen.findViewById(R.id.autoCompleteTextView1);
		box.setText(typed);
		waitFor(() -> box.getAdapter().getCount() == 1);
		return ((TextView) box.getAdapter().getView(0, null, new LinearLayout(screen))).getText().toString();
	}

	/** The names that a browse screen lists once its worker has loaded them. */
	static List<String> browsed(Activity browse) {
		ListView view = (ListView) browse.findViewById(R.id.listView1);
		waitFor(() -> view.getAdapter() != null);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < view.getCount(); i++) {
			names.add((String) view.getItemAtPosition(i));
		}
		return names;
	}

	/** Opens the screen that the activity started last, as the system would resolve its intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
		assertNotNull("nothing in the manifest handles " + intent, info);
		try {
			Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread's posts until a worker thread's result shows, for ten seconds at most. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}
}
