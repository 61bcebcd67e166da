/*
 * Robolectric tests of the trade-name screens: lookup with its ingredient buttons, notes, the
 * price dialog, a product picture through the camera intent, the add form, deletion and browsing.
 * Before each test, start() mounts storage and writes DRUGS and TRADES into fresh databases. The
 * rows() list then holds Panadol Extra, " abimol" and "A/B:C?" in that order.
 */
package selvonia.drug_index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvonia.drug_index.Screens.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import torrotra.egptiandrugindex.R;

@RunWith(RobolectricTestRunner.class)
public class TradeScreensTest {

	/**
	 * Caffeine is the one scientific name stored, for the ingredient button to open.
	 */
	private static final String[][] DRUGS = {{"Caffeine", "Stimulant", "None"}};
	/**
	 * "A/B:C?" gives the picture test its expected file name, and the padded " abimol" is expected
	 * in browsing as "abimol".
	 */
	private static final String[][] TRADES = {{"Panadol Extra", "Paracetamol+Caffeine", "12", "GSK", "Old note"},
			{" abimol", "Paracetamol", "3", "Abi", ""}, {"A/B:C?", "Zinc", "2", "Z", ""}};

	private MainActivity main;

	@Before
	public void start() throws Exception {
		main = Screens.start(DRUGS, TRADES);
	}

	/** Job 9: a stored name shows its ingredients, price, company and notes. */
	@Test
	public void lookupShowsTheProduct() {
		trade_name screen = open(main, R.id.trade_button);
		// "pa" is expected to suggest Panadol Extra alone.
		assertEquals("Panadol Extra", suggestion(screen, "pa"));
		search(screen, "panadol extra");
		assertEquals("Panadol Extra", text(screen, R.id.lable_textView1));
		LinearLayout ingredients = (LinearLayout) screen.findViewById(R.id.active_ingrediant_linerLayout);
		// "Paracetamol+Caffeine" becomes three children: a button for each ingredient with a "+"
		// text between them.
		assertEquals(3, ingredients.getChildCount());
		assertTrue(ingredients.getChildAt(0) instanceof Button && ingredients.getChildAt(2) instanceof Button);
		assertEquals("Paracetamol", ((Button) ingredients.getChildAt(0)).getText().toString());
		assertEquals("+", ((TextView) ingredients.getChildAt(1)).getText().toString());
		assertEquals("Caffeine", ((Button) ingredients.getChildAt(2)).getText().toString());
		// The stored "12" is expected to show as "12.0".
		assertEquals("12.0", text(screen, R.id.dosageform_textView3));
		assertEquals("GSK", text(screen, R.id.company_textView4));
		assertEquals("Old note", text(screen, R.id.editText1));
		assertTrue(shown(screen, R.id.update_price_button3) && shown(screen, R.id.imageView1));
	}

	@Test
	public void unknownNameGivesNoResults() {
		// The first search fills the screen, so the next one shows that an unknown name clears the
		// label, the ingredients and the price button.
		trade_name screen = search(main, R.id.trade_button, "Panadol Extra");
		search(screen, "Nothing");
		assertEquals("No Available Results", text(screen, R.id.lable_textView1));
		assertEquals(0, ((LinearLayout) screen.findViewById(R.id.active_ingrediant_linerLayout)).getChildCount());
		assertFalse(shown(screen, R.id.update_price_button3));

		tap(screen, R.id.save_button);
		// With no product shown, the notes save fails.
		assertEquals("saving failed", toast());
	}

	/** Job 10: an ingredient button opens its scientific name. */
	@Test
	public void ingredientButtonOpensTheScientificName() {
		// Child 2 is the Caffeine button; the screen it opens arrives with that name filled in and
		// already searched.
		trade_name screen = search(main, R.id.trade_button, "Panadol Extra");
		((LinearLayout) screen.findViewById(R.id.active_ingrediant_linerLayout)).getChildAt(2).performClick();
		scientific_name scientific = follow(screen);
		assertEquals("Caffeine", text(scientific, R.id.autoCompleteTextView1));
		assertEquals("Stimulant", text(scientific, R.id.show_infotextView2));
	}

	/** Job 11: the shown product's notes are saved. */
	@Test
	public void notesAreSaved() {
		trade_name screen = search(main, R.id.trade_button, "panadol extra");
		type(screen, R.id.editText1, "New note");
		tap(screen, R.id.save_button);
		assertEquals("saved", toast());
		// Column 4 is the comment.
		assertEquals("New note", rows("trade_index", "trade_index").get(0).get(4));
	}

	/** Job 12: the price is updated through its dialog. */
	@Test
	public void priceIsUpdated() {
		trade_name screen = search(main, R.id.trade_button, "Panadol Extra");
		tap(screen, R.id.update_price_button3);
		((EditText) shadowOf(dialog()).getView()).setText("15.5");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("15.5", text(screen, R.id.dosageform_textView3));
		// The price is compared as a number, so how the stored value is formatted does not matter.
		assertEquals(15.5, Double.parseDouble(rows("trade_index", "trade_index").get(0).get(2)), 0);

		tap(screen, R.id.update_price_button3);
		// Pressed without typing a price, the new dialog's save fails.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("saving failed", toast());
	}

	/** Job 13: a picture is taken for the product, shown and deleted. */
	@Test
	public void pictureIsTakenShownAndDeleted() throws Exception {
		trade_name screen = search(main, R.id.trade_button, "A/B:C?");
		tap(screen, R.id.imageView1);
		// Item 1 of the picture dialog takes a picture; item 0 deletes it.
		shadowOf(dialog()).clickOnItem(1);
		idle();
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The expected file name is the one the screen derives from "A/B:C?", under the images
		// folder of the external files folder.
		File picture = new File(new File(app().getExternalFilesDir(null), "images"), "A_B______C____");
		assertEquals(Uri.fromFile(picture), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// Copying a drawable 48 pixels wide to the output file plays the camera's part;
		// receiveResult then hands RESULT_OK back, so the screen loads that file.
		Files.copy(Paths.get("src/main/res/drawable/xx.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		ImageView image = (ImageView) screen.findViewById(R.id.imageView1);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		tap(screen, R.id.imageView1);
		shadowOf(dialog()).clickOnItem(0);
		idle();
		assertEquals("image deleted", toast());
		assertFalse(picture.exists());
	}

	@Test
	public void pictureNeedsStorage() {
		trade_name screen = search(main, R.id.trade_button, "Panadol Extra");
		// Unmounting after the search makes both picture items refuse with a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		tap(screen, R.id.imageView1);
		shadowOf(dialog()).clickOnItem(1);
		idle();
		assertEquals("Please mount the sdcard and try again", toast());
		shadowOf(dialog()).clickOnItem(0);
		idle();
		assertEquals("sorry, sdcard is not mounted", toast());
	}

	/**
	 * Fills all five fields and taps save without waiting; callers wait for their own outcome.
	 */
	private add_new_trade_name addForm(String name) {
		trade_name screen = search(main, R.id.trade_button, "");
		menu(screen, R.id.add_trade_name);
		add_new_trade_name form = follow(screen);
		type(form, R.id.name_editText, name);
		type(form, R.id.active_in_editText, "Aspirin+Caffeine");
		type(form, R.id.dsage_form_editText, "7");
		type(form, R.id.company_editText, "Co");
		type(form, R.id.not_editText, "note");
		tap(form, R.id.save_button);
		return form;
	}

	/** Job 14: a new trade product is added from the menu's form. */
	@Test
	public void addTradeProductInsertsIt() {
		addForm("Aspocid");
		waitFor(() -> "The new trade product has been added to the database".equals(toast()));
		// Index 3 is the first row after the three that start() wrote.
		assertEquals(Arrays.asList("Aspocid", "Aspirin+Caffeine", "7", "Co", "note"), rows("trade_index", "trade_index").get(3));
	}

	@Test
	public void addTradeProductRefusesTakenAndEmptyNamesAndCancelCloses() {
		// The name differs from "Panadol Extra" only in case and is still refused as taken.
		addForm("PANADOL extra");
		waitFor(() -> toast() != null && toast().startsWith("Sorry, adding failed. There is already"));
		add_new_trade_name form = addForm("");
		assertEquals("Please enter a trade name", toast());
		// Still three rows: neither the duplicate nor the empty name was inserted.
		assertEquals(3, rows("trade_index", "trade_index").size());
		tap(form, R.id.cancel_button);
		assertTrue(form.isFinishing());
	}

	/** Job 15: a trade product is deleted after the confirmation. */
	@Test
	public void deleteRemovesTheProduct() {
		trade_name screen = search(main, R.id.trade_button, "panadol EXTRA");
		menu(screen, R.id.delete_trade_name);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("delete success", toast());
		assertEquals(2, rows("trade_index", "trade_index").size());

		// The same name is gone after the first deletion, so the second one fails.
		menu(screen, R.id.delete_trade_name);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(toast().startsWith("Deletion failed"));

		// Emptying the box makes the delete item ask for a name instead of confirming.
		type(screen, R.id.autoCompleteTextView1, "");
		menu(screen, R.id.delete_trade_name);
		assertEquals("please enter a trade product name", toast());
	}

	/** Job 17: browse the trade names, sorted, and open one. */
	@Test
	public void browseTradeNamesOpensTheTappedName() {
		Browse_trade_activity browse = open(main, R.id.browse_trade_button);
		// The sort ignores case and the leading space: "A/B:C?" precedes "abimol" because, once
		// case is ignored, '/' comes before 'b'.
		assertEquals(Arrays.asList("A/B:C?", "abimol", "Panadol Extra"), browsed(browse));
		// The progress bar is hidden once the names are loaded.
		assertEquals(View.INVISIBLE, browse.findViewById(R.id.progressBar1).getVisibility());
		// Position 2 is Panadol Extra, whose company shows on the opened screen.
		shadowOf((ListView) browse.findViewById(R.id.listView1)).performItemClick(2);
		trade_name screen = follow(browse);
		assertEquals("GSK", text(screen, R.id.company_textView4));
	}
}
