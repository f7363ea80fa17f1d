package com.renretia.apps.englandone.free;

import com.renretia.apps.footballgeneral.BaseTabActivity;

/**
 * Launcher of the free edition; all behaviour comes from BaseTabActivity.
 */
public class MainActivity extends BaseTabActivity {
}
