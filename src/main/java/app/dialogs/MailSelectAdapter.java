/*
 * Lists mail entries from an ArrayMap and lets the user mark which ones go in the ";"-terminated
 * preference string "mails_list_to_send". onBindViewHolder shows each entry's value and highlights
 * the row when its key is already in that list. A tap, double tap or long press on a row calls
 * toggleSelection, which plays a tap sound, flips the checkbox background color that serves as the
 * selected flag, and adds or removes the key. Unlike the removable list, this adapter never
 * changes its items.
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

public class MailSelectAdapter extends RecyclerView.Adapter<MailSelectAdapter.MailSelectViewHolder> {
    /**
     * Shared by all holders, so each toggle releases the pool left by the previous toggle on any
     * row.
     */
    public WeakReference<SoundPool> soundPoolRef;
    /**
     * Keys go into the send list and values are shown; the row index addresses both through keyAt
     * and valueAt.
     */
    private final ArrayMap<String, String> items;
    private SharedPreferences prefs;
    /**
     * Every holder created is appended here; nothing in this class removes one.
     */
    private List<MailSelectViewHolder> holders;
    private Context context;

    public MailSelectAdapter(Context context, ArrayMap<String, String> items) {
        this.context = context;
        this.items = items;
        // The same preference file the other dialog adapters use.
        this.prefs = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        this.holders = new ArrayList<>();
    }

    @Override
    public MailSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as the typeface list, found through the font_name and font_cb
        // ids.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.typefaces_dialog_row, parent, false);
        MailSelectViewHolder holder = new MailSelectViewHolder(convertView, this);
        holders.add(holder);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(MailSelectViewHolder holder, int position) {
        // Read by the gesture callbacks, which are built once per holder, so they act on the row
        // currently bound.
        holder.position = position;
        // The shown text is the map value followed by a space.
        holder.addressText.setText(items.valueAt(position) + " ");
        holder.addressText.setTextColor(Color.BLACK);
        holder.checkBox.setTag(position);
        // Each bind sets the highlight from the send list, so a recycled row never shows a stale
        // selection, and a row whose key is already in the send list shows selected.
        int selectedColor = (";" + prefs.getString("mails_list_to_send", "")).contains(";" + items.keyAt(position) + ";")
                ? prefs.getInt("darkerRgb", 0) : Color.TRANSPARENT;
        holder.checkBox.setDrawingCacheBackgroundColor(selectedColor);
        holder.checkBox.setBackgroundColor(selectedColor);
    }

    /**
     * view holder which is reusing for each button
     */
    class MailSelectViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {
        public final ImageView checkBox;
        public int position;
        final TextViewNative addressText;

        /**
         * Flips the selection of the row at position in both the highlight and
         * "mails_list_to_send", and plays the tap sound.
         */
        public void toggleSelection(int position) {
            // A fresh pool is created on each toggle, and the tap sound plays once it has loaded.
            // The previous toggle's pool is released first.
            if (soundPoolRef != null && soundPoolRef.get() != null) {
                soundPoolRef.get().release();
            }
            // Up to 10 simultaneous streams on the music stream.
            soundPoolRef = new WeakReference<>(new SoundPool(10, AudioManager.STREAM_MUSIC, 0));
            // The load is asynchronous, so the returned sound ID is kept and played from the
            // load-complete callback.
            final int tap = soundPoolRef.get().load(context, R.raw.unlock, 1);
            soundPoolRef.get().setOnLoadCompleteListener((pool, sampleId, status) -> playSound(tap, pool, sampleId, status));

            // Reloaded on each toggle so that selections made on other rows are kept.
            String mailsListToSend = prefs.getString("mails_list_to_send", "");
            // A background equal to "darkerRgb" means the row is selected, so this branch
            // deselects it.
            if (checkBox.getDrawingCacheBackgroundColor() == prefs.getInt("darkerRgb", 0)) {
                checkBox.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
                checkBox.setBackgroundColor(Color.TRANSPARENT);

                // A leading ";" is matched as well, so a longer key that ends the same way is kept.
                mailsListToSend = (";" + mailsListToSend).replace(";" + items.keyAt(position) + ";", ";").substring(1);
            } else {
                checkBox.setDrawingCacheBackgroundColor(prefs.getInt("darkerRgb", 0));
                checkBox.setBackgroundColor(prefs.getInt("darkerRgb", 0));

                // For example, "a@x;" with key "c@x" becomes "a@x;c@x;"; each key keeps its own
                // ";" terminator so the contains and replace checks work.
                mailsListToSend += items.keyAt(position) + ";";
            }

            // apply() updates the in-memory preferences at once, so the next bind or toggle reads
            // the new list.
            prefs.edit().putString("mails_list_to_send", mailsListToSend).apply ();
        }

        /**
         * Plays the loaded tap at full left and right volume, priority 1, no loop (0) and normal
         * rate 1f.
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

        MailSelectViewHolder(View view, MailSelectAdapter adapter) {
            super(view);

            addressText = view.findViewById(R.id.font_name);
            // The highlight color is not reset here; onBindViewHolder sets it for each bound row.
            checkBox = view.findViewById(R.id.font_cb);

            // Each of the three gestures calls toggleSelection for the holder's current position.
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

            // Set on the row, the checkbox and the text so a touch on any of them is handled.
            view.setOnTouchListener(fontTouchHandler);
            checkBox.setOnTouchListener(fontTouchHandler);
            addressText.setOnTouchListener(fontTouchHandler);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On ACTION_DOWN this flips only the highlight, not the stored list; returning false
            // leaves the event for other handlers.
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
}
