/*
 * Shows a font list in which at most one entry is highlighted and reports the chosen name to a
 * TypefaceSelectListener. onBindViewHolder renders each name in its own font, loaded from assets,
 * and highlights the row equal to the stored "type_face" preference. A tap, double tap or long
 * press calls toggleSelection, which plays a tap sound and either clears the row's highlight or
 * clears every known holder, highlights this row and calls the listener. The checkbox background
 * color, compared with "darkerRgb", is the only selection state a holder keeps.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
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

public class TypefaceAdapter extends RecyclerView.Adapter<TypefaceAdapter.TypefaceViewHolder> {
    /**
     * Asset base names; each is shown in the row and read as "fonts/<name>.ttf".
     */
    private CharSequence[] fontNames;
    /**
     * Shared by all holders; each toggle releases the pool made by the previous one.
     */
    public WeakReference<SoundPool> soundPoolRef;
    /**
     * Every holder created, kept so a new selection can clear the highlight on any of them;
     * holders are only ever added.
     */
    private List<TypefaceViewHolder> holders;
    /**
     * Must be set through setListener before the first selection, since toggleSelection calls it
     * with no null check.
     */
    private TypefaceSelectListener listener;
    private Context context;
    private SharedPreferences prefs;

    public TypefaceAdapter(Context context, CharSequence[] fontNames) {
        this.context = context;
        this.fontNames = fontNames;
        this.prefs = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        this.holders = new ArrayList<>();
    }

    @Override
    public TypefaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.typefaces_dialog_row, parent, false);
        TypefaceViewHolder holder = new TypefaceViewHolder(convertView, this);
        holders.add(holder);
        return holder;
    }

    public void setListener(TypefaceSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return fontNames.length;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(TypefaceViewHolder holder, int position) {
        holder.position = position;
        // For example "Roboto-Regular" is shown as "Roboto " and loaded from
        // "fonts/Roboto-Regular.ttf".
        holder.fontName.setText(fontNames[position].toString().replace("-Regular", "") + " ");
        // The typeface is created from assets on every bind.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontNames[position] + ".ttf");
        holder.fontName.setTypeface(tf);
        holder.checkBox.setTag(position);
        // The row matching the stored "type_face" is highlighted. Other rows are cleared, so a
        // recycled holder does not keep an old highlight.
        if (prefs.getString("type_face", "").equals(fontNames[position])) {
            holder.checkBox.setDrawingCacheBackgroundColor(prefs.getInt("darkerRgb", 0));
            holder.checkBox.setBackgroundColor(prefs.getInt("darkerRgb", 0));
        } else {
            holder.checkBox.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
            holder.checkBox.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * view holder which is reusing for each button
     */
    class TypefaceViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {
        public final ImageView checkBox;
        /**
         * Read by the gesture callbacks, which are built once in the constructor, so they act on
         * the currently bound row.
         */
        public int position;
        final TextViewNative fontName;

        /**
         * Clears the row's highlight if it is set; otherwise it makes this row the only
         * highlighted one and reports its name.
         */
        public void toggleSelection(int position) {
            // A new pool is made each toggle; the sound plays after loading completes.
            // The previous toggle's pool is released first.
            if (soundPoolRef != null && soundPoolRef.get() != null) {
                soundPoolRef.get().release();
            }
            // Up to 10 simultaneous streams on the music stream.
            soundPoolRef = new WeakReference<>(new SoundPool(10, AudioManager.STREAM_MUSIC, 0));
            // Loading is asynchronous; the returned ID is played from the load-complete callback.
            final int tap = soundPoolRef.get().load(context, R.raw.unlock, 1);
            soundPoolRef.get().setOnLoadCompleteListener((pool, sampleId, status) -> playSound(tap, pool, sampleId, status));

            // Deselecting only removes the highlight; the listener is not called and no preference
            // is written.
            if (checkBox.getDrawingCacheBackgroundColor() == prefs.getInt("darkerRgb", 0)) {
                checkBox.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
                checkBox.setBackgroundColor(Color.TRANSPARENT);
            } else {
                // only one typeface can be selected at a time
                for (int i = 0;i < holders.size(); i++) {
                    // Only holders in the list are checked; all rows, visible or not, get their
                    // highlight from "type_face" when next bound.
                    if (holders.get(i).checkBox.getDrawingCacheBackgroundColor() == prefs.getInt("darkerRgb", 0)) {
                        holders.get(i).checkBox.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
                        holders.get(i).checkBox.setBackgroundColor(Color.TRANSPARENT);
                    }
                }

                checkBox.setDrawingCacheBackgroundColor(prefs.getInt("darkerRgb", 0));
                checkBox.setBackgroundColor(prefs.getInt("darkerRgb", 0));

                // The listener gets the full asset name, including any "-Regular" suffix that the
                // row hides.
                listener.onFontSelected(fontNames[position].toString());
            }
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

        TypefaceViewHolder(View view, TypefaceAdapter adapter) {
            super(view);

            fontName = view.findViewById(R.id.font_name);
            checkBox = view.findViewById(R.id.font_cb);

            // Any of the three gestures calls toggleSelection with the holder's current position.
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

            // Shared by the row, the checkbox and the name so a touch on any of them is handled.
            view.setOnTouchListener(fontTouchHandler);
            checkBox.setOnTouchListener(fontTouchHandler);
            fontName.setOnTouchListener(fontTouchHandler);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On ACTION_DOWN only the highlight flips and the listener is not called; returning
            // false leaves the event unconsumed.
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
     * Called with the asset name of a newly highlighted row.
     */
    public interface TypefaceSelectListener {
        void onFontSelected(String typeFace);
    }
}
