/*
 * Robolectric tests that drive the settings screen the way a user would, then check what it stored
 * in the application's shared preferences. openSettings builds a fresh SettingsActivity before
 * each test. The helpers switch the view pager to a page, fetch laid-out list rows, and dispatch
 * raw touch events to rows and controls, running the main looper after each step so that posted
 * work finishes before the assertions. A few tests reach the component's SQLite database through
 * reflection, or build adapters and view holders directly so they can rebind one holder as a
 * scroll would. Those tests release ApplicationState when they finish.
 */
package com.sc.en.bouddhism.layers.mvp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.common.customs.viewpagers.ViewPagerNative;
import com.sc.en.bouddhism.layers.mvp.tablecontents.TableContentsActivity;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Before;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.dialogs.MailAddedAdapter;
import app.dialogs.TypefaceAdapter;
import component.ApplicationState;
import stubs.ContentServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import di.DependencyModule;
import movements.MovementListAdapter;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Replaced before every test, so no view state carries over between tests.
	 */
	private SettingsActivity activity;
	/**
	 * The same preferences object the screen writes to, so assertions read the values the taps
	 * just stored.
	 */
	private SharedPreferences prefs;

	@Before
	public void openSettings() {
		// setup() runs the activity through create, start and resume and makes it visible, so its
		// pager and lists exist before any test touches them.
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		prefs = OnelittleAngelApplication.instance.getPreferences();
	}

	@Test
	public void aMovementAndATypefaceToggleAreStored() {
		// Page 0 holds the movements list. Tapping row 1 stores that name followed by a ';', so
		// one choice reads "Zen;".
		tap(row(page(0, R.id.movements_dialog_list_view), 1));
		assertEquals("Zen;", prefs.getString("movement_list_selected", ""));

		// Page 1 is the typeface list, and it uses the same semicolon-terminated format under its
		// own key.
		tap(row(page(1, R.id.typefaces_dialog_list_view), 0));
		assertEquals("DejaVuSans-Regular;", prefs.getString("typefaces_list", ""));
	}

	@Test
	@SuppressWarnings({"rawtypes", "unchecked"})
	public void aReusedFaithRowShowsAndTogglesOnlyItsOwnName() {
		// The database is a private field of the component, so it is read through reflection. The
		// two inserted movement rows give the adapter more positions to rebind than the fixture
		// alone.
		SQLiteDatabase db = ReflectionHelpers.getField(DependencyModule.provideComponent(), "db");
		db.execSQL("INSERT INTO entry (kind, name, section_id) VALUES ('movement', 'Buddhism', 20)");
		db.execSQL("INSERT INTO entry (kind, name, section_id) VALUES ('movement', 'Soto Zen', 20)");
		// Only the inserted "Soto Zen" is preselected, so exactly one bound position should show
		// as chosen.
		prefs.edit().putString("movement_list_selected", "Soto Zen;").commit();
		try {
			MovementListAdapter adapter = new MovementListAdapter(activity);
			adapter.setListener(() -> { });
			// The raw adapter type lets the test call createViewHolder and bindViewHolder without
			// naming the holder's generic type, which is why rawtypes and unchecked are
			// suppressed.
			RecyclerView.Adapter rows = adapter;
			// One holder is created and then bound to positions 3, 2 and 1 in turn, so state left
			// over from an earlier binding would show in the later checks.
			RecyclerView.ViewHolder holder = rows.createViewHolder(new FrameLayout(activity), 0);
			ImageView checkBox = holder.itemView.findViewById(R.id.font_cb);
			rows.bindViewHolder(holder, 3);
			// A chosen row paints its check box with the theme's darkerRgb. The default of 0
			// matches an unchosen row if the key is unset.
			assertEquals(prefs.getInt("darkerRgb", 0), checkBox.getDrawingCacheBackgroundColor());
			// Soto Zen's row reused for Buddhism, then for Zen: neither shows as chosen, and Zen toggles its own name.
			rows.bindViewHolder(holder, 2);
			// After the rebind, the colour must drop back to 0. A colour left over from "Soto Zen"
			// would fail here.
			assertEquals(0, checkBox.getDrawingCacheBackgroundColor());
			rows.bindViewHolder(holder, 1);
			assertEquals(0, checkBox.getDrawingCacheBackgroundColor());
			// The first tap appends the name bound last, giving "Soto Zen;Zen;". The second tap
			// removes only that name and leaves "Soto Zen;".
			tap(holder.itemView);
			assertEquals("Soto Zen;Zen;", prefs.getString("movement_list_selected", ""));
			tap(holder.itemView);
			assertEquals("Soto Zen;", prefs.getString("movement_list_selected", ""));
		} finally {
			// In finally so it runs even when an assertion above fails.
			ApplicationState.release();
		}
	}

	@Test
	public void anInvalidAddressShowsItsErrorAndAValidOneIsAddedThenRemoved() {
		// Page 3 is the mail page, and showing it lays out both the field and the list of added
		// addresses.
		RecyclerView added = page(3, R.id.rv_mails_added);
		EditText field = activity.findViewById(R.id.input_email);
		TextInputLayout layout = activity.findViewById(R.id.input_layout_email);

		field.setText("not an address");
		press(activity.findViewById(R.id.iv_add_email));
		// Text with no address form sets the error on the TextInputLayout and adds no row.
		assertEquals(activity.getString(R.string.err_msg_email_not_valid), layout.getError());
		assertEquals(0, added.getAdapter().getItemCount());

		field.setText("reader@example.org");
		press(activity.findViewById(R.id.iv_add_email));
		// press already ran the add action. The extra idle lets the list lay out the new row, so
		// getChildCount sees it.
		idle();
		assertNull(layout.getError());
		assertEquals("reader@example.org;", prefs.getString("mails_added_list", ""));
		assertEquals(1, added.getChildCount());

		row(added, 0).findViewById(R.id.iv_remove).performClick();
		idle();
		// Removing the only address leaves an empty string, not a lone ';'.
		assertEquals("", prefs.getString("mails_added_list", ""));
		assertEquals(0, added.getAdapter().getItemCount());
	}

	@Test
	public void aRecycledFontRowShowsItsOwnSelection() {
		// Both the list key and the type_face key name the first font, so position 0 counts as
		// chosen.
		prefs.edit().putString("typefaces_list", "DejaVuSans-Regular;").putString("type_face", "DejaVuSans-Regular").commit();
		RecyclerView fonts = page(1, R.id.typefaces_dialog_list_view);
		// The same checks run on the pager's own adapter and on a new two-font TypefaceAdapter, so
		// both ways of building the adapter are covered.
		for (RecyclerView.Adapter adapter : new RecyclerView.Adapter[] {fonts.getAdapter(),
				new TypefaceAdapter(activity, new String[] {"DejaVuSans-Regular", "DejaVuSerif-Regular"})}) {
			// The holder is bound to position 0 and then rebound to 1, as a recycled row would be.
			RecyclerView.ViewHolder holder = adapter.createViewHolder(fonts, 0);
			View checkBox = holder.itemView.findViewById(R.id.font_cb);
			adapter.bindViewHolder(holder, 0);
			assertEquals(prefs.getInt("darkerRgb", 0), checkBox.getDrawingCacheBackgroundColor());
			adapter.bindViewHolder(holder, 1);
			// Color.TRANSPARENT is 0, so the unchosen row must have its colour cleared, not keep
			// the one from position 0.
			assertEquals(Color.TRANSPARENT, checkBox.getDrawingCacheBackgroundColor());
		}
	}

	@Test
	public void anAddressThatEndsAnotherIsToggledAndRemovedAlone() {
		MailAddedAdapter adapter = addAddresses("areader@example.org", "reader@example.org");
		RecyclerView added = activity.findViewById(R.id.rv_mails_added);
		int tail = adapter.items.indexOfKey("reader@example.org");
		// Chooses the longer address first.
		press(row(added, 1 - tail));
		// The chosen row's holder is rebound to the other address, as a scroll recycles it.
		MailAddedAdapter.MailAddedViewHolder recycled = (MailAddedAdapter.MailAddedViewHolder) added.getChildViewHolder(row(added, 1 - tail));
		adapter.bindViewHolder(recycled, tail);
		press(recycled.itemView);
		assertEquals("areader@example.org;reader@example.org;", prefs.getString("mails_list_to_send", ""));

		// The recycled holder's remove button must drop only the shorter address, from both the
		// added list and the send list.
		recycled.removeButton.performClick();
		idle();
		assertEquals("areader@example.org;", prefs.getString("mails_added_list", ""));
		assertEquals("areader@example.org;", prefs.getString("mails_list_to_send", ""));
	}

	@Test
	public void deselectingARecipientThatEndsAnotherKeepsTheOther() {
		MailAddedAdapter adapter = addAddresses("areader@example.org", "reader@example.org");
		int tail = adapter.items.indexOfKey("reader@example.org");
		// send_mails opens an alert dialog whose view is a RecyclerView of the added addresses.
		press(activity.findViewById(R.id.send_mails));
		RecyclerView recipients = (RecyclerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Both are chosen, then the one that ends the other is dropped again.
		press(row(recipients, 1 - tail));
		press(row(recipients, tail));
		press(row(recipients, tail));
		assertEquals("areader@example.org;", prefs.getString("mails_list_to_send", ""));
	}

	@Test
	public void aPressSlidOffTheAddControlAddsNothing() {
		// Showing page 3 first lays out the field and the add control.
		page(3, R.id.rv_mails_added);
		((EditText) activity.findViewById(R.id.input_email)).setText("reader@example.org");
		View add = activity.findViewById(R.id.iv_add_email);
		long now = SystemClock.uptimeMillis();
		// Down lands inside the view at (1,1). The move and the up happen at (-200,-200), outside
		// its bounds, so the view does not treat the gesture as a click.
		add.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		add.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, -200, -200, 0));
		add.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, -200, -200, 0));
		// One second of looper time would cover a delayed add, so the empty list shows that
		// nothing was queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("", prefs.getString("mails_added_list", ""));
	}

	@Test
	public void aNotificationOnSetsItsDailyAlarmAtTheChosenTimeAndOffCancelsIt() {
		// Page 4 lists notifications. Row 0 is the one whose state lives under
		// quote_receive_notification. Tapping its name opens the time picker under the tag
		// "Timepickerdialog".
		View quoteRow = row(page(4, R.id.rv_notifications), 0);
		tap(quoteRow.findViewById(R.id.notification_name));
		TimePickerDialog picker = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("Timepickerdialog");
		((RadialPickerLayout) picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker))
				.setTime(new Timepoint(7, 30));
		// The time is set on the radial layout and then confirmed with the dialog's own OK button.
		picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
		idle();

		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// The Calendar uses the default time zone, so hour and minute are compared as local time
		// of day.
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		assertTrue(prefs.getBoolean("quote_receive_notification", false));

		// A second tap turns the notification off. The alarm list must be empty afterwards.
		tap(quoteRow.findViewById(R.id.notification_name));
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		// The default is true, so this only passes if the key is present and stored as false.
		assertFalse(prefs.getBoolean("quote_receive_notification", true));
	}

	@Test
	public void theChosenColourIsSavedAsDarkerRgb() {
		// The menu item is passed straight to the handler. The handler opens a dialog listing the
		// colours.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.theme_colour));
		ListView colours = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Clicks item 2. The stored darkerRgb must equal entry 2 of the theme_colours resource
		// array.
		colours.performItemClick(null, 2, 2);
		idle();
		assertEquals(activity.getResources().getIntArray(R.array.theme_colours)[2], prefs.getInt("darkerRgb", 0));
	}

	@Test
	public void aScreensMenuOpensTheSettings() {
		ContentServer server = ContentServer.start();
		// The stub server's URL is stored before the table of contents screen is built, so that
		// screen reads it during setup.
		prefs.edit().putString("content_server_url", server.url()).commit();
		TableContentsActivity screen = Robolectric.buildActivity(TableContentsActivity.class).setup().get();
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.open_settings));
		// The menu action's next started intent must target SettingsActivity.
		assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		ApplicationState.release();
		server.stop();
	}

	/** Shows a settings page and returns its list once laid out. */
	private RecyclerView page(int position, int listId) {
		((ViewPagerNative) activity.findViewById(R.id.viewpager)).setCurrentItem(position, false);
		// Runs the work that lays out the new page, so the list id resolves and its rows exist.
		idle();
		return activity.findViewById(listId);
	}

	/** Adds the addresses through the mail page's field and add control. */
	private MailAddedAdapter addAddresses(String... addresses) {
		RecyclerView added = page(3, R.id.rv_mails_added);
		for (String address : addresses) {
			((EditText) activity.findViewById(R.id.input_email)).setText(address);
			press(activity.findViewById(R.id.iv_add_email));
		}
		idle();
		return (MailAddedAdapter) added.getAdapter();
	}

	private static View row(RecyclerView list, int position) {
		// findViewByPosition returns null for a position that is not laid out, so callers only ask
		// for visible rows.
		return list.getLayoutManager().findViewByPosition(position);
	}

	/** A finger down and up on the view. */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// The down and up both land at (1,1), 50 ms apart, and go straight to the view. The idle
		// then runs whatever the click posted.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** A press on a control, through its feedback animation to its action. */
	private static void press(View control) {
		tap(control);
		// Advances the looper clock by one second, so actions posted with a delay after the tap
		// also run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void idle() {
		// Runs only the tasks already due and does not advance the clock. Delayed work needs press
		// instead.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
