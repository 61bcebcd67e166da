/*
 * Robolectric tests of the scientific-name screens: lookup, the brief-info and notes dialogs, the
 * add form with its replace question, the trade products listed for a name, and browsing. Before
 * each test, start() mounts storage and writes DRUGS and TRADES into fresh databases with markers,
 * so the app skips its agreement and rewrite. The rows() indexes then follow insertion order: 0
 * Aspirin, 1 Zinc, 2 " brufen".
 */
package selvonia.drug_index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvonia.drug_index.Screens.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

import torrotra.egptiandrugindex.R;

@RunWith(RobolectricTestRunner.class)
public class ScientificScreensTest {

	/**
	 * Zinc's null columns drive the "not available" text. The padded, lower-case " brufen" is
	 * expected in browsing as "brufen" between Aspirin and Zinc, an order a case-sensitive sort
	 * would not give, since 'Z' comes before 'b'.
	 */
	private static final String[][] DRUGS = {{"Aspirin", "Pain reliever", "Take after meals"},
			{"Zinc", null, null}, {" brufen", "NSAID", ""}};
	/**
	 * Three rows hold Paracetamol as a part of their generic name; the fourth, "Paracetamols", is
	 * expected to be left out of the trade list.
	 */
	private static final String[][] TRADES = {{"Panadol Extra", "Caffeine+Paracetamol", "12", "GSK", ""},
			{"Abimol", "Paracetamol 500", "3", "Abi", ""}, {"Cetal", "Paracetamol", "4", "Eipico", ""},
			{"Wrong", "Paracetamols", "1", "X", ""}};

	private MainActivity main;

	@Before
	public void start() throws Exception {
		main = Screens.start(DRUGS, TRADES);
	}

	/** Job 4: a stored name, in any case, shows its brief info and notes. */
	@Test
	public void lookupShowsBriefInfoAndNotes() {
		scientific_name screen = open(main, R.id.scientific_button);
		// "as" is expected to match Aspirin alone, and the lower-case search below still finds the
		// stored "Aspirin".
		assertEquals("Aspirin", suggestion(screen, "as"));
		search(screen, "aspirin");
		assertEquals("Pain reliever", text(screen, R.id.show_infotextView2));
		assertEquals("Take after meals", text(screen, R.id.comment_textView2));
		assertTrue(shown(screen, R.id.show_infotextView2) && shown(screen, R.id.button4));
	}

	@Test
	public void lookupOfUnknownEmptyOrBlankEntries() {
		scientific_name screen = search(main, R.id.scientific_button, "Nothing");
		assertEquals("no available informations ", text(screen, R.id.show_infotextView2));
		assertEquals("not available", text(screen, R.id.comment_textView2));

		search(screen, "Zinc");
		assertEquals("not available", text(screen, R.id.show_infotextView2));
		assertEquals("not available", text(screen, R.id.comment_textView2));

		scientific_name fresh = search(main, R.id.scientific_button, "");
		// An empty search on a fresh screen keeps both the info text and the trade button hidden.
		assertFalse(shown(fresh, R.id.show_infotextView2) || shown(fresh, R.id.button4));
	}

	/** Job 5: the brief info is edited through the menu's dialog. */
	@Test
	public void editBriefInfoSavesAndShowsIt() {
		scientific_name screen = search(main, R.id.scientific_button, "Aspirin");
		menu(screen, R.id.update_item);
		((EditText) shadowOf(dialog()).getView()).setText("Relieves pain");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Relieves pain", rows("sientific_index", "drugs_by_active").get(0).get(1));
		assertEquals("Relieves pain", text(screen, R.id.show_infotextView2));
	}

	@Test
	public void editsAreRefusedWithoutStorageForUnknownNamesAndForShortInfo() {
		scientific_name screen = search(main, R.id.scientific_button, "Aspirin");
		menu(screen, R.id.update_item);
		((EditText) shadowOf(dialog()).getView()).setText("Aspirin");
		// The seven letters "Aspirin" are refused, while editBriefInfoSavesAndShowsIt saves the
		// thirteen of "Relieves pain"; the stored info stays as it was.
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(toast().startsWith("sorry,saving can not be done"));
		assertEquals("Pain reliever", rows("sientific_index", "drugs_by_active").get(0).get(1));

		// Clearing the recorded dialogs lets the assertNull below show that no notes dialog
		// opened.
		ShadowAlertDialog.reset();
		// The name is typed but not searched; the notes item is refused because the typed name is
		// not in the database.
		type(screen, R.id.autoCompleteTextView1, "Nothing");
		menu(screen, R.id.comment_item1);
		assertTrue(toast().contains("not found in application database"));
		assertNull(dialog());

		// Unmounting after the start leaves the databases in place but makes the add item refuse,
		// starting no screen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		menu(screen, R.id.add_new_drug);
		assertTrue(toast().startsWith("this feature is only available when the sd card is available"));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/** Job 6: the notes are edited through the menu's dialog. */
	@Test
	public void editNotesSavesAndShowsThem() {
		scientific_name screen = search(main, R.id.scientific_button, "ASPIRIN");
		menu(screen, R.id.comment_item1);
		EditText notes = (EditText) shadowOf(dialog()).getView();
		assertEquals("Take after meals", notes.getText().toString());
		notes.setText("Not for children");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Not for children", rows("sientific_index", "drugs_by_active").get(0).get(2));
		assertEquals("Not for children", text(screen, R.id.comment_textView2));
	}

	/**
	 * Reaches the form as a user does, through the lookup screen's menu and the started intent. It
	 * fills all three fields and taps save without waiting, so each caller waits for its own
	 * outcome.
	 */
	private add_new_generic_drug addForm(String name) {
		scientific_name screen = search(main, R.id.scientific_button, "");
		menu(screen, R.id.add_new_drug);
		add_new_generic_drug form = follow(screen);
		type(form, R.id.editText1, name);
		type(form, R.id.editText2, "brief");
		type(form, R.id.editText3, "notes");
		tap(form, R.id.save_button);
		return form;
	}

	private void askToReplace() {
		addForm("ASPIRIN");
		// ProgressDialog is itself an AlertDialog, so dialog() may return the progress dialog
		// first; this waits until the replace question is the latest.
		waitFor(() -> dialog() != null && !(dialog() instanceof ProgressDialog));
	}

	/** Job 7: a new drug is added from the menu's form. */
	@Test
	public void addDrugInsertsANewName() {
		addForm("Ibuprofen");
		waitFor(() -> "The new drug has been saved".equals(toast()));
		assertEquals(Arrays.asList("Ibuprofen", "brief", "notes"),
				rows("sientific_index", "drugs_by_active").get(3));
	}

	@Test
	public void addingAnExistingNameAsksToReplace() {
		askToReplace();
		assertTrue(shadowOf(dialog()).getMessage().toString().endsWith("Do you want to replace it?"));
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Aspirin", rows("sientific_index", "drugs_by_active").get(0).get(0));

		ShadowAlertDialog.reset();
		askToReplace();
		assertTrue(shadowOf(dialog()).getMessage().toString().endsWith("Do you want to replace it?"));
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "the modifications have been saved".equals(toast()));
		// The replaced row keeps Aspirin's place at index 0 with the name as typed, and the count
		// stays three, so nothing was appended.
		assertEquals(Arrays.asList("ASPIRIN", "brief", "notes"), rows("sientific_index", "drugs_by_active").get(0));
		assertEquals(3, rows("sientific_index", "drugs_by_active").size());
	}

	@Test
	public void replaceQuestionBackedOutOrFailedReplaceIsNotLeftHanging() {
		askToReplace();
		// Cancelling, as the back key would, must close the progress dialog along with the
		// question.
		dialog().cancel();
		idle();
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse("the progress dialog is closed with the question", shown.isShowing());
		}

		ShadowAlertDialog.reset();
		askToReplace();
		// A second connection deletes inside an open transaction and so holds SQLite's write lock
		// while the replace runs, which makes the app's write fail.
		SQLiteDatabase other = SQLiteDatabase.openDatabase(new File(databaseDir(), "sientific_index").getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		other.beginTransactionNonExclusive();
		other.delete("drugs_by_active", "name = ?", new String[] {"Zinc"});
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> toast() != null);
		// The toast is awaited before the transaction ends, so the lock lasts through the attempt.
		// Ending the transaction without marking it successful rolls back the delete of Zinc.
		other.endTransaction();
		other.close();
		assertTrue(toast().startsWith("Sorry"));
		assertEquals("Pain reliever", rows("sientific_index", "drugs_by_active").get(0).get(1));
	}

	@Test
	public void addFormRefusesAnEmptyNameAndCancelCloses() {
		add_new_generic_drug form = addForm("");
		assertEquals("please enter a drug name", toast());
		assertEquals(3, rows("sientific_index", "drugs_by_active").size());
		tap(form, R.id.cancel_button);
		assertTrue(form.isFinishing());
	}

	private mange_trade_list trades(String name) {
		return open(search(main, R.id.scientific_button, name), R.id.button4);
	}

	/** Job 8: the trade products holding the name as a whole part. */
	@Test
	public void tradeProductsOfANameAreListed() {
		// The trailing space and carriage return in the searched name still yield the three
		// Paracetamol products.
		mange_trade_list list = trades("Paracetamol \r");
		ListView view = (ListView) list.findViewById(R.id.show_listView1);
		assertEquals(3, view.getAdapter().getCount());
		assertTrue(shown(list, R.id.textView2) && shown(list, R.id.textView5));
		// A ListView makes its row views only when measured and laid out; without this,
		// getChildAt(0) is null.
		view.measure(0, 0);
		view.layout(0, 0, 1000, 1000);
		// Abimol tops the list although Panadol Extra was inserted first.
		assertEquals("Abimol", ((TextView) view.getChildAt(0).findViewById(R.id.list_textView1)).getText().toString());

		// With the static name cleared, a list rebuilt from the same intent still finds three
		// products.
		scientific_name.drug_name = null;
		mange_trade_list again = Robolectric.buildActivity(mange_trade_list.class, list.getIntent()).setup().get();
		assertEquals(3, ((ListView) again.findViewById(R.id.show_listView1)).getAdapter().getCount());
	}

	@Test
	public void noTradeProductsOrNoNameAreReported() {
		mange_trade_list list = trades("Aspirin");
		assertTrue(text(list, R.id.textView1).startsWith("Sorry, There is no trade product"));
		assertFalse(shown(list, R.id.textView2));

		scientific_name screen = search(main, R.id.scientific_button, "");
		// performClick still runs on the hidden button, so the empty-name check is reached.
		tap(screen, R.id.button4);
		assertEquals("please enter a drug name", toast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/** Job 16: browse the scientific names, sorted, and open one. */
	@Test
	public void browseScientificNamesOpensTheTappedName() {
		Browse_generic_activity browse = open(main, R.id.browse_generic_button);
		assertEquals(Arrays.asList("Aspirin", "brufen", "Zinc"), browsed(browse));
		shadowOf((ListView) browse.findViewById(R.id.listView1)).performItemClick(0);
		scientific_name screen = follow(browse);
		assertEquals("Pain reliever", text(screen, R.id.show_infotextView2));
	}
}
