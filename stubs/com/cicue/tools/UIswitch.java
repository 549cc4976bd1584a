// Working replacement for the cicue tools' UIswitch: starts an activity, optionally with a Bundle of extras.
package com.cicue.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class UIswitch {

	public static void single(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	public static void bundle(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
}
