/*
 * Shows font names from a string array resource in a RecyclerView, drawing each name in its own
 * asset typeface, and lets the user toggle fonts into a selection. The selection lives in shared
 * preferences under "typefaces_list" as one string of names, each followed by a semicolon. A
 * selected row's check view takes the stored "darkerRgb" color as its background. Binding reads
 * that string to restore each row's look, and toggling rewrites it and then notifies the
 * registered listener.
 */
package fonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.common.customs.textviews.TextViewNative;

import java.util.ArrayList;
import java.util.List;

import touch.FontTouchHandler;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    public Context context;

    private SharedPreferences prefs;

    private FontListener listener;

    private CharSequence[] fontNames;

    private List<FontViewHolder> holders;

    public SoundPool soundPool;

    public FontAdapter(Context context) {
        // Delegates to the private array constructor, then reads the same resource again as
        // strings; binding and toggling need the context and prefs set next.
        this(context.getResources().getTextArray(R.array.fonts));
        this.fontNames = context.getResources().getStringArray(R.array.fonts);
        this.context = context;
        this.prefs = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        holders = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return fontNames.length;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(FontViewHolder holder, int position) {
        holder.position = position;
        // Example: "Roboto-Regular" shows as "Roboto " with the suffix dropped and a space added,
        // while the typeface still loads from fonts/Roboto-Regular.ttf.
        holder.nameView.setText(fontNames[position].toString().replace("-Regular", "") + " ");
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontNames[position] + ".ttf");
        holder.nameView.setTypeface(font);
        holder.checkBox.setTag(position);
        // A missing key yields the empty string, so no name matches and every row starts
        // unselected.
        String checkBoxPrefs = prefs.getString("typefaces_list", "") != null ? prefs.getString("typefaces_list", "") : "";
        // Rows that are not selected are cleared, so a recycled holder does not keep an old
        // background.
        if(checkBoxPrefs.contains(fontNames[position])) {
            // Both the drawing-cache color and the background are set, because toggleFont and
            // onTouch compare the drawing-cache color to decide whether the row is selected.
            holder.checkBox.setDrawingCacheBackgroundColor(prefs.getInt("darkerRgb", 0));
            holder.checkBox.setBackgroundColor(prefs.getInt("darkerRgb", 0));
        } else {
            holder.checkBox.setDrawingCacheBackgroundColor(0);
            holder.checkBox.setBackgroundColor(0);
        }
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.typefaces_dialog_row, viewGroup, false);
        FontViewHolder holder = new FontViewHolder(view, this);
        holders.add(holder);
        return holder;
    }

    /**
     * Must be called before any toggle, since toggleFont calls the listener without a null check.
     */
    public void setListener(FontListener listener) {
        this.listener = listener;
    }

    public interface FontListener {
        void onFontsChanged();
    }

    /**
     * Only sets the names; the public constructor fills the other fields after calling it.
     */
    private FontAdapter(CharSequence[] items) {
        this.fontNames = items;
    }

    /**
     * Inner class, so it reads the adapter's context, prefs, names and sound pool directly.
     */
    class FontViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {
        final TextViewNative nameView;
        public final ImageView checkBox;
        /**
         * Updated on each bind; the touch callbacks pass it to toggleFont, so they act on
         * whichever row is currently bound.
         */
        public int position;

        FontViewHolder(View itemView, FontAdapter adapter) {
            super(itemView);
            nameView = itemView.findViewById(R.id.font_name);
            checkBox = itemView.findViewById(R.id.font_cb);

            // A tap and a swipe either way each toggle once.
            FontTouchHandler listener = new FontTouchHandler(context) {
                @Override
                public void onTap() {
                    super.onTap();
                    toggleFont(position);
                }

                @Override
                public void onSwipeLeft() {
                    super.onSwipeLeft();
                    toggleFont(position);
                }

                @Override
                public void onSwipeRight() {
                    super.onSwipeRight();
                    toggleFont(position);
                }
            };
            // The same handler goes on the row, the check view and the name, so touching any of
            // them toggles the font.
            itemView.setOnTouchListener(listener);
            checkBox.setOnTouchListener(listener);
            nameView.setOnTouchListener(listener);
        }

        private static void playSound(final int soundId, final SoundPool pool, final int sampleId, final int status) {
            // Plays at full volume on both channels, priority 1, with no loop and normal rate.
            pool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }

        /**
         * Plays the unlock sound, flips the row between selected and unselected by its
         * drawing-cache color, rewrites the stored list and notifies the listener.
         */
        public void toggleFont(int position) {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            final int loadedClip = soundPool.load(OnelittleAngelApplication.instance.getBaseContext(),
                    R.raw.unlock, 1);
            // Playback waits for the load-complete callback, because a SoundPool sample played
            // before it finishes loading does not sound.
            soundPool.setOnLoadCompleteListener((soundPool, sampleId, status)
                    -> playSound(loadedClip, soundPool, sampleId, status));
            String checkBoxPrefs = prefs.getString("typefaces_list", "") != null ? prefs.getString("typefaces_list", "") : "";
            // The row counts as selected when its drawing-cache color equals the stored color;
            // with no stored color (0), every row compares as selected.
            if(checkBox.getDrawingCacheBackgroundColor() != prefs.getInt("darkerRgb", 0)) {
                checkBox.setDrawingCacheBackgroundColor(prefs.getInt("darkerRgb", 0));
                checkBox.setBackgroundColor(prefs.getInt("darkerRgb", 0));
                // Example: with "A;" stored, selecting B gives "A;B;".
                checkBoxPrefs = checkBoxPrefs + fontNames[position].toString() + ";";
            } else {
                checkBox.setDrawingCacheBackgroundColor(0);
                checkBox.setBackgroundColor(0);
                // Example: unselecting B turns "A;B;" into "A;".
                checkBoxPrefs = checkBoxPrefs.replace(fontNames[position].toString() + ";", "");
            }
            // apply() writes to disk asynchronously, but later reads in this process see the new
            // value at once.
            prefs.edit().putString("typefaces_list", checkBoxPrefs).apply();
            listener.onFontsChanged();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if(checkBox.getDrawingCacheBackgroundColor() != prefs.getInt("darkerRgb", 0)) {
                        checkBox.setDrawingCacheBackgroundColor(prefs.getInt("darkerRgb", 0));
                        checkBox.setBackgroundColor(prefs.getInt("darkerRgb", 0));
                    } else {
                        checkBox.setDrawingCacheBackgroundColor(0);
                        checkBox.setBackgroundColor(0);
                    }
                    break;
            }
            return false;
        }
    }
}
