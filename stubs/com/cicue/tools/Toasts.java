// Working replacement for the cicue tools' Toasts: shows a short Toast.
package com.cicue.tools;

import android.content.Context;
import android.widget.Toast;

public class Toasts {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
