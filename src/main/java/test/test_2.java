/*
 * Activity that wires four buttons to quick checks of helper tools: printing a time difference,
 * toasting the stored "ha" preference, removing that key and writing "zhe" to it.
 */
package test;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cicue.tools.FindView;
import com.cicue.tools.SharedPreference;
import com.cicue.tools.Times;
import com.cicue.tools.Toasts;
import com.solteto.ddbaobiao.R;

public class test_2 extends Activity implements View.OnClickListener {

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.aboutus_activity);
		// Kept for the helper calls in onClick.
		context = this;

		init_view();

	}

	private void init_view() {
		// Buttons are found and told apart by R.anim identifiers, so each id here must match a
		// case in onClick.
		Button bt = FindView.byId(getWindow(), R.anim.in_from_left);
		bt.setOnClickListener(this);
		
		Button bt1 = FindView.byId(getWindow(), R.anim.in_from_right);
		bt1.setOnClickListener(this);
		
		Button bt2 = FindView.byId(getWindow(), R.anim.out_to_left);
		bt2.setOnClickListener(this);
		
		Button bt3 = FindView.byId(getWindow(), R.anim.out_to_right);
		bt3.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.anim.in_from_left:
			System.out.println(Times.getTimeDiff("2015-4-13 15:43:00"));
			break;
		case R.anim.in_from_right:
			// Shows the default "0" until out_to_right stores "zhe", and again after out_to_left
			// removes the key.
			String string = (String)SharedPreference.get(context, "ha", "0");
			Toasts.show(context, string);
			break;
		case R.anim.out_to_left:
			SharedPreference.remove(context, "ha");
			break;
		case R.anim.out_to_right:
			SharedPreference.put(context, "ha", "zhe");
			break;
		}
	}

}
