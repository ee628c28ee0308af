/*
 * Lists mail entries from an ArrayMap and tracks their keys in two ";"-terminated preference
 * strings: "mails_added_list" for added entries and "mails_list_to_send" for selected ones.
 * onCreateViewHolder inflates a row and records its holder, and onBindViewHolder sets the text,
 * the highlight read from the send list, and a remove handler. Touch gestures on a row call
 * toggleSelection, which plays a tap sound and adds or drops the key in the send list. The
 * checkbox background color serves as the selected flag. Removing a row drops its key from both
 * lists and from items, then rebinds the rows that follow.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.common.customs.textviews.TextViewNative;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MailAddedAdapter extends RecyclerView.Adapter<MailAddedAdapter.MailAddedViewHolder> {
    /**
     * Shared by every holder of this adapter, so a toggle on any row releases the pool made by the
     * previous toggle on any row.
     */
    public WeakReference<SoundPool> soundPoolRef;
    /**
     * Every holder made by onCreateViewHolder is appended here in creation order; nothing in this
     * class removes one.
     */
    public List<MailAddedViewHolder> holders;
    /**
     * Keys are what the preference lists store and values are the shown text; keyAt and valueAt
     * use the same index, so the map's order is the row order.
     */
    public final ArrayMap<String, String> items;

    private SharedPreferences prefs;

    /**
     * Scratch string shared by the remove handler and toggleSelection; each use reloads it from
     * preferences first, so nothing carries over between calls.
     */
    private String mailsListToSend = "";

    private Context context;

    public MailAddedAdapter(Context context, ArrayMap<String, String> items) {
        this.context = context;
        this.items = items;
        // All three adapters read and write the same "SharedPreferences" file.
        this.prefs = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        this.holders = new ArrayList<>();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(MailAddedViewHolder holder, int position) {
        // The touch callbacks are built once per holder in its constructor and read this field, so
        // they act on whichever row the holder shows now.
        holder.position = position;
        holder.addressText.setText(items.valueAt(position) + " ");
        holder.addressText.setTextColor(Color.BLACK);

        holder.checkBox.setTag(position);
        // A recycled holder shows this row's own state: selected while its key is in the send list.
        int selectedColor = (";" + prefs.getString("mails_list_to_send", "")).contains(";" + items.keyAt(position) + ";")
                ? prefs.getInt("darkerRgb", 0) : Color.TRANSPARENT;
        // With a send list of "a@x;b@x;", key "b@x" is found as ";b@x;" in ";a@x;b@x;", so the row
        // gets the "darkerRgb" color, the value toggleSelection later compares against.
        holder.checkBox.setDrawingCacheBackgroundColor(selectedColor);
        holder.checkBox.setBackgroundColor(selectedColor);
        // The listener captures this bind's position and is replaced on every rebind of the
        // holder.
        holder.removeButton.setOnClickListener(view -> {
            mailsListToSend = prefs.getString("mails_added_list", "");
            // The key is removed with its ";" terminator, so "a@x;b@x;" minus "a@x" gives "b@x;".
            // A leading ";" is matched as well, so a longer key that ends the same way is kept.
            mailsListToSend = (";" + mailsListToSend).replace(";" + items.keyAt(position) + ";", ";").substring(1);
            prefs.edit().putString("mails_added_list", mailsListToSend).apply ();

            // The key is also dropped from the send list, so a removed entry does not stay
            // selected.
            mailsListToSend = prefs.getString("mails_list_to_send", "");
            mailsListToSend = (";" + mailsListToSend).replace(";" + items.keyAt(position) + ";", ";").substring(1);
            prefs.edit().putString("mails_list_to_send", mailsListToSend).apply ();

            // Items changes only after both lists are updated, since keyAt(position) above needs
            // the entry still present.
            items.removeAt(position);
            notifyItemRemoved(position);
            // Rows from position onward shift up by one, and rebinding them refreshes each
            // holder's position field and remove listener.
            notifyItemRangeChanged(position, items.size());
        });
    }

    /**
     * view holder which is reusing for each button
     */
    public class MailAddedViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {
        public final ImageView checkBox;
        public final ImageView removeButton;
        public int position;
        final TextViewNative addressText;

        /**
         * Flips the selection of the row at position, in both the highlight and the send list, and
         * plays the tap sound.
         */
        public void toggleSelection(int position) {
            // A new pool is built on every toggle; the sound plays only once its load completes.
            // The previous toggle's pool is released first.
            if (soundPoolRef != null && soundPoolRef.get() != null) {
                soundPoolRef.get().release();
            }
            // Up to 10 simultaneous streams, played on the music stream.
            soundPoolRef = new WeakReference<>(new SoundPool(10, AudioManager.STREAM_MUSIC, 0));
            // Loading is asynchronous, so the sound ID is kept for the load-complete callback.
            final int tap = soundPoolRef.get().load(context, R.raw.unlock, 1);
            soundPoolRef.get().setOnLoadCompleteListener((pool, sampleId, status) -> playSound(tap, pool, sampleId, status));

            // Reloaded so that edits from other rows' toggles or removals are kept.
            mailsListToSend = prefs.getString("mails_list_to_send", "");
            if (checkBox.getDrawingCacheBackgroundColor() == prefs.getInt("darkerRgb", 0)) {
                checkBox.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
                checkBox.setBackgroundColor(Color.TRANSPARENT);

                mailsListToSend = (";" + mailsListToSend).replace(";" + items.keyAt(position) + ";", ";").substring(1);
            } else {
                checkBox.setDrawingCacheBackgroundColor(prefs.getInt("darkerRgb", 0));
                checkBox.setBackgroundColor(prefs.getInt("darkerRgb", 0));

                // For example, "a@x;" plus key "b@x" becomes "a@x;b@x;"; this branch runs only
                // while the row is unhighlighted, which bind sets from list membership.
                mailsListToSend += items.keyAt(position) + ";";
            }

            prefs.edit().putString("mails_list_to_send", mailsListToSend).apply ();
        }

        /**
         * Plays the ID returned by load, not sampleId, at full left and right volume with priority
         * 1, no loop (0) and normal rate 1f.
         */
        private static void playSound(int tap, SoundPool pool, int sampleId, int status) {
                pool.play(
                        tap,
                        1,
                        1,
                        1,
                        0,
                        1f);
        }

        MailAddedViewHolder(View view, MailAddedAdapter adapter) {
            super(view);

            addressText = view.findViewById(R.id.font_name);
            checkBox = view.findViewById(R.id.font_cb);
            // Starts unselected; onBindViewHolder then sets the bound row's own state.
            checkBox.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
            checkBox.setBackgroundColor(Color.TRANSPARENT);

            removeButton = view.findViewById(R.id.iv_remove);

            // All three gestures call toggleSelection, so any tap or long press flips the row.
            touch.FontTouchHandler fontTouchHandler = new touch.FontTouchHandler(context) {
                @Override
                public void onSingleTap() {
                    super.onSingleTap();
                    toggleSelection(position);
                }

                @Override
                public void onDoubleTap() {
                    super.onDoubleTap();
                    toggleSelection(position);
                }

                @Override
                public void onLongPress() {
                    super.onLongPress();
                    toggleSelection(position);
                }
            };

            // The same handler is set on the row, the checkbox and the text, so a touch on any of
            // them toggles.
            view.setOnTouchListener(fontTouchHandler);
            checkBox.setOnTouchListener(fontTouchHandler);
            addressText.setOnTouchListener(fontTouchHandler);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    if (checkBox.getDrawingCacheBackgroundColor() == prefs.getInt("darkerRgb", 0)) {
                        checkBox.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
                        checkBox.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        checkBox.setDrawingCacheBackgroundColor(prefs.getInt("darkerRgb", 0));
                        checkBox.setBackgroundColor(prefs.getInt("darkerRgb", 0));
                    }

                    break;
            }

            return false;
        }
    }

    /**
     * inflate layout and create view holder instances if necessary
     */
    @Override
    public MailAddedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_added_dialog_row, parent, false);
        MailAddedViewHolder holder = new MailAddedViewHolder(convertView, this);
        holders.add(holder);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
