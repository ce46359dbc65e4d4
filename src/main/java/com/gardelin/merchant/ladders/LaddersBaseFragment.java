package com.gardelin.merchant.ladders;

import android.view.View;

import com.gardelin.merchant.fragment.base.BaseFragment;

/**
 * 活动相关的基类<br>
 */
public abstract class LaddersBaseFragment extends BaseFragment implements View.OnClickListener {

}
