// Stand-in for the JPush push client: keeps the alias, tags and resumed state that the app sets, no push service.
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;

public class JPushInterface {

	/** The alias and tags of the last setAliasAndTags. */
	public static String alias;
	public static Set<String> tags;
	/** True once resumePush was called. */
	public static boolean pushResumed;

	/** Keeps alias and tags, then reports success (code 0) to the callback. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags,
			TagAliasCallback callback) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
		callback.gotResult(0, alias, tags);
	}

	public static void resumePush(Context context) {
		pushResumed = true;
	}
}
