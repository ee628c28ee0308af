/*
 * Settings pager page for mail addresses, built lazily. bindInflatedView loads the added addresses
 * from the ";"-joined "mails_added_list" preference into an ArrayMap that the added-list adapter
 * shows. addEmail appends to both the preference and the map, keeping them in step.
 * chooseRecipients clears "mails_list_to_send" and shows a selection dialog. Its send button hands
 * the addresses then held in that preference to the platform's mail apps.
 */
package app.mail;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.common.customs.viewpagers.ViewPagerNative;
import com.sc.en.bouddhism.layers.mvp.settings.SettingsActivity;

import app.dialogs.MailAddedAdapter;
import app.dialogs.MailSelectAdapter;
import app.fragment2.LazyViewFragment;
import touch.TouchFeedbackListener;
import email.EmailInputWatcher;

/**
 * Mail page in the settings view pager: adds an address once it is valid, lists the added ones
 * with their remove buttons, and sends a mail to the recipients chosen among them.
 */
public class MailFragment extends LazyViewFragment {

    /**
     * isContentLoaded reports this flag; it is set on bind and cleared on unbind.
     */
    private boolean viewReady = false;
    private SharedPreferences prefs;
    /** The added addresses, each keyed and labelled by itself, as "mails_added_list" holds them. */
    private ArrayMap<String, String> addresses;
    private MailAddedAdapter addedAdapter;
    private TextInputLayout inputLayout;
    private AppCompatEditText emailField;

    public static MailFragment newInstance() {
        return new MailFragment();
    }

    @Override
    protected boolean isContentLoaded() {
        return viewReady;
    }

    @Override
    protected void bindInflatedView(View view, Bundle savedState) {
        viewReady = true;
        prefs = OnelittleAngelApplication.instance.getPreferences();
        addresses = new ArrayMap<>();
        // "a@x;b@y;" splits to {"a@x", "b@y"}. An empty preference splits to {""}, which the check
        // below drops.
        for (String address : prefs.getString("mails_added_list", "").split(";")) {
            if (!address.isEmpty()) {
                addresses.put(address, address);
            }
        }

        inputLayout = view.findViewById(R.id.input_layout_email);
        emailField = view.findViewById(R.id.input_email);
        // The watcher turns on the layout's error state for an invalid address, and addEmail reads
        // that state.
        emailField.addTextChangedListener(new EmailInputWatcher(getActivity(), inputLayout, emailField));

        RecyclerView addedList = view.findViewById(R.id.rv_mails_added);
        addedList.setLayoutManager(new LinearLayoutManager(getContext()));
        addedAdapter = new MailAddedAdapter(getContext(), addresses);
        addedList.setAdapter(addedAdapter);

        // Both controls get the same touch feedback. The cast requires the hosting activity to
        // implement TouchFeedbackListener.ViewActions, or ClassCastException is thrown.
        for (View control : new View[] {view.findViewById(R.id.iv_add_email), view.findViewById(R.id.send_mails)}) {
            TouchFeedbackListener listener = new TouchFeedbackListener(control, 1.3f);
            listener.setActions((TouchFeedbackListener.ViewActions) getActivity());
            control.setOnTouchListener(listener);
        }

        // The card sits below the tab strip, in a pager as high as the screen.
        CardView cardView = view.findViewById(R.id.mail_card_view);
        LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();
        cardParams.topMargin = SettingsActivity.topMargin;
        cardView.setLayoutParams(cardParams);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ViewPagerNative viewPager = getActivity().findViewById(R.id.viewpager);
        LinearLayout.LayoutParams pagerParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        // The pager is sized to the full display height in pixels.
        pagerParams.height = metrics.heightPixels;
        viewPager.setLayoutParams(pagerParams);
    }

    /**
     * Adds the typed address unless the watcher shows it invalid or it is already listed.
     */
    public void addEmail() {
        String email = emailField.getText().toString().trim();
        // Empty input, an input in error, or an already added address is ignored, so the
        // preference never holds duplicates.
        if (email.isEmpty() || inputLayout.isErrorEnabled() || addresses.containsKey(email)) {
            return;
        }
        // Appends with a trailing ";", the same format that bindInflatedView splits.
        prefs.edit().putString("mails_added_list", prefs.getString("mails_added_list", "") + email + ";").apply();
        addresses.put(email, email);
        // ArrayMap keeps its keys in hash order, not insertion order, so the new row's index is
        // looked up rather than assumed to be last.
        addedAdapter.notifyItemInserted(addresses.indexOfKey(email));
    }

    /**
     * Lists the added addresses to choose the recipients from; the choice starts empty, as the
     * rows show it.
     */
    public void chooseRecipients() {
        // Cleared before the dialog opens, so a send sees only the recipients chosen in this
        // dialog.
        prefs.edit().putString("mails_list_to_send", "").apply();
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new MailSelectAdapter(getContext(), addresses));
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.choose_recipients)
                .setView(list)
                .setPositiveButton(R.string.send, (dialog, which) -> sendMails())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Hands a mail to the chosen recipients to the platform's mail apps.
     */
    private void sendMails() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // split drops trailing empty strings: "a@x;b@y;" gives {"a@x", "b@y"}.
        intent.putExtra(Intent.EXTRA_EMAIL, prefs.getString("mails_list_to_send", "").split(";"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The chooser lets the user pick a mail app each time.
        startActivity(Intent.createChooser(intent, getString(R.string.send)));
    }

    @Override
    protected void unbindView(LayoutInflater inflater) {
        ViewGroup parent = (ViewGroup) getView();
        // Swaps the page's views for the stub layout. Clearing viewReady makes the next lazy load
        // bind again.
        parent.removeAllViewsInLayout();
        parent.addView(inflater.inflate(R.layout.viewstub, parent, false));
        viewReady = false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.base_fragment;
    }

    @Override
    protected int getStubLayoutResId() {
        return R.layout.mail_viewstub;
    }
}
