package com.solteto.ddbaobiao.common;

import android.app.Activity;

/**
 * 不带标题栏的页面基类（启动页）
 */
public class BaseFragment extends Activity {
}
