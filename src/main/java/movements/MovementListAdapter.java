/*
 * Lists every movement name found in the repository's content tree, and the row touch handler's
 * tap and swipe callbacks toggle that name's selection. The selection is persisted under
 * "movement_list_selected" as a string of names, each followed by ";". Each toggle rewrites it,
 * clears the stored "authors", "movements" and "books" strings, plays a sound and calls the
 * SelectionListener, so setListener must run before the first toggle. A selected row has its
 * checkbox background painted with "darkerRgb", and a toggle decides the current state by reading
 * that color back. onBindViewHolder rebuilds the painted state from the stored string.
 */
package movements;

import android.content.Context;
import android.content.SharedPreferences;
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

import touch.FontTouchHandler;

import content.ContentNode;
import di.DependencyModule;

import java.util.ArrayList;
import java.util.List;

public class MovementListAdapter
        extends RecyclerView.Adapter<MovementListAdapter.MovementViewHolder> {

    /**
     * Names in catalog order; an adapter position indexes straight into this array.
     */
    private CharSequence[] movements;

    public SoundPool soundPool;

    public Context context;
    private SharedPreferences prefs;
    /**
     * Every holder created in onCreateViewHolder is appended here, and none is removed in this
     * class.
     */
    private List<MovementViewHolder> holders;

    private SelectionListener listener;

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    private MovementListAdapter(CharSequence[] movements) {
        this.movements = movements;
    }

    public MovementListAdapter(Context context) {
        this(catalogMovements());
        this.context = context;
        this.prefs = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        this.holders = new ArrayList<>();
    }
    
    /**
     * An inner class, so it reads the adapter's prefs, context, movements and soundPool directly.
     */
    class MovementViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {

        final TextViewNative nameText;
        public final ImageView checkBox;
        public View rowView;
        /**
         * Rewritten on each bind. The touch handler reads it when the gesture happens, so a
         * recycled holder toggles the row it currently shows.
         */
        public int position;
        /** Set on the three views; a bind restores it where the "Buddhism" row took it away. */
        final FontTouchHandler touchHandler;

        MovementViewHolder(final View rowView, final MovementListAdapter adapter) {
            super(rowView);
            this.rowView = rowView;

            nameText = rowView.findViewById(R.id.font_name);
            checkBox = rowView.findViewById(R.id.font_cb);

    
            // Left swipe, right swipe and tap all lead to the same toggle of the bound position.
            touchHandler = new FontTouchHandler(context) {
                @Override
                public void onSwipeLeft() {
                    super.onSwipeLeft();
                    toggleSelection(position);
                }

                @Override
                public void onSwipeRight() {
                    super.onSwipeRight();
                    toggleSelection(position);
                }

                @Override
                public void onTap() {
                    super.onTap();
                    toggleSelection(position);
                }
            };
    
            rowView.setOnTouchListener(touchHandler);
            checkBox.setOnTouchListener(touchHandler);
            nameText.setOnTouchListener(touchHandler);

        }

        /**
         * sampleId and status are not used. The loaded sound plays at full volume on both
         * channels, priority 1, with no loop and at normal rate.
         */
        private static void playSound(int id, SoundPool soundPool, int sampleId, int status){
            soundPool.play(id, 1, 1, 1, 0, 1);
        }
        
        
        public void toggleSelection(int position) {

            // A new pool is made on every toggle, and the sound plays only after the pool reports
            // its sample loaded, through the load-complete listener.
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            int soundId = soundPool.load(OnelittleAngelApplication.instance.getBaseContext(), R.raw.unlock, 1);
            soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> playSound(soundId, soundPool, sampleId, status));

            String selectedList = "";

            if (prefs.getString("movements_list", "") != null)
                selectedList = prefs.getString("movement_list_selected", "");

            // Any selection change clears these three stored strings, writing only those that are
            // not already empty.
            if(!prefs.getString("authors","").equals(""))
                prefs.edit().putString("authors","").apply();

            if(!prefs.getString("movements","").equals(""))
                prefs.edit().putString("movements","").apply();

            if(!prefs.getString("books","").equals(""))
                prefs.edit().putString("books","").apply();

            // A painted checkbox means selected and takes the removal path. For example, removing
            // "Zen" from "Zen;Pure Land;" gives ";Zen;Pure Land;", then ";Pure Land;", then "Pure
            // Land;" once the added leading ";" is dropped.
            if (checkBox.getDrawingCacheBackgroundColor() == prefs.getInt("darkerRgb", 0)) {
                checkBox.setDrawingCacheBackgroundColor(0);
                checkBox.setBackgroundColor(0);

                // Removes the whole entry "name;", never the end of another entry.
                selectedList = (";" + selectedList).replace(";" + movements[position] + ";", ";").substring(1);


            } else {
                checkBox.setDrawingCacheBackgroundColor(prefs.getInt("darkerRgb", 0));
                checkBox.setBackgroundColor(prefs.getInt("darkerRgb", 0));
                // Appending with a trailing ";" keeps every entry in the "name;" form that both
                // removal and onBindViewHolder match on.
                selectedList += (movements[position].toString() + ";");

            }

            prefs.edit().putString("movement_list_selected", selectedList).apply();
            listener.onSelectionChanged();
        }

        
        /**
         * Reacts only to ACTION_DOWN by flipping the checkbox color, without changing the stored
         * selection, and returns false so the event is not consumed.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
    
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }

            if (checkBox.getDrawingCacheBackgroundColor() == prefs.getInt("darkerRgb", 0)) {
        
                checkBox.setDrawingCacheBackgroundColor(0);
                checkBox.setBackgroundColor(0);
            } else {
                checkBox.setDrawingCacheBackgroundColor(prefs.getInt("darkerRgb", 0));
                checkBox.setBackgroundColor(prefs.getInt("darkerRgb", 0));
        
            }
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return movements.length;
    }
    

    @Override
    public void onBindViewHolder(MovementViewHolder holder, int i) {
        holder.position = i;
        // The row text is the name followed by the R.string.space string.
        holder.nameText.setText(String.format("%s%s", movements[i].toString(), context.getResources().getString(R.string.space)));
        holder.checkBox.setTag(i);

        // For example, stored "Pure Land;Zen;" becomes ";Pure Land;Zen;", which contains ";Zen;",
        // so the Zen row is painted.
        String selectedList = "";

        if (prefs.getString("movement_list_selected", "") != null)
            selectedList = prefs.getString("movement_list_selected", "");


        // Whole-name match: a name contained in another selected name does not show as selected.
        if ((";" + selectedList).contains(";" + movements[i] + ";")) {
            holder.checkBox.setDrawingCacheBackgroundColor(prefs.getInt("darkerRgb", 0));
            holder.checkBox.setBackgroundColor(prefs.getInt("darkerRgb", 0));
        } else {
            holder.checkBox.setDrawingCacheBackgroundColor(0);
            holder.checkBox.setBackgroundColor(0);
        }

        // This is an exact match on the name. With all three listeners removed, the Buddhism row
        // ignores touches and cannot be toggled.
        if(movements[i].equals("Buddhism")){
            holder.rowView.setOnTouchListener(null);
            holder.checkBox.setOnTouchListener(null);
            holder.nameText.setOnTouchListener(null);
        } else {
            holder.rowView.setOnTouchListener(holder.touchHandler);
            holder.checkBox.setOnTouchListener(holder.touchHandler);
            holder.nameText.setOnTouchListener(holder.touchHandler);
        }


    }

    @Override
    public MovementViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Not attached to the parent here, since the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.typefaces_dialog_row, viewGroup, false);


        MovementViewHolder holder = new MovementViewHolder(v, this);

        holders.add(holder);
        return holder;
    }
    
    /**
     * The catalog's faiths by name, in catalog order.
     */
    public static String[] catalogMovements() {
        // Walks the repository's movement tree depth first and returns the collected names as an
        // array.
        List<String> names = new ArrayList<>();
        addMovements(DependencyModule.provideComponent().getRepository().getMovements(), names);
        return names.toArray(new String[0]);
    }

    /**
     * Pre-order recursion: a section's own biographies come before its children's. For section A
     * holding a1 with child B holding b1, followed by section C holding c1, the result is a1, b1,
     * c1.
     */
    private static void addMovements(List<ContentNode> sections, List<String> names) {
        for (ContentNode section : sections) {
            for (ContentNode movement : section.biographies) {
                names.add(movement.getName());
            }
            addMovements(section.children, names);
        }
    }

    public interface SelectionListener {
        /**
         * Called when the movement selection changes.
         */
        void onSelectionChanged();
    }

}
