/*
 * Checks an email field each time its text changes and reports the result through the surrounding
 * TextInputLayout. afterTextChanged runs the check only for the view with id input_email. On
 * failure it shows an error, moves focus back to the field with the soft keyboard kept visible,
 * and tints the cursor with the stored "darkerRgb" color. On success it turns the error display
 * off.
 */
package email;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sc.en.bouddhism.OnelittleAngelApplication;
import com.sc.en.bouddhism.R;

import java.lang.reflect.Field;

public class EmailInputWatcher implements TextWatcher {

   private final Activity activity;
   private final TextInputLayout inputLayout;
   private final AppCompatEditText emailField;
   private final SharedPreferences prefs;

    public EmailInputWatcher(Activity activity, TextInputLayout layout, AppCompatEditText editText) {
      this.activity = activity;
      this.inputLayout = layout;
      this.emailField = editText;
      this.prefs = OnelittleAngelApplication.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
    }
   
    /**
     * True for empty text or for text that the platform EMAIL_ADDRESS pattern does not match in
     * full, so an empty string always counts as invalid.
     */
    private static boolean isInvalidEmail(String email) {
        return TextUtils.isEmpty(email) || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void focusAndShowKeyboard(View view) {
        // The soft input mode is changed only when the view actually takes focus.
        if (view.requestFocus()) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Recolors the cursor by reading private TextView and editor fields through reflection. Any
     * exception, such as a field not found on the running platform, is swallowed and the cursor
     * keeps its default look.
     */
    private static void tintCursor(AppCompatEditText editText, int color) {
        try {
            // Get the cursor resource id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int drawableResId = field.getInt(editText);

            // Get the editor
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(editText);

            // Get the drawable and set a color filter
            Drawable drawable = ContextCompat.getDrawable(editText.getContext(), drawableResId);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // The same tinted drawable fills both slots of the array stored into the editor's
            // mCursorDrawable field.
            Drawable[] drawables = new Drawable[]{drawable, drawable};

            // Set the drawables
            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            field.set(editor, drawables);
        } catch (Exception e) {
        }
    }

    private boolean validate() {
        // Trimmed first, so leading or trailing spaces alone never make an address fail.
        String email = emailField.getText().toString().trim();

        if (email.isEmpty() || isInvalidEmail(email)) {

            if (isInvalidEmail(email)) {
                inputLayout.setError(OnelittleAngelApplication.instance.getString(R.string.err_msg_email_not_valid));
            }

            // Empty text also passes the invalid check, so this second setError overwrites the
            // first: "" shows err_msg_email, while "abc" shows err_msg_email_not_valid.
            if (email.isEmpty()) {
                inputLayout.setError(OnelittleAngelApplication.instance.getString(R.string.err_msg_email));
            }

            inputLayout.setErrorEnabled(true);
            focusAndShowKeyboard(emailField);

            // The cursor is tinted with 0 when no darkerRgb value is stored.
            tintCursor(emailField, prefs.getInt("darkerRgb", 0));
            return false;
        } else {
            inputLayout.setErrorEnabled(false);
        }
        return true;

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        if(emailField.getId() == R.id.input_email)
            validate();

    }
}
