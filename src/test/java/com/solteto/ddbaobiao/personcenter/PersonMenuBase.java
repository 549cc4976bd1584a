package com.solteto.ddbaobiao.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.solteto.ddbaobiao.AppTestBase;
import com.solteto.ddbaobiao.MainActivity;
import com.solteto.ddbaobiao.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Opens person-centre screens the way a signed-in user does: person button, then a menu row. */
public abstract class PersonMenuBase extends AppTestBase {

	protected ActivityController<MainActivity> mainCtl;
	protected MainActivity main;

	/** Signs in, opens the main screen and its menu from the home tab's person button. */
	protected void openMenu(String phone) {
		signIn(phone);
		copyDatabase();
		mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainCtl.get();
		main.findViewById(R.id.personcenter).performClick();
	}

	protected void clickMenu(int row) {
		ListView list = (ListView) main.findViewById(R.id.personcenter_list);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** Clicks menu row and starts the screen it asked for. */
	protected <T extends Activity> T fromMenu(String phone, int row, Class<T> cls) {
		openMenu(phone);
		clickMenu(row);
		Intent i = next(main);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return start(cls, i);
	}
}
