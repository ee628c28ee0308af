/*
 * Drives the three daily-notification receivers end to end against a local ContentServer: each
 * test sends the broadcast a receiver listens for, runs the IntentService it starts, then checks
 * the posted notification, the shared preferences and the alarms left in AlarmManager. setUp
 * points the app at the server and sets every notification time to 07:30 before any broadcast, and
 * tearDown must let requests finish and close data before the server stops. Notification ids are 3
 * for the quote, 2 for the picture and 1 for the biography.
 */
package com.sc.en.bouddhism.layers.service.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.layers.broadcast_receiver.biographyofday.BiographyNotificationEventReceiver;
import com.sc.en.bouddhism.layers.broadcast_receiver.pictureofday.PictureNotificationEventReceiver;
import com.sc.en.bouddhism.layers.broadcast_receiver.quoteofday.QuoteNotificationEventReceiver;
import com.sc.en.bouddhism.layers.mvp.biography.BiographyActivity;
import com.sc.en.bouddhism.layers.mvp.tablecontents.TableContentsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import component.ApplicationState;
import di.DependencyModule;
import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sc.en.bouddhism.layers.broadcast_receiver")
public class DailyNotificationsTest {

	/**
	 * Entry names in the order the server's content.tsv lists them, so an index computed from the
	 * day of the year picks the same entry the server does.
	 */
	private static final String[] NAMES = {"Shakyamuni Buddha", "Nagarjuna", "Thich Nhat Hanh", "Bodhi Tree"};

	private ContentServer server;
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		server = ContentServer.start();
		app = OnelittleAngelApplication.instance;
		prefs = OnelittleAngelApplication.instance.getPreferences();
		// Written before any broadcast so every request the services make goes to this test's
		// server.
		prefs.edit().putString("content_server_url", server.url()).commit();
		for (String type : new String[] {"quote", "picture", "biography"}) {
			// Hour and minute are stored as strings; the rearm check in the first test expects
			// exactly 07:30 tomorrow from these values.
			prefs.edit().putString(type + "_notification_hour", "7").putString(type + "_notification_minute", "30").commit();
		}
		// The receivers keep the preferences of the first test's application in static final fields:
		// instrumenting their package makes those writable (and their clock Robolectric's, set here
		// to the real time).
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		for (Class<?> receiver : new Class<?>[] {QuoteNotificationEventReceiver.class, PictureNotificationEventReceiver.class, BiographyNotificationEventReceiver.class}) {
			// The editor is taken from the same preferences, so receiver writes land where the
			// assertions read.
			ReflectionHelpers.setStaticField(receiver, "preferences", prefs);
			ReflectionHelpers.setStaticField(receiver, "editor", prefs.edit());
		}
	}

	@After
	public void tearDown() {
		// Runs before server.stop so queued API requests finish against this server and the
		// database is closed first.
		ApplicationState.release();
		server.stop();
	}

	/** Delivers the alarm's broadcast, then runs the service the receiver started. */
	private void fire(Class<? extends BroadcastReceiver> receiver) {
		// The explicit component makes the broadcast reach only this receiver, with the action
		// string each receiver answers.
		app.sendBroadcast(new Intent(app, receiver).setAction("ACTION_START_NOTIFICATION_SERVICE"));
		runStartedService();
	}

	private void runStartedService() {
		// Delivers the pending broadcast so the receiver runs and records its startService call.
		shadowOf(Looper.getMainLooper()).idle();
		// Each call takes the oldest started service not yet taken, so earlier calls leave only
		// the newest intent queued, which the dismiss test relies on.
		Intent service = shadowOf(app).getNextStartedService();
		try {
			// handleIntent runs onHandleIntent on this thread, so the service's own work is done
			// when fire returns; anything posted later is left to waitFor.
			Robolectric.buildIntentService(Class.forName(service.getComponent().getClassName()).asSubclass(IntentService.class), service)
					.create().handleIntent();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private Notification waitFor(int id) throws InterruptedException {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls up to 100 times at 50 ms, about 5 seconds, idling the main looper each round so
		// callbacks posted there run; returns null if the notification never appears.
		for (int i = 0; i < 100 && shadowOf(manager).getNotification(id) == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(manager).getNotification(id);
	}

	@Test
	public void eachAlarmPostsItsNotificationWithTheDaysContentAndRearmsForTomorrow() throws Exception {
		// Both this test and the server take today's date, so d gives the same choice on both
		// sides.
		int day = LocalDate.now().getDayOfYear();
		fire(QuoteNotificationEventReceiver.class);
		fire(PictureNotificationEventReceiver.class);
		fire(BiographyNotificationEventReceiver.class);

		Notification quote = waitFor(3);
		// The server serves quote number d % 6 among ids 1..6 in order, so the id is one higher:
		// for d = 40, 40 % 6 = 4 gives id 5.
		assertEquals(DependencyModule.provideComponent().quoteDao().findById(day % 6 + 1).getText(),
				quote.extras.getString(NotificationCompat.EXTRA_TEXT));
		Notification picture = waitFor(2);
		// The picture is entry (d + 1) % 4: for d = 40 that is 1, Nagarjuna.
		assertEquals(NAMES[(day + 1) % 4], picture.extras.getString(NotificationCompat.EXTRA_TEXT));
		assertNotNull(picture.extras.get(NotificationCompat.EXTRA_PICTURE));
		Notification biography = waitFor(1);
		// The biography is entry d % 4: for d = 40 that is 0, Shakyamuni Buddha.
		assertEquals(NAMES[day % 4], biography.extras.getString(NotificationCompat.EXTRA_TEXT));

		assertEquals(TableContentsActivity.class.getName(), shadowOf(quote.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(TableContentsActivity.class.getName(), shadowOf(picture.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(BiographyActivity.class.getName(), shadowOf(biography.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(prefs.getBoolean("is_open_from_quote_notification", false));
		assertTrue(prefs.getBoolean("is_open_from_picture_notification", false));
		// One badge per posted notification, three here.
		assertEquals(3, prefs.getInt("badge_count", 0));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(3, alarms.getScheduledAlarms().size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			LocalDateTime at = LocalDateTime.ofInstant(Instant.ofEpochMilli(alarm.triggerAtTime), ZoneId.systemDefault());
			// Seconds and nanoseconds are dropped so only the day and the 07:30 set in setUp are
			// compared.
			assertEquals(LocalDate.now().plusDays(1).atTime(7, 30), at.withSecond(0).withNano(0));
		}
	}

	@Test
	public void onTheSameDayTheStoredQuoteAndPictureAreShownWithoutRequests() throws Exception {
		fire(QuoteNotificationEventReceiver.class);
		fire(PictureNotificationEventReceiver.class);
		String text = waitFor(3).extras.getString(NotificationCompat.EXTRA_TEXT);
		waitFor(2);
		// Count after the first round fetched the quote and picture; the second round must leave
		// it unchanged.
		int requests = server.requests();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the first round's notifications so the reads below can only see ones posted by
		// the second round.
		manager.cancelAll();
		// Records today's day of month under day_of_month, the same-day case this test is named
		// for.
		prefs.edit().putInt("day_of_month", LocalDate.now().getDayOfMonth()).commit();

		fire(QuoteNotificationEventReceiver.class);
		fire(PictureNotificationEventReceiver.class);
		// Read without waitFor: in the same-day case the notifications must already be posted when
		// fire returns.
		assertEquals(text, shadowOf(manager).getNotification(3).extras.getString(NotificationCompat.EXTRA_TEXT));
		assertNotNull(shadowOf(manager).getNotification(2).extras.get(NotificationCompat.EXTRA_PICTURE));
		assertEquals(requests, server.requests());
	}

	@Test
	public void dismissingLowersTheBadgeAndClearsTheSentFlag() throws Exception {
		fire(PictureNotificationEventReceiver.class);
		fire(QuoteNotificationEventReceiver.class);
		Notification quote = waitFor(3);
		assertEquals(2, prefs.getInt("badge_count", 0));

		// Sending the delete intent leads to a started service, which runStartedService takes next
		// and runs.
		quote.deleteIntent.send();
		runStartedService();
		// The -1 default makes a missing key fail rather than pass; the badge went from 2 to 1.
		assertEquals(1, prefs.getInt("badge_count", -1));
		// The latest broadcast the app sent, expected to carry the lowered count.
		Intent badge = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(1, badge.getIntExtra("badge_count", -1));
		// Default true, so the test fails unless the flag was written as false.
		assertFalse(prefs.getBoolean("quote_is_notification_sended", true));
	}

	@Test
	public void dateChangedRearmsTheEnabledAlarmsAndMarksTheHomePageForReload() {
		// The picture flag stays unset, so only two alarms should be rearmed.
		prefs.edit().putBoolean("quote_receive_notification", true).putBoolean("biography_receive_notification", true).commit();

		// An implicit broadcast, delivered to whichever registered receivers listen for
		// ACTION_DATE_CHANGED.
		app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(2, alarms.getScheduledAlarms().size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			String receiver = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
			// Each alarm's PendingIntent names the receiver it will wake; none may be the disabled
			// picture receiver.
			assertFalse(receiver.equals(PictureNotificationEventReceiver.class.getName()));
		}
		assertTrue(prefs.getBoolean("reload_home_page", false));
	}
}
