/*
 * Activity subclass with no members of its own; all behavior comes from AppcloudMainActivity.
 */
package com.obvanex.appmill_s259;

import com.obvanex.appcloud.activity.AppcloudMainActivity;

public class AppMain extends AppcloudMainActivity {
}
