/*
 * Settings page, inflated lazily, that switches notification reception on or off and hosts
 * NotificationSettingsAdapter's rows for the quote, picture and biography of the day.
 * bindInflatedView finds the views, sets up prefs and a shared editor, and paints the master icon
 * from the stored "receive_notification" flag. On the next layout of the activity's view pager it
 * sizes the pager to the screen height and fades the card in. A touch on the master switch plays a
 * sound and flips the flag; switching off also clears the three per-kind flags, calls the three
 * receivers' cancel methods, removes notifications 1 to 3 and zeroes the badge. onDestroyView
 * releases the sound pools and drops the adapter.
 */
package notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.broadcast_receiver.biographyofday.BiographyNotificationEventReceiver;
import com.sc.en.bouddhism.layers.broadcast_receiver.pictureofday.PictureNotificationEventReceiver;
import com.sc.en.bouddhism.layers.broadcast_receiver.quoteofday.QuoteNotificationEventReceiver;
import com.sc.en.bouddhism.layers.mvp.settings.SettingsActivity;
import com.sc.en.bouddhism.layers.mvp.common.customs.viewpagers.ViewPagerNative;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import app.fragment2.LazyViewFragment;

import app.settings.notifications.NotificationSettingsAdapter;

import base.BaseActivity;

import notification.NotificationCanceller;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class NotificationsFragment extends LazyViewFragment implements TimePickerDialog.OnTimeSetListener {

    public ImageView receiveIcon;
    /**
     * True from bindInflatedView until unbindView; isContentLoaded returns it.
     */
    private boolean viewCreated = false;
    private SharedPreferences prefs;
    /**
     * One editor, created in bindInflatedView, collects every write from the touch handler and
     * onSaveInstanceState, so both rely on bind having run first.
     */
    private SharedPreferences.Editor prefsEditor;
    private NotificationSettingsAdapter adapter;
    /**
     * Display height in pixels, captured at bind and applied to the view pager on its next layout.
     */
    private int screenHeight;
    
    private SoundPool soundPool;
    
    private CardView cardView;
    /**
     * sampleId and status are unused. The sound plays once at full volume with no loop.
     */
    private static void playSound(int id, SoundPool soundPool, int sampleId, int status){
        soundPool.play(id, 1, 1, 1, 0, 1);
    }
    
    
    /**
     * Acts only on ACTION_DOWN and always returns false, so the touch is not consumed.
     */
    private boolean onReceiveTouch(View v, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {

            // The previous touch's pool is released before a new one is made.
            if (soundPool != null) {
                soundPool.release();
            }
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            int soundId = soundPool.load(getContext(), R.raw.unlock, 1);
            soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> playSound(soundId, soundPool, sampleId, status));
    
    
            // Perform action on click
            if (receiveIcon.getDrawingCacheBackgroundColor() == prefs.getInt("darkerRgb", 0)) {
                receiveIcon.setDrawingCacheBackgroundColor(0);
                receiveIcon.setBackgroundColor(0);
                prefsEditor.putBoolean("receive_notification", false);
        
                // Only rows the adapter has already created are reset: each checkbox loses its
                // color and each time view is hidden.
                for(int i=0; i < adapter.holders.size(); i++){
                    adapter.holders.get(i).checkBox.setDrawingCacheBackgroundColor(0);
                    adapter.holders.get(i).checkBox.setBackgroundColor(0);
                    adapter.holders.get(i).timeView.setVisibility(View.GONE);
                }
        
                prefsEditor.putBoolean("quote_receive_notification", false);
                prefsEditor.putBoolean("biography_receive_notification", false);
                prefsEditor.putBoolean("picture_receive_notification", false);

                // Calls the cancel methods of all three receivers, then sets the launcher badge to
                // 0, matching the stored badge_count written just below.
                BiographyNotificationEventReceiver.cancelAlarm(OnelittleAngelApplication.instance.getApplicationContext());
                PictureNotificationEventReceiver.cancelNotification(OnelittleAngelApplication.instance.getApplicationContext());
                QuoteNotificationEventReceiver.cancelNotification(OnelittleAngelApplication.instance.getApplicationContext());
                NotificationCanceller.applyBadgeCount(OnelittleAngelApplication.instance.getApplicationContext(), 0);

                prefsEditor.putInt("badge_count", 0);
    
                NotificationManager nm = (NotificationManager) OnelittleAngelApplication.instance.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    
                nm.cancel(1);
                nm.cancel(2);
                nm.cancel(3);

                prefsEditor.putBoolean("quote_is_notification_sended", false);
                prefsEditor.putBoolean("biography_is_notification_sended", false);
                prefsEditor.putBoolean("picture_is_notification_sended", false);
        
            } else {
                // Switching on sets only the master flag; the per-kind flags, alarms and rows stay
                // as they were.
                receiveIcon.setDrawingCacheBackgroundColor(prefs.getInt("darkerRgb", 0));
                receiveIcon.setBackgroundColor(prefs.getInt("darkerRgb", 0));
                prefsEditor.putBoolean("receive_notification", true);
            }

            // A single apply writes all the values put in either branch at once.
            prefsEditor.apply();
        }
        return false;

    }

    public NotificationsFragment() {
    }


    /**
     * Returns a new instance of this fragment.
     */
    public static NotificationsFragment newInstance() {
        // The TYPE argument is read back in onCreate.
        NotificationsFragment fragment = new NotificationsFragment();
        Bundle args = new Bundle();
        args.putString("TYPE", "notifications");
        fragment.setArguments(args);
        return fragment;
    }
    
    
    @Override
    protected void onViewInflated(View view) {
        super.onViewInflated(view);

        // A time picker still shown under this tag, for example after the activity was recreated,
        // gets this fragment attached again as its OnTimeSetListener.
        TimePickerDialog tpd = (TimePickerDialog) getActivity().getFragmentManager().findFragmentByTag(
                "Timepickerdialog");
        if (tpd != null) {
            tpd.setOnTimeSetListener(this);
        }
    }

    @Override
    public boolean isContentLoaded() {
        return viewCreated;
    }

    @Override
    protected void bindInflatedView(View inflatedView, Bundle savedInstanceState) {
        viewCreated = true;

        // Descendants cannot take focus, so no child view grabs focus when the page is bound.
        container.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        if (inflatedView != null) {

            cardView = inflatedView.findViewById(R.id.notifications_card_view);
            // The card starts fully transparent and is faded in by the layout listener below.
            ViewHelper.setAlpha(cardView, 0);

            RecyclerView rvNotifications = inflatedView.findViewById(R.id.rv_notifications);

            TextView txt_receive_notifications = inflatedView.findViewById(R.id.txt_receive_notifications);
            receiveIcon = inflatedView.findViewById(R.id.iv_receive_notifications);
            final FrameLayout fl_receive_notifications_ask = inflatedView.findViewById(R.id.fl_receive_notifications_ask);

            rvNotifications.setLayoutManager(new LinearLayoutManager(getContext()));

            String quote = getResources().getString(R.string.quotes_of_the_day);
            String picture = getResources().getString(R.string.picture_of_the_day);
            String biography = getResources().getString(R.string.biography_of_the_day);

            String[] actionArray = {quote, picture, biography};
            // The titles are passed in the order quote, picture, biography.
            adapter = new NotificationSettingsAdapter((BaseActivity)getActivity(), this, actionArray);
            rvNotifications.setAdapter(adapter);

            // prefs is first set here, and the touch listener is attached only after this line, so
            // a touch never finds prefs unset.
            prefs = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
            prefsEditor  = prefs.edit();

            if(prefs.getBoolean("receive_notification", false)){
                receiveIcon.setDrawingCacheBackgroundColor(prefs.getInt("darkerRgb", 0));
                receiveIcon.setBackgroundColor(prefs.getInt("darkerRgb", 0));
            }else{
                receiveIcon.setDrawingCacheBackgroundColor(0);
                receiveIcon.setBackgroundColor(0);
            }
    
            // The same listener goes on the frame and on its label, so touching either one toggles
            // reception.
            final View.OnTouchListener touchListener = (v, e)-> onReceiveTouch(v, e);
    
            fl_receive_notifications_ask.setOnTouchListener(touchListener);
            txt_receive_notifications.setOnTouchListener(touchListener);
            
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenHeight = metrics.heightPixels;

            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    metrics.widthPixels, View.MeasureSpec.AT_MOST);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    0, View.MeasureSpec.UNSPECIFIED);

            final ViewPagerNative viewPager = getActivity().findViewById(R.id.viewpager);

            // Runs on the pager's next global layout and then removes itself, so the resize and
            // fade happen once per bind.
            viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();

                    params.height = screenHeight;
                    viewPager.setLayoutParams(params);

                    LinearLayout.LayoutParams cardViewLayoutParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();
                    // The top margin comes from SettingsActivity.topMargin as it stands at layout
                    // time.
                    cardViewLayoutParams.topMargin = SettingsActivity.topMargin;

                    cardView.setLayoutParams(cardViewLayoutParams);
                    cardView.setVisibility(View.VISIBLE);

                    ViewPropertyAnimator.animate(cardView)
                            .alpha(1.0f)
                            .setDuration(600)
                            .start();

                    // Before Jelly Bean, only the older, differently named removal method exists.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });


        }
    }

    /**
     * Replaces the page's content with the viewstub layout and marks the content as not loaded, so
     * isContentLoaded then returns false.
     */
    @Override
    protected void unbindView(LayoutInflater inflater) {
        ViewGroup parent = (ViewGroup) getView();
        parent.removeAllViewsInLayout();
        View root = inflater.inflate(R.layout.viewstub, parent, false);
        parent.addView(root);
        viewCreated = false;
        isContentLoaded();
    }


    /**
     * The adapter's openedPosition is saved both in the bundle and in prefs, the latter with a
     * synchronous commit rather than apply.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(adapter != null){
            outState.putInt("adapter.idPosition", adapter.openedPosition);

            prefsEditor.putInt("settings_notification_tpd_opened_postion", adapter.openedPosition);
            prefsEditor.commit();

        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        String type = getArguments().getString("TYPE");

    }


    /**
     * Releases both sound pools and drops the adapter together with its activity reference; a
     * later bind creates a new adapter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();


        // Each pool is released before its listener is cleared and its field nulled, so a repeated
        // call finds null and does nothing.
        if(soundPool != null) {
            soundPool.release();
            soundPool.setOnLoadCompleteListener(null);
            soundPool = null;
        }
        
        if(adapter != null){
            if(adapter.soundPool != null) {
                adapter.soundPool.release();
                adapter.soundPool.setOnLoadCompleteListener(null);
                adapter.soundPool = null;
            }
            adapter.activity = null;
            adapter = null;
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.base_fragment;
    }

    @Override
    protected int getStubLayoutResId() {
        return R.layout.notifications_viewstub;
    }


    /**
     * Left empty, so a chosen time causes no action in this fragment.
     */
    @Override
    public void onTimeSet(TimePickerDialog dialog, int hourOfDay, int minute, int second) {
    }
}
