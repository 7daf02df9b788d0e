package com.sytenix.jade;

import cellcom.com.cn.sytenix.base.BaseFragmentActivity;

/** Base of the jade screens. */
public class FragmentActivityBase extends BaseFragmentActivity {
}
