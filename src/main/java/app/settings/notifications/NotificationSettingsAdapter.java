/*
 * Backs a settings list of notification rows, where positions 0, 1 and 2 use the quote, picture
 * and biography preference keys and receivers, and lets the user switch each row on or off and
 * pick its daily time. onBindViewHolder draws each row's time label and on/off look from
 * SharedPreferences. A tap or swipe on a row calls toggleNotification, and a touch on the time
 * label calls onTimeRowTouched. A row counts as on when its checkbox's drawing-cache background
 * colour equals the stored darkerRgb colour. Turning it off cancels the receiver at once, while
 * turning it on opens a time picker and schedules only when that picker is dismissed after a time
 * was set. The picker's two listeners share hourText, minuteText, amPmText and timeChanged on the
 * row holder, and every change is committed through the single editor the adapter holds.
 */
package app.settings.notifications;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.broadcast_receiver.biographyofday.BiographyNotificationEventReceiver;
import com.sc.en.bouddhism.layers.broadcast_receiver.pictureofday.PictureNotificationEventReceiver;
import com.sc.en.bouddhism.layers.broadcast_receiver.quoteofday.QuoteNotificationEventReceiver;
import com.sc.en.bouddhism.layers.mvp.common.customs.textviews.TextViewNative;
import com.sc.en.bouddhism.layers.mvp.settings.SettingsActivity;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;
import touch.FontTouchHandler;
import notifications.NotificationsFragment;

/**
 * Adapter whose rows all read and write one preferences file. The holders' listeners reach back
 * into the adapter's prefs, editor, activity, host and soundPool, so the holder class is an inner
 * class rather than a static one.
 */
public class NotificationSettingsAdapter extends RecyclerView.Adapter<NotificationSettingsAdapter.NotificationRowHolder> {

    /**
     * Row titles. Their count is the item count, and the index of a title decides which
     * notification kind its row controls: 0 quote, 1 picture, 2 biography. Rows at higher indexes
     * get only their title.
     */
    private CharSequence[] titles;
    /**
     * Used as the context for the touch handler and sound, as the fragment manager that shows the
     * picker, and to skip showing it while finishing.
     */
    public BaseActivity activity;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Position of the row whose toggle or picker ran most recently. It starts at -1, and each
     * holder sets it on toggle, when a picker opens and again in the dismiss listener.
     */
    public int openedPosition = -1;
    /**
     * Every holder made by onCreateViewHolder, in creation order. Nothing in this class removes an
     * entry.
     */
    public List<NotificationRowHolder> holders;
    /**
     * Fragment whose receiveIcon is painted with darkerRgb whenever a row's notification gets
     * scheduled on picker dismissal.
     */
    NotificationsFragment host;
    /**
     * Shared by all holders. Each toggle releases the pool left by the previous toggle before it
     * builds a new one, so at most one pool made by this adapter is live at a time.
     */
    public SoundPool soundPool;

    public NotificationSettingsAdapter(BaseActivity activity, NotificationsFragment host, CharSequence[] titles) {
        this.activity = activity;
        // Private preferences file named "SharedPreferences". It holds darkerRgb, the per-kind
        // hour, minute and AM/PM strings, the per-kind enabled flags and the picker-open state
        // read throughout this class.
        prefs = this.activity.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        // The editor is created once and reused by every holder. Each commit() writes all puts
        // made since the previous commit, synchronously.
        prefsEditor = prefs.edit();
        this.titles = titles;
        this.host = host;
        holders = new ArrayList<>();
    }

    /**
     * One row's views plus the time being edited for that row. Its listeners read the
     * adapter-level prefs and editor, so every row writes to the same file.
     */
    public class NotificationRowHolder extends RecyclerView.ViewHolder {

        public final TextViewNative nameView;
        public final TextViewNative timeView;
        public final ImageView checkBox;
        /**
         * Adapter position from the latest onBindViewHolder. The touch, time-set and dismiss
         * callbacks read it when they run, not when they were created, so a rebind to another
         * index changes which keys they use.
         */
        int position;

        /**
         * Hour and minute kept as strings and parsed with Integer.parseInt or Integer.valueOf when
         * a picker opens or a notification is scheduled, so they must hold plain digits. After a
         * pick, minuteText is zero-padded, e.g. 5 becomes "05", which still parses back to 5.
         */
        public String hourText = "12";
        public String minuteText = "0";
        /**
         * Set by the time-set listener and cleared by the dismiss listener after it schedules. A
         * dismissal without a pick finds it false, so nothing is scheduled and the row keeps its
         * look.
         */
        public boolean timeChanged = false;
        /**
         * Either "AM " or "PM ", each with a trailing space, after a 12-hour pick. The strings
         * match what is stored under the am_pm_value keys and compared to "PM " when seeding the
         * picker.
         */
        public String amPmText;



        public NotificationRowHolder(View v) {
            super(v);

            nameView = v.findViewById(R.id.notification_name);
            timeView = v.findViewById(R.id.txt_notification_time);
            checkBox = v.findViewById(R.id.notification_cb);

            // Tap, left swipe and right swipe on the row, its name or its checkbox all run the
            // same toggle. The super calls keep whatever FontTouchHandler does for each gesture
            // before toggling.
            FontTouchHandler rowTouchHandler = new FontTouchHandler(activity) {

                @Override
                public void onTap() {
                    super.onTap();
                    toggleNotification();
                }

                @Override
                public void onSwipeLeft() {
                    super.onSwipeLeft();
                    toggleNotification();
                }

                @Override
                public void onSwipeRight() {
                    super.onSwipeRight();
                    toggleNotification();
                }
            };

            v.setOnTouchListener(rowTouchHandler);
            nameView.setOnTouchListener(rowTouchHandler);
            checkBox.setOnTouchListener(rowTouchHandler);
            // The time label gets its own listener, which opens the picker directly instead of
            // going through toggleNotification.
            timeView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return onTimeRowTouched(view, motionEvent);
                }
            });
        }

        /**
         * SoundPool.play with left and right volume 1, priority 1, loop 0 (play once) and rate 1f.
         * The id played is the one returned by load(), captured in toggleNotification, not the
         * callback's sampleId.
         */
        private void playUnlockSound(int unlock, SoundPool pool, int sampleId, int status) {
            pool.play(unlock, 1, 1, 1, 0, 1f);
        }

        /**
         * The picked hour as the picker shows it: two digits in 24-hour mode, 1 to 12 otherwise.
         */
        private String shownHour(boolean is24HourMode) {
            // Example: hourText "15" gives "15" in 24-hour mode and 15 % 12 = 3, so "3",
            // otherwise. Both "0" and "12" give "12" in 12-hour mode, and "7" gives "07" in
            // 24-hour mode.
            int hour = Integer.parseInt(hourText);
            if (is24HourMode) {
                return String.format("%02d", hour);
            }
            return String.valueOf(hour % 12 == 0 ? 12 : hour % 12);
        }

        /**
         * Turns the row off if its checkbox shows the darkerRgb colour, otherwise opens a time
         * picker seeded with the stored time. Each call also plays the unlock sound. The on state
         * is reached only later, inside the picker's dismiss listener.
         */
        public void toggleNotification () {

            // A new SoundPool is built on every toggle. The sound plays from the load-complete
            // callback because play() needs the sample to be loaded first.
            // The previous toggle's pool is released first.
            if (soundPool != null) {
                soundPool.release();
            }
            // Up to 10 simultaneous streams on the music audio stream. The last argument is the
            // sample-rate conversion quality, given as 0.
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            // load() returns the sound id at once while decoding goes on in the background. The
            // listener below captures that id and plays it once loading completes.
            final int unlock  = soundPool.load(activity, R.raw.unlock, 1);
            soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
                playUnlockSound(unlock, pool, sampleId, status);
            });

            // The checkbox's drawing-cache background colour doubles as the on/off state, and
            // equality with darkerRgb means on. If no darkerRgb is stored, both sides read 0 for a
            // checkbox whose colour was never set, so this off branch is taken.
            if (checkBox.getDrawingCacheBackgroundColor() == prefs.getInt("darkerRgb", 0)) {

                // Resetting both colours to 0 makes the next toggle take the else branch and open
                // the picker again.
                checkBox.setDrawingCacheBackgroundColor(0);
                checkBox.setBackgroundColor(0);
                openedPosition = position;
                // Clears the picker-open flag so later binds draw this row from preferences
                // instead of skipping it.
                prefsEditor.putBoolean("settings_notification_tpd_opened", false);
                // Each kind cancels its receiver and then clears its enabled flag, which
                // onBindViewHolder reads to decide whether to hide the time label.
                if (position == 0) {

                    QuoteNotificationEventReceiver.cancelNotification(OnelittleAngelApplication.instance.getApplicationContext());
                    prefsEditor.putBoolean("quote_receive_notification", false);
                }


                if (position == 1) {
                    PictureNotificationEventReceiver.cancelNotification(OnelittleAngelApplication.instance.getApplicationContext());
                    prefsEditor.putBoolean("picture_receive_notification", false);
                }
                if (position == 2) {
                    BiographyNotificationEventReceiver.cancelAlarm(OnelittleAngelApplication.instance.getApplicationContext());
                    prefsEditor.putBoolean("biography_receive_notification", false);
                }

                // Hidden to match onBindViewHolder, which hides the label while the enabled flag
                // is false.
                timeView.setVisibility(View.GONE);

                // One commit for the flag puts made in this branch.
                prefsEditor.commit();

            } else {

                // Seeds the picker from this row's stored time. When nothing is stored, the
                // defaults are hour "12" and minute "00".
                if (position == 0) {

                    hourText = prefs.getString("quote_notification_hour", "12");
                    minuteText = prefs.getString("quote_notification_minute", "00");

                    if (DateFormat.is24HourFormat(OnelittleAngelApplication.instance)) {
                    } else {
                        // In 12-hour mode only an hour that is a multiple of 12 gets rewritten.
                        // Stored "12" with "PM " stays 12, and with any other AM/PM value becomes
                        // "0". Stored "15" gives 3 here, but hourText keeps "15".
                        int hour = Integer.parseInt(hourText);
                        hour = hour % 12;
                        // midnight or noon: the stored AM/PM value decides
                        if (hour == 0) {
                            if (prefs.getString("quote_notification_am_pm_value","").equals("PM "))
                                hour = 12;
                            else
                                hour = 0;

                            hourText = String.valueOf(hour);
                        }

                    }
                }
                // Same seeding for the picture row, using its own keys.
                if (position == 1) {

                    hourText = prefs.getString("picture_notification_hour", "12");
                    minuteText = prefs.getString("picture_notification_minute", "00");

                    if (DateFormat.is24HourFormat(OnelittleAngelApplication.instance)) {
                    } else {
                        int hour = Integer.parseInt(hourText);
                        hour = hour % 12;
                        if (hour == 0) {
                            if (prefs.getString("picture_notification_am_pm_value","").equals("PM "))
                                hour = 12;
                            else
                                hour = 0;

                            hourText = String.valueOf(hour);
                        }
                    }
                }
                // Same seeding for the biography row, using its own keys.
                if (position == 2) {

                    hourText = prefs.getString("biography_notification_hour", "12");
                    minuteText = prefs.getString("biography_notification_minute", "00");

                    if (DateFormat.is24HourFormat(OnelittleAngelApplication.instance)) {
                    } else {
                        int hour = Integer.parseInt(hourText);
                        hour = hour % 12;
                        if (hour == 0) {
                            if (prefs.getString("biography_notification_am_pm_value","").equals("PM "))
                                hour = 12;
                            else
                                hour = 0;

                            hourText = String.valueOf(hour);
                        }
                    }
                }
                // Opens at the seeded hour and minute, in 24-hour mode when the device uses it. If
                // hourText or minuteText does not parse as an integer, Integer.valueOf throws
                // NumberFormatException here.
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new NotificationsFragment(),
                        Integer.valueOf(hourText), Integer.valueOf(minuteText),
                        DateFormat.is24HourFormat(OnelittleAngelApplication.instance));
                timePickerDialog.setCancelable(true);
                // The picker's accent colour is the same darkerRgb colour that marks a row as on.
                timePickerDialog.setAccentColor(prefs.getInt("darkerRgb", 0));

                // show() is skipped while the activity is finishing, but the flag and listeners
                // below are still set on the unshown dialog.
                if (!activity.isFinishing()) {
                    timePickerDialog.show(activity.getFragmentManager(), "Timepickerdialog");
                }

                // Marks a picker as open. onBindViewHolder leaves a row untouched while this flag
                // is set, the stored opened position equals the row, and
                // SettingsActivity.retainFragments holds. This class writes that stored position
                // only as -1.
                prefsEditor.putBoolean("settings_notification_tpd_opened", true);

                prefsEditor.commit();
                openedPosition = position;
                // Runs when a time is picked. It only stores the time and updates the label.
                // Scheduling waits for the dismiss listener, which checks timeChanged.
                timePickerDialog.setOnTimeSetListener((picker, hour, minute, second) -> {

                        timeChanged = true;
                        hourText = String.valueOf(hour);
                        minuteText = String.valueOf(minute);

                        // Pads single-digit minutes, e.g. 7 becomes "07". The hour is stored
                        // unpadded, e.g. "9".
                        if ( minute < 10 )
                            minuteText = "0" + minute;

                        // Stores the picked time under this row's keys before dismissal, so a
                        // reopened picker starts from it even if scheduling has not run yet.
                        if (position == 0) {
                            prefsEditor.putString("quote_notification_hour", hourText);
                            prefsEditor.commit();
                            prefsEditor.putString("quote_notification_minute", minuteText);
                            prefsEditor.commit();

                            // AM/PM follows the raw hour the picker reports. 12 or more stores "PM
                            // ", anything lower stores "AM ".
                            if (!timePickerDialog.is24HourMode()) {
                                // AM AND PM
                                if (hour >= 12) {
                                    prefsEditor.putString("quote_notification_am_pm_value", "PM ");
                                    amPmText = "PM ";
                                } else {
                                    prefsEditor.putString("quote_notification_am_pm_value", "AM ");
                                    amPmText = "AM ";
                                }
                                // Commits the AM/PM put before the label is written. Example: a
                                // pick of 15:05 in 12-hour mode stores "15", "05" and "PM " and
                                // shows "3:05 PM ".
                                prefsEditor.commit();

                                // AM AND PM
                                timeView.setText(shownHour(timePickerDialog.is24HourMode()) + ":" + minuteText + " " + amPmText);

                            } else {

                                // 24-hour label, e.g. a pick of 9:30 shows "09:30 " with a
                                // trailing space.
                                timeView.setText(shownHour(timePickerDialog.is24HourMode()) + ":" + minuteText + " ");


                            }

                        }

                        // Picture row: same storing and labelling, with its own keys.
                        if (position == 1) {
                            prefsEditor.putString("picture_notification_hour", hourText);
                            prefsEditor.commit();
                            prefsEditor.putString("picture_notification_minute", minuteText);
                            prefsEditor.commit();

                            if (!timePickerDialog.is24HourMode()) {
                                // AM AND PM
                                if (hour >= 12) {
                                    prefsEditor.putString("picture_notification_am_pm_value", "PM ");
                                    amPmText = "PM ";
                                } else {
                                    prefsEditor.putString("picture_notification_am_pm_value", "AM ");
                                    amPmText = "AM ";
                                }
                                prefsEditor.commit();

                                // AM AND PM
                                timeView.setText(shownHour(timePickerDialog.is24HourMode()) + ":" + minuteText + " " + amPmText);

                            } else {

                                timeView.setText(shownHour(timePickerDialog.is24HourMode()) + ":" + minuteText + " ");

                            }
                        }

                        // Biography row: same storing and labelling, with its own keys.
                        if (position == 2) {
                            prefsEditor.putString("biography_notification_hour", hourText);
                            prefsEditor.commit();
                            prefsEditor.putString("biography_notification_minute", minuteText);
                            prefsEditor.commit();

                            if (!timePickerDialog.is24HourMode()) {
                                // AM AND PM
                                if (hour >= 12) {
                                    prefsEditor.putString("biography_notification_am_pm_value", "PM ");
                                    amPmText = "PM ";
                                } else {
                                    prefsEditor.putString("biography_notification_am_pm_value", "AM ");
                                    amPmText = "AM ";
                                }
                                prefsEditor.commit();

                                // AM AND PM
                                timeView.setText(shownHour(timePickerDialog.is24HourMode()) + ":" + minuteText + " " + amPmText);

                            } else {

                                timeView.setText(shownHour(timePickerDialog.is24HourMode()) + ":" + minuteText + " ");

                            }
                        }
                });
                // Runs on every dismissal, whether or not a time was picked. Scheduling and the on
                // look happen only when the time-set listener flagged a pick.
                timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                        // Re-records this row, so the test openedPosition == 0 below is the same
                        // as position == 0.
                        openedPosition = position;
                        if (timeChanged) {
                            if (openedPosition == 0) {

                                // Schedules using the integers of the picked strings, e.g. "9" and
                                // "05" become 9 and 5, with false as the boolean argument, then
                                // sets this kind's enabled flag.
                                QuoteNotificationEventReceiver.scheduleNotification(OnelittleAngelApplication.instance.getApplicationContext(), false, Integer.valueOf(hourText),Integer.valueOf(minuteText));
                                prefsEditor.putBoolean("quote_receive_notification", true);
                            }

                            if (position == 1) {

                                PictureNotificationEventReceiver.scheduleNotification(OnelittleAngelApplication.instance.getApplicationContext(), false, Integer.valueOf(hourText),Integer.valueOf(minuteText));
                                prefsEditor.putBoolean("picture_receive_notification", true);
                            }

                            if (position == 2) {

                                BiographyNotificationEventReceiver.scheduleAlarm(OnelittleAngelApplication.instance.getApplicationContext(), false, Integer.valueOf(hourText),Integer.valueOf(minuteText));
                                prefsEditor.putBoolean("biography_receive_notification", true);
                            }


                            // Painting the checkbox with darkerRgb is what makes the next toggle
                            // treat the row as on and take the off branch.
                            checkBox.setDrawingCacheBackgroundColor(prefs.getInt("darkerRgb", 0));
                            checkBox.setBackgroundColor(prefs.getInt("darkerRgb", 0));
                            timeView.setVisibility(View.VISIBLE);

                            // The host's icon gets the same colour, and the global
                            // receive_notification flag is set for any kind that gets scheduled.
                            host.receiveIcon.setDrawingCacheBackgroundColor(prefs.getInt("darkerRgb", 0));
                            host.receiveIcon.setBackgroundColor(prefs.getInt("darkerRgb", 0));
                            prefsEditor.putBoolean("receive_notification", true);
                            prefsEditor.commit();
                            // Clears the picker-open flag and sets the stored opened position to
                            // -1, so later binds redraw this row from preferences.
                            prefsEditor.putBoolean("settings_notification_tpd_opened", false);
                            prefsEditor.commit();
                            prefsEditor.putInt("settings_notification_tpd_opened_postion", -1);
                            prefsEditor.commit();
                            // Reset so that a later dismissal without a new pick does not
                            // reschedule.
                            timeChanged = false;
                            // Writes the same hour and minute again and recomputes AM/PM from
                            // hourText, e.g. "15" becomes "PM ". In 24-hour mode amPmText keeps
                            // whatever value it had.
                            if (position == 0) {
                                prefsEditor.putString("quote_notification_hour", hourText);
                                prefsEditor.commit();
                                prefsEditor.putString("quote_notification_minute", minuteText);
                                prefsEditor.commit();

                                if (!timePickerDialog.is24HourMode()) {
                                    // AM AND PM
                                    if (Integer.parseInt(hourText) >= 12) {
                                        prefsEditor.putString("quote_notification_am_pm_value", "PM ");
                                        amPmText = "PM ";
                                    } else {
                                        prefsEditor.putString("quote_notification_am_pm_value", "AM ");
                                        amPmText = "AM ";
                                    }
                                    prefsEditor.commit();

                                }
                            }

                            if (position == 1) {
                                prefsEditor.putString("picture_notification_hour", hourText);
                                prefsEditor.commit();
                                prefsEditor.putString("picture_notification_minute", minuteText);
                                prefsEditor.commit();

                                if (!timePickerDialog.is24HourMode()) {
                                    // AM AND PM
                                    if (Integer.parseInt(hourText) >= 12) {
                                        prefsEditor.putString("picture_notification_am_pm_value", "PM ");
                                        amPmText = "PM ";
                                    } else {
                                        prefsEditor.putString("picture_notification_am_pm_value", "AM ");
                                        amPmText = "AM ";
                                    }
                                    prefsEditor.commit();

                                }
                            }
                            if (position == 2) {
                                prefsEditor.putString("biography_notification_hour", hourText);
                                prefsEditor.commit();
                                prefsEditor.putString("biography_notification_minute", minuteText);
                                prefsEditor.commit();

                                if (!timePickerDialog.is24HourMode()) {
                                    // AM AND PM
                                    if (Integer.parseInt(hourText) >= 12) {
                                        prefsEditor.putString("biography_notification_am_pm_value", "PM ");
                                        amPmText = "PM ";
                                    } else {
                                        prefsEditor.putString("biography_notification_am_pm_value", "AM ");
                                        amPmText = "AM ";
                                    }
                                    prefsEditor.commit();

                                }
                            }
                            // Final label built from hourText, minuteText and amPmText, in the
                            // same format as the time-set listener uses.
                            if (!timePickerDialog.is24HourMode()) {
                                // AM AND PM
                                timeView.setText(shownHour(timePickerDialog.is24HourMode()) + ":" + minuteText + " " + amPmText);

                            } else {

                                timeView.setText(shownHour(timePickerDialog.is24HourMode()) + ":" + minuteText + " ");
                            }
                        }
                        // Calls cancel on the dialog that is already being dismissed.
                        dialogInterface.cancel();
                    }
                });
            }

        }


        /**
         * Opens the same picker as toggleNotification's else branch, on ACTION_DOWN only and
         * whether the row is on or off. Nothing in this method turns the row off or plays a sound.
         */
        private boolean onTimeRowTouched(View view, MotionEvent motionEvent) {
            // Move, up and other actions are ignored.
            if ( motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                // Seeds hourText and minuteText for this row exactly as toggleNotification does,
                // rewriting only multiples of 12 in 12-hour mode.
                if (position == 0) {

                    hourText = prefs.getString("quote_notification_hour", "12");
                    minuteText = prefs.getString("quote_notification_minute", "00");

                    if (DateFormat.is24HourFormat(OnelittleAngelApplication.instance)) {
                    } else {
                        int hour = Integer.parseInt(hourText);
                        hour = hour % 12;
                        // midnight or noon: the stored AM/PM value decides
                        if (hour == 0) {
                            if (prefs.getString("quote_notification_am_pm_value","").equals("PM "))
                                hour = 12;
                            else
                                hour = 0;

                            hourText = String.valueOf(hour);
                        }

                    }
                }
                // Picture row seeding, using its own keys.
                if (position == 1) {

                    hourText = prefs.getString("picture_notification_hour", "12");
                    minuteText = prefs.getString("picture_notification_minute", "00");

                    if (DateFormat.is24HourFormat(OnelittleAngelApplication.instance)) {
                    } else {
                        int hour = Integer.parseInt(hourText);
                        hour = hour % 12;
                        if (hour == 0) {
                            if (prefs.getString("picture_notification_am_pm_value","").equals("PM "))
                                hour = 12;
                            else
                                hour = 0;

                            hourText = String.valueOf(hour);
                        }
                    }
                }
                // Biography row seeding, using its own keys.
                if (position == 2) {

                    hourText = prefs.getString("biography_notification_hour", "12");
                    minuteText = prefs.getString("biography_notification_minute", "00");

                    if (DateFormat.is24HourFormat(OnelittleAngelApplication.instance)) {
                    } else {
                        int hour = Integer.parseInt(hourText);
                        hour = hour % 12;
                        if (hour == 0) {
                            if (prefs.getString("biography_notification_am_pm_value","").equals("PM "))
                                hour = 12;
                            else
                                hour = 0;

                            hourText = String.valueOf(hour);
                        }
                    }
                }

                // Same picker setup as in toggleNotification, and the listeners below repeat that
                // flow, so a change to one copy must be matched in the other.
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new NotificationsFragment(),
                        Integer.valueOf(hourText), Integer.valueOf(minuteText),
                        DateFormat.is24HourFormat(OnelittleAngelApplication.instance));
                timePickerDialog.setCancelable(true);
                timePickerDialog.setAccentColor(prefs.getInt("darkerRgb", 0));


                if (!activity.isFinishing()) {
                    timePickerDialog.show(activity.getFragmentManager(), "Timepickerdialog");
                }

                prefsEditor.putBoolean("settings_notification_tpd_opened", true);

                prefsEditor.commit();
                openedPosition = position;
                // Same time-set handling as in toggleNotification: it stores and shows the pick
                // and leaves scheduling to the dismiss listener.
                timePickerDialog.setOnTimeSetListener((picker, hour, minute, second) -> {

                        timeChanged = true;
                        hourText = String.valueOf(hour);
                        minuteText = String.valueOf(minute);

                        if ( minute < 10 )
                            minuteText = "0" + minute;

                        if (position == 0) {
                            prefsEditor.putString("quote_notification_hour", hourText);
                            prefsEditor.commit();
                            prefsEditor.putString("quote_notification_minute", minuteText);
                            prefsEditor.commit();

                            if (!timePickerDialog.is24HourMode()) {
                                // AM AND PM
                                if (hour >= 12) {
                                    prefsEditor.putString("quote_notification_am_pm_value", "PM ");
                                    amPmText = "PM ";
                                } else {
                                    prefsEditor.putString("quote_notification_am_pm_value", "AM ");
                                    amPmText = "AM ";
                                }
                                prefsEditor.commit();

                                // AM AND PM
                                timeView.setText(shownHour(timePickerDialog.is24HourMode()) + ":" + minuteText + " " + amPmText);

                            } else {

                                timeView.setText(shownHour(timePickerDialog.is24HourMode()) + ":" + minuteText + " ");


                            }

                        }

                        if (position == 1) {
                            prefsEditor.putString("picture_notification_hour", hourText);
                            prefsEditor.commit();
                            prefsEditor.putString("picture_notification_minute", minuteText);
                            prefsEditor.commit();

                            if (!timePickerDialog.is24HourMode()) {
                                // AM AND PM
                                if (hour >= 12) {
                                    prefsEditor.putString("picture_notification_am_pm_value", "PM ");
                                    amPmText = "PM ";
                                } else {
                                    prefsEditor.putString("picture_notification_am_pm_value", "AM ");
                                    amPmText = "AM ";
                                }
                                prefsEditor.commit();

                                // AM AND PM
                                timeView.setText(shownHour(timePickerDialog.is24HourMode()) + ":" + minuteText + " " + amPmText);

                            } else {

                                timeView.setText(shownHour(timePickerDialog.is24HourMode()) + ":" + minuteText + " ");

                            }
                        }

                        if (position == 2) {
                            prefsEditor.putString("biography_notification_hour", hourText);
                            prefsEditor.commit();
                            prefsEditor.putString("biography_notification_minute", minuteText);
                            prefsEditor.commit();

                            if (!timePickerDialog.is24HourMode()) {
                                // AM AND PM
                                if (hour >= 12) {
                                    prefsEditor.putString("biography_notification_am_pm_value", "PM ");
                                    amPmText = "PM ";
                                } else {
                                    prefsEditor.putString("biography_notification_am_pm_value", "AM ");
                                    amPmText = "AM ";
                                }
                                prefsEditor.commit();

                                // AM AND PM
                                timeView.setText(shownHour(timePickerDialog.is24HourMode()) + ":" + minuteText + " " + amPmText);

                            } else {

                                timeView.setText(shownHour(timePickerDialog.is24HourMode()) + ":" + minuteText + " ");

                            }
                        }
                });
                // Same dismiss handling: only after a pick does it schedule, paint the row and
                // host icon, and clear the picker-open state.
                timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                        openedPosition = position;
                        if (timeChanged) {
                            if (openedPosition == 0) {

                                QuoteNotificationEventReceiver.scheduleNotification(OnelittleAngelApplication.instance.getApplicationContext(), false, Integer.valueOf(hourText),Integer.valueOf(minuteText));
                                prefsEditor.putBoolean("quote_receive_notification", true);
                            }

                            if (position == 1) {

                                PictureNotificationEventReceiver.scheduleNotification(OnelittleAngelApplication.instance.getApplicationContext(), false, Integer.valueOf(hourText),Integer.valueOf(minuteText));
                                prefsEditor.putBoolean("picture_receive_notification", true);
                            }

                            if (position == 2) {

                                BiographyNotificationEventReceiver.scheduleAlarm(OnelittleAngelApplication.instance.getApplicationContext(), false, Integer.valueOf(hourText),Integer.valueOf(minuteText));
                                prefsEditor.putBoolean("biography_receive_notification", true);
                            }

                            checkBox.setDrawingCacheBackgroundColor(prefs.getInt("darkerRgb", 0));
                            checkBox.setBackgroundColor(prefs.getInt("darkerRgb", 0));
                            timeView.setVisibility(View.VISIBLE);

                            host.receiveIcon.setDrawingCacheBackgroundColor(prefs.getInt("darkerRgb", 0));
                            host.receiveIcon.setBackgroundColor(prefs.getInt("darkerRgb", 0));
                            prefsEditor.putBoolean("receive_notification", true);
                            prefsEditor.commit();
                            prefsEditor.putBoolean("settings_notification_tpd_opened", false);
                            prefsEditor.commit();
                            prefsEditor.putInt("settings_notification_tpd_opened_postion", -1);
                            prefsEditor.commit();
                            timeChanged = false;
                            if (position == 0) {
                                prefsEditor.putString("quote_notification_hour", hourText);
                                prefsEditor.commit();
                                prefsEditor.putString("quote_notification_minute", minuteText);
                                prefsEditor.commit();

                                if (!timePickerDialog.is24HourMode()) {
                                    // AM AND PM
                                    if (Integer.parseInt(hourText) >= 12) {
                                        prefsEditor.putString("quote_notification_am_pm_value", "PM ");
                                        amPmText = "PM ";
                                    } else {
                                        prefsEditor.putString("quote_notification_am_pm_value", "AM ");
                                        amPmText = "AM ";
                                    }
                                    prefsEditor.commit();

                                }
                            }

                            if (position == 1) {
                                prefsEditor.putString("picture_notification_hour", hourText);
                                prefsEditor.commit();
                                prefsEditor.putString("picture_notification_minute", minuteText);
                                prefsEditor.commit();

                                if (!timePickerDialog.is24HourMode()) {
                                    // AM AND PM
                                    if (Integer.parseInt(hourText) >= 12) {
                                        prefsEditor.putString("picture_notification_am_pm_value", "PM ");
                                        amPmText = "PM ";
                                    } else {
                                        prefsEditor.putString("picture_notification_am_pm_value", "AM ");
                                        amPmText = "AM ";
                                    }
                                    prefsEditor.commit();

                                }
                            }
                            if (position == 2) {
                                prefsEditor.putString("biography_notification_hour", hourText);
                                prefsEditor.commit();
                                prefsEditor.putString("biography_notification_minute", minuteText);
                                prefsEditor.commit();

                                if (!timePickerDialog.is24HourMode()) {
                                    // AM AND PM
                                    if (Integer.parseInt(hourText) >= 12) {
                                        prefsEditor.putString("biography_notification_am_pm_value", "PM ");
                                        amPmText = "PM ";
                                    } else {
                                        prefsEditor.putString("biography_notification_am_pm_value", "AM ");
                                        amPmText = "AM ";
                                    }
                                    prefsEditor.commit();

                                }
                            }
                            if (!timePickerDialog.is24HourMode()) {
                                // AM AND PM
                                timeView.setText(shownHour(timePickerDialog.is24HourMode()) + ":" + minuteText + " " + amPmText);

                            } else {

                                timeView.setText(shownHour(timePickerDialog.is24HourMode()) + ":" + minuteText + " ");
                            }
                        }
                        // Runs after every dismissal, with or without a pick.
                        dialogInterface.cancel();
                    }
                });
            }
            // Returns false for every action, leaving the event to the view's own handling.
            return false;
        }
    }


    @Override
    public int getItemCount() {
        // One row per title.
        return titles.length;
    }

    @Override
    public void onBindViewHolder(NotificationRowHolder notificationRowHolder, int i) {

        // Stored on the holder so its listeners know which notification kind and preference keys
        // they control.
        notificationRowHolder.position = i;
        // Title shown with a trailing space appended.
        notificationRowHolder.nameView.setText(String.format("%s ", titles[i]));

        // While a picker is marked open for this exact row and SettingsActivity.retainFragments
        // holds, the row
        // keeps whatever label and colours it already had.
        if (prefs.getBoolean("settings_notification_tpd_opened", false) &&
                prefs.getInt("settings_notification_tpd_opened_postion", -1) == notificationRowHolder.position && SettingsActivity.retainFragments)
        {
        } else {

            // Quote row. It draws the label, copies the stored time into the holder and sets the
            // on or off look.
            if (i == 0) {

                // 12-hour label. The stored hour defaults to "16", so with nothing stored it reads
                // 16 % 12 = 4 and shows "4:05 AM", using the minute default "05" and the AM/PM
                // default "AM". Both 0 and 12 show as 12.
                if (!DateFormat.is24HourFormat(OnelittleAngelApplication.instance)) {
                    // AM AND PM
                    int hour = Integer.parseInt(prefs.getString("quote_notification_hour", "16"));
                    hour = hour % 12;
                    if (hour == 0) {
                        hour = 12;
                    }

                    notificationRowHolder.timeView.setText(hour + ":" + prefs.getString("quote_notification_minute", "05") + " " + prefs.getString("quote_notification_am_pm_value", "AM"));


                } else {

                    // 24-hour label pads hours under 10, so "7" shows as "07" while "16" stays.
                    // The defaults here differ from those copied into the holder just below ("12"
                    // and "00").
                    String text = "";
                    if ( Integer.parseInt(prefs.getString("quote_notification_hour", "16")) < 10 )
                        text = "0" +prefs.getString("quote_notification_hour", "16");
                    else
                        text = prefs.getString("quote_notification_hour", "16");

                    notificationRowHolder.timeView.setText(text + ":" + prefs.getString("quote_notification_minute", "00") + " ");
                }

                // prefer saved hours
                notificationRowHolder.hourText = prefs.getString("quote_notification_hour", "12");
                notificationRowHolder.minuteText = prefs.getString("quote_notification_minute", "00");

                // Disabled rows hide the time label. Enabled rows get the darkerRgb checkbox
                // colour, which toggleNotification reads as on.
                if (!prefs.getBoolean("quote_receive_notification",false)) {
                    notificationRowHolder.timeView.setVisibility(View.GONE);
                } else {
                    notificationRowHolder.checkBox.setBackgroundColor(prefs.getInt("darkerRgb", 0));
                    notificationRowHolder.checkBox.setDrawingCacheBackgroundColor(prefs.getInt("darkerRgb", 0));
                }
            }
            // Picture row, same steps with its own keys. Its 24-hour minute default is "30", while
            // its 12-hour one is "05".
            if (i == 1) {

                if (!DateFormat.is24HourFormat(OnelittleAngelApplication.instance)) {
                    // AM AND PM
                    int hour = Integer.parseInt(prefs.getString("picture_notification_hour", "16"));
                    hour = hour % 12;
                    if (hour == 0) {
                        hour = 12;
                    }

                    notificationRowHolder.timeView.setText(hour + ":" + prefs.getString("picture_notification_minute", "05") + " " + prefs.getString("picture_notification_am_pm_value", "AM"));


                } else {

                    String text = "";
                    if ( Integer.parseInt(prefs.getString("picture_notification_hour", "16")) < 10 )
                        text = "0" +prefs.getString("picture_notification_hour", "16");
                    else
                        text = prefs.getString("picture_notification_hour", "16");

                    notificationRowHolder.timeView.setText(text + ":" + prefs.getString("picture_notification_minute", "30") + " ");
                }

                // prefer saved hours

                notificationRowHolder.hourText = prefs.getString("picture_notification_hour", "12");
                notificationRowHolder.minuteText = prefs.getString("picture_notification_minute", "00");

                // The picture enabled flag decides between hiding the label and painting the
                // checkbox.
                if (!prefs.getBoolean("picture_receive_notification",false)) {
                    notificationRowHolder.timeView.setVisibility(View.GONE);
                } else {
                    notificationRowHolder.checkBox.setBackgroundColor(prefs.getInt("darkerRgb", 0));
                    notificationRowHolder.checkBox.setDrawingCacheBackgroundColor(prefs.getInt("darkerRgb", 0));
                }
            }


            // Biography row, same steps with its own keys and "05" as the minute default in both
            // modes.
            if (i == 2) {

                if (!DateFormat.is24HourFormat(OnelittleAngelApplication.instance)) {
                    // AM AND PM
                    int hour = Integer.parseInt(prefs.getString("biography_notification_hour", "16"));
                    hour = hour % 12;
                    if (hour == 0) {
                        hour = 12;
                    }

                    notificationRowHolder.timeView.setText(hour + ":" + prefs.getString("biography_notification_minute", "05") + " " + prefs.getString("biography_notification_am_pm_value", "AM"));


                } else {

                    String text = "";
                    if ( Integer.parseInt(prefs.getString("biography_notification_hour", "16")) < 10 )
                        text = "0" +prefs.getString("biography_notification_hour", "16");
                    else
                        text = prefs.getString("biography_notification_hour", "16");

                    notificationRowHolder.timeView.setText(text + ":" + prefs.getString("biography_notification_minute", "05") + " ");
                }

                // prefer saved hours

                notificationRowHolder.hourText = prefs.getString("biography_notification_hour", "12");
                notificationRowHolder.minuteText = prefs.getString("biography_notification_minute", "00");

                // The biography enabled flag decides between hiding the label and painting the
                // checkbox.
                if (!prefs.getBoolean("biography_receive_notification",false)) {
                    notificationRowHolder.timeView.setVisibility(View.GONE);
                } else {
                    notificationRowHolder.checkBox.setBackgroundColor(prefs.getInt("darkerRgb", 0));
                    notificationRowHolder.checkBox.setDrawingCacheBackgroundColor(prefs.getInt("darkerRgb", 0));
                }
            }
        }
    }

    @Override
    public NotificationRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false, since RecyclerView attaches row views itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notifications_row, viewGroup, false);
        NotificationRowHolder holder = new NotificationRowHolder(v);
        // Every created holder is appended to holders and kept there.
        holders.add(holder);
        return holder;
    }
}
