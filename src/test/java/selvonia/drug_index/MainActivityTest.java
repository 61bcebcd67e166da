/*
 * Robolectric tests of MainActivity's start. A first start asks for the agreement and, once it is
 * accepted, copies both bundled databases and the no_s and v_three markers into the folder that
 * databaseDir picks for the storage state. A folder that cannot be created ends in a toast, and
 * databases without markers are rewritten once. Results that arrive later than a tap are polled
 * with waitFor rather than a single idle.
 */
package selvonia.drug_index;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvonia.drug_index.Screens.*;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import torrotra.egptiandrugindex.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Job 1: a first start asks for the agreement; accept copies the databases and the markers. */
	@Test
	public void firstStartAcceptCopiesTheBundledDatabases() throws Exception {
		MainActivity main = launch();
		assertNotNull(main.findViewById(R.id.scientific_button));
		acceptAgreementAndCheckCopies();
	}

	@Test
	public void firstStartWithStorageMountedCopiesUnderExternalFiles() throws Exception {
		// Mounting first makes both MainActivity and databaseDir choose the external files folder;
		// the previous test runs in Robolectric's default storage state.
		mount();
		launch();
		File dir = acceptAgreementAndCheckCopies();
		assertEquals(new File(app().getExternalFilesDir(null), "data bases"), dir);
	}

	private File acceptAgreementAndCheckCopies() throws Exception {
		AlertDialog agreement = dialog();
		assertEquals("End User Agreement", shadowOf(agreement).getTitle().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		File dir = databaseDir();
		// dialog() is the latest alert dialog, so this waits until the marker is written and
		// whatever dialog was shown last has closed.
		waitFor(() -> new File(dir, "v_three").exists() && !dialog().isShowing());
		assertTrue(new File(dir, "no_s").exists());
		// A byte-for-byte match with src/main/assets shows the databases are copied unchanged on a
		// first start.
		for (String name : new String[] {"sientific_index", "trade_index"}) {
			assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets", name)),
					Files.readAllBytes(new File(dir, name).toPath()));
		}
		// Clearing the recorded dialogs means a null from dialog() after the relaunch can only
		// mean that no dialog was shown.
		ShadowAlertDialog.reset();
		launch();
		assertNull("the agreement is asked once", dialog());
		return dir;
	}

	@Test
	public void firstStartThatCannotCreateTheDatabasesSaysSo() throws Exception {
		// A plain file is put where the folder should be, so creating the databases under it fails
		// and the app is expected to report the IOException in a toast.
		File dir = databaseDir();
		dir.getParentFile().mkdirs();
		dir.createNewFile();
		launch();
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> toast() != null && !dialog().isShowing());
		assertTrue(toast().contains("IOException"));
	}

	/** Job 2: the main menu's item shows the help. */
	@Test
	public void helpMenuShowsTheHelpDialog() throws Exception {
		writeDatabases(new String[0][], new String[0][], true);
		menu(launch(), R.id.action_settings);
		assertEquals("Help", shadowOf(dialog()).getTitle().toString());
		assertTrue(dialog().isShowing());
	}

	/** Job 3: older databases are rewritten once at start. */
	@Test
	public void olderDatabasesAreRewrittenOnce() throws Exception {
		// Without markers the launch treats these as older databases: the padded " Aspirin  " is
		// expected back trimmed, and the double quotes in the trade name come back as single
		// quotes.
		writeDatabases(new String[][] {{" Aspirin  ", "info", "note"}, {null, "", ""}},
				new String[][] {{"Ab \"forte\"", "Aspirin", "5", "Co", ""}}, false);
		File dir = databaseDir();
		launch();
		waitFor(() -> new File(dir, "v_three").exists() && new File(dir, "no_s").exists());
		assertEquals("Aspirin", rows("sientific_index", "drugs_by_active").get(0).get(0));
		assertEquals("Ab 'forte'", rows("trade_index", "trade_index").get(0).get(0));

		// copyAsset uses Files.copy without replacing, so both database files must be deleted
		// before writeDatabases can write them again.
		new File(dir, "trade_index").delete();
		new File(dir, "sientific_index").delete();
		// With markers present, the same kinds of values are expected back untouched, showing the
		// rewrite runs only when the markers are missing.
		writeDatabases(new String[][] {{" Brufen ", "", ""}}, new String[][] {{"Cd \"x\"", "", "", "", ""}}, true);
		launch();
		idle();
		assertEquals(" Brufen ", rows("sientific_index", "drugs_by_active").get(0).get(0));
		assertEquals("Cd \"x\"", rows("trade_index", "trade_index").get(0).get(0));
	}

	@Test
	public void rotationReinflatesTheMainScreenWithoutRestarting() throws Exception {
		writeDatabases(new String[0][], new String[0][], true);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		View before = main.findViewById(R.id.browse_trade_button);
		Configuration landscape = new Configuration(main.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// The same instance with a new button view means the layout was inflated again without the
		// activity being recreated.
		assertSame(main, controller.get());
		assertNotNull(main.findViewById(R.id.browse_trade_button));
		assertNotSame(before, main.findViewById(R.id.browse_trade_button));
	}
}
