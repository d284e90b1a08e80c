// Stand-in for Mob's SDK entry point (com.mob.MobSDK); the stand-in SMS and share services need no
// set-up.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context) {
    }
}
