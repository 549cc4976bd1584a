// Working replacement for the cicue tools' FindView: findViewById typed to whatever view the caller assigns to.
package com.cicue.tools;

import android.view.View;
import android.view.Window;

public class FindView {

	@SuppressWarnings("unchecked")
	public static <T extends View> T byId(Window window, int id) {
		return (T) window.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T byId(View view, int id) {
		return (T) view.findViewById(id);
	}
}
