/*
 * Adds a settings entry to the options menu of each screen extending this class, and opens
 * SettingsActivity when it is chosen.
 */
package base;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.sc.en.bouddhism.R;
import com.sc.en.bouddhism.layers.mvp.settings.SettingsActivity;

/**
 * Base of the app's screens; their menu opens the settings.
 */
public abstract class BaseActivity extends AppCompatActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.open_settings, Menu.NONE, R.string.settings_title);
		// Returning true lets the menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.open_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		// Any other item goes to the platform's own handling.
		return super.onOptionsItemSelected(item);
	}
}
