/*
 * Hosts three tab fragments and a sliding personal-center menu. Tab clicks go through onClick to
 * selectTab, which creates each fragment the first time it is selected and afterwards only hides
 * and shows it, so each tab keeps its state. The menu is a SlidingDrawer held in a static field so
 * other screens can open or close it. Its list is driven by three parallel arrays indexed by the
 * clicked position, and a null target logs the user out. The header's name and phone are reloaded
 * from UserCenter whenever the drawer opens, and on resume while it is open.
 */
package com.solteto.ddbaobiao;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.cicue.tools.Toasts;
import com.cicue.tools.UIswitch;
import com.solteto.ddbaobiao.personcenter.BaoyangActivity;
import com.solteto.ddbaobiao.personcenter.BuyInsureActivity;
import com.solteto.ddbaobiao.personcenter.CarInfoActivity;
import com.solteto.ddbaobiao.personcenter.HelpActivity;
import com.solteto.ddbaobiao.personcenter.MyFixOrderActivity;
import com.solteto.ddbaobiao.personcenter.NewsActivity;
import com.solteto.ddbaobiao.personcenter.NickNameActivity;
import com.solteto.ddbaobiao.personcenter.SuggestActivity;
import com.solteto.ddbaobiao.ui.biaogui.BiaoGuiFragment;
import com.solteto.ddbaobiao.ui.biaoju.BiaoJuFragment;
import com.solteto.ddbaobiao.ui.home.HomeFragment;

/**
 * 主页面：底部三个标签切换首页、镖局、镖柜，右侧滑出个人中心菜单
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/** 个人中心菜单，各标签的个人中心按钮和登录页面用它打开、关闭 */
	public static SlidingDrawer mySlidMenu;
	/** 消息中心加载过消息列表后由 NewsActivity 置为 true */
	public static boolean newmes = false;

	/**
	 * Tab indices are used for fragments, tabImages, tabTexts and both icon arrays, so their order
	 * must match those arrays and the view ids wired in initTabs.
	 */
	private static final int TAB_HOME = 0;
	private static final int TAB_BIAOJU = 1;
	private static final int TAB_BIAOGUI = 2;

	/** 菜单项：文字、图标、打开的页面；最后一项退出登录 */
	private static final String[] MENU_TEXTS = { "我的维修单", "车辆信息", "消息中心", "我要买保险",
			"车辆保养知识", "帮助手册", "意见反馈", "姓名", "退出登录" };
	/**
	 * Must keep the same length and order as MENU_TEXTS, because getView reads both arrays with
	 * the same position.
	 */
	private static final int[] MENU_ICONS = { R.drawable.tubiao_wodeweixiudan,
			R.drawable.tubiao_cheliangxinxi, R.drawable.tubiao_xiaoxizhongxin,
			R.drawable.tubiao_woyaomaibaoxian, R.drawable.tubiao_cheliangbaoyangzhishi,
			R.drawable.tubiao_bangzhushouce, R.drawable.tubiao_fuwuxinxi, R.drawable.tubiao_shezhi,
			R.drawable.tubiao_tuichuzhanghao };
	/**
	 * A null entry marks the logout row; any other entry is the class opened for that position, so
	 * this array must stay aligned with MENU_TEXTS.
	 */
	private static final Class<?>[] MENU_TARGETS = { MyFixOrderActivity.class,
			CarInfoActivity.class, NewsActivity.class, BuyInsureActivity.class,
			BaoyangActivity.class, HelpActivity.class, SuggestActivity.class,
			NickNameActivity.class, null };

	private Context context;
	/**
	 * Fragments are created lazily by selectTab and then kept, so switching back reuses the same
	 * instance.
	 */
	private Fragment[] fragments = new Fragment[3];
	/**
	 * -1 means no tab is shown yet, so the first selectTab call has nothing to hide and skips
	 * executePendingTransactions.
	 */
	private int currentTab = -1;
	private ImageView[] tabImages = new ImageView[3];
	private TextView[] tabTexts = new TextView[3];
	private static final int[] TAB_ICONS = { R.drawable.home_home, R.drawable.home_biaoju,
			R.drawable.home_biaogui };
	private static final int[] TAB_ICONS_UN = { R.drawable.home_homeun,
			R.drawable.home_biaojuun, R.drawable.home_biaoguiun };
	private TextView nicknameTv;
	private TextView phoneTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		context = this;
		// Tabs and menu are wired before selectTab runs, because selectTab reads tabImages and
		// tabTexts.
		initTabs();
		initMenu();
		selectTab(TAB_HOME);
	}

	private void initTabs() {
		findViewById(R.id.home_layout).setOnClickListener(this);
		findViewById(R.id.message_layout).setOnClickListener(this);
		findViewById(R.id.personcenter_layout).setOnClickListener(this);
		tabImages[TAB_HOME] = (ImageView) findViewById(R.id.home_image);
		tabImages[TAB_BIAOJU] = (ImageView) findViewById(R.id.message_image);
		tabImages[TAB_BIAOGUI] = (ImageView) findViewById(R.id.personcenter_image);
		tabTexts[TAB_HOME] = (TextView) findViewById(R.id.home_text);
		tabTexts[TAB_BIAOJU] = (TextView) findViewById(R.id.message_text);
		tabTexts[TAB_BIAOGUI] = (TextView) findViewById(R.id.personcenter_text);
	}

	private void initMenu() {
		// Stored in the static field so other screens can open or close this drawer.
		mySlidMenu = (SlidingDrawer) findViewById(R.id.main1);
		mySlidMenu.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				// Reloading on every open shows name or phone changes made on other screens, such
				// as login or the name page.
				refreshMenu();
			}
		});
		nicknameTv = (TextView) findViewById(R.id.personcenter_nickname);
		phoneTv = (TextView) findViewById(R.id.personcenter_phone);
		ListView menuList = (ListView) findViewById(R.id.personcenter_list);
		menuList.setAdapter(new MenuAdapter());
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes MENU_TARGETS directly, because the adapter returns one row
				// per MENU_TEXTS entry in the same order.
				if (MENU_TARGETS[position] != null) {
					UIswitch.single(context, MENU_TARGETS[position]);
				} else {
					// Logout clears the stored user, closes the drawer and shows a toast; the
					// header text is refreshed the next time the drawer opens.
					UserCenter.exit(context);
					mySlidMenu.close();
					Toasts.show(context, "已退出登录");
				}
			}
		});
	}

	/** 显示当前登录用户的姓名和手机号 */
	private void refreshMenu() {
		nicknameTv.setText(UserCenter.getNickName());
		phoneTv.setText(UserCenter.getPhone());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从姓名等页面返回时菜单仍打开，需要刷新
		if (mySlidMenu.isOpened()) {
			refreshMenu();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_layout:
			selectTab(TAB_HOME);
			break;
		case R.id.message_layout:
			selectTab(TAB_BIAOJU);
			break;
		case R.id.personcenter_layout:
			selectTab(TAB_BIAOGUI);
			break;
		}
	}

	/**
	 * 切换标签：第一次选中时创建对应的 Fragment，之后只显示/隐藏
	 */
	private void selectTab(int tab) {
		// Reselecting the visible tab returns early, so no transaction runs and no icons are
		// repainted.
		if (tab == currentTab) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The old tab is hidden rather than removed, which keeps its view and state for later.
		if (currentTab >= 0) {
			ft.hide(fragments[currentTab]);
		}
		// On first selection the fragment is created and added to the content container; on later
		// selections the kept instance is only shown.
		if (fragments[tab] == null) {
			fragments[tab] = createFragment(tab);
			ft.add(R.id.content, fragments[tab]);
		} else {
			ft.show(fragments[tab]);
		}
		ft.commit();
		// On later switches the committed transaction runs right away; the first selection, made
		// from onCreate, is left to run asynchronously.
		if (currentTab >= 0) {
			fm.executePendingTransactions();
		}
		currentTab = tab;
		// All three tabs are repainted: the selected tab gets its active icon and highlight text
		// color, and the others get the inactive icon and the other color.
		for (int i = 0; i < 3; i++) {
			tabImages[i].setImageResource(i == tab ? TAB_ICONS[i] : TAB_ICONS_UN[i]);
			tabTexts[i].setTextColor(i == tab ? 0xFFFF7A00 : 0xFF888888);
		}
	}

	private Fragment createFragment(int tab) {
		// Any index other than TAB_BIAOJU or TAB_BIAOGUI yields HomeFragment.
		switch (tab) {
		case TAB_BIAOJU:
			return new BiaoJuFragment();
		case TAB_BIAOGUI:
			return new BiaoGuiFragment();
		default:
			return new HomeFragment();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu; only when the menu is closed does the activity handle
		// back normally.
		if (mySlidMenu.isOpened()) {
			mySlidMenu.close();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Produces one row per MENU_TEXTS entry, with the icon at the same index.
	 */
	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return MENU_TEXTS.length;
		}

		@Override
		public Object getItem(int position) {
			return MENU_TEXTS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row is reused when one is given; only the icon and text change per
			// position.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.personcenter_list_item,
						parent, false);
			}
			((ImageView) view.findViewById(R.id.personcenter_list_item_image))
					.setImageResource(MENU_ICONS[position]);
			((TextView) view.findViewById(R.id.personcenter_list_item_text))
					.setText(MENU_TEXTS[position]);
			return view;
		}
	}
}
