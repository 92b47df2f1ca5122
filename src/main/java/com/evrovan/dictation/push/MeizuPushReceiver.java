/*
 * Declares an app-specific receiver class that inherits all behavior from the Umeng Meizu push
 * receiver.
 */
package com.evrovan.dictation.push;

import com.umeng.message.meizu.UmengMeizuPushReceiver;

public class MeizuPushReceiver extends UmengMeizuPushReceiver {
}
