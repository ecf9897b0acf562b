package com.obvanor.sns.client;

import com.bravobex.studio.client.NavigationActivity;

/**
 * 应用内带导航栏页面的基类
 */
public class SNavigationActivity extends NavigationActivity {

}
