package com.app.yuewangame.fragment;

/**
 * 座驾商城页（座驾页的第一个标签）：就是座驾商城界面 AutoShopFragment2
 */
public class AutoShopFragment extends AutoShopFragment2 {
}
