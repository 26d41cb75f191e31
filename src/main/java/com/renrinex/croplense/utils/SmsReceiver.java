/*
 * Handles incoming SMS broadcasts by joining every message in the "pdus" extra into one text, each
 * prefixed by its sender. When that text contains "verification", it extracts the code that
 * follows. It opens VerificationActivity with that code in the "VCODEBROADCAST" extra, unless the
 * "croplens" status is already "1". nthLastIndexOf is a standalone string helper.
 */
package com.renrinex.croplense.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class SmsReceiver extends BroadcastReceiver {

    private static final int RESULT_OK = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String str = "";
        if (bundle != null) {
            // ---retrieve the SMS message received---
            Object[] pdus = (Object[]) bundle.get("pdus");
            String strCode = "";
            if (pdus != null) {
                SmsMessage[] msgs = new SmsMessage[pdus.length];
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    str += "SMS from " + msgs[i].getOriginatingAddress();
                    str += " :";
                    str += msgs[i].getMessageBody().toString();
                    str += "\n";

                }
                if (str.contains("verification")) {
                    SharedPreferences appSharedPrefs = context.getSharedPreferences("croplens", Context.MODE_PRIVATE);
                    // the word after "verification code is:" is taken as the code
                    String codestring = "";
                    // codestring records marker words as they are seen, and equals "123" only when
                    // the first three markers are "verification", "code" and "is:" in that order.
                    // The token after them becomes the code, so "Your verification code is: 4821"
                    // yields 4821. If the markers never line up, strCode stays empty and is still
                    // passed on.
                    String[] code = str.split("\\s+");
                    for (int j = 0; j < code.length; j++) {
                        if (codestring.equalsIgnoreCase("123")) {
                            strCode = code[j].substring(0, code[j].length());
                            Log.d("sam", "verification code received");
                            break;
                        } else {
                            if (code[j].equalsIgnoreCase("verification"))
                                codestring = codestring + "1";
                            if (code[j].equalsIgnoreCase("code"))
                                codestring = codestring + "2";
                            if (code[j].equalsIgnoreCase("is:"))
                                codestring = codestring + "3";
                        }
                    }
                    // Status defaults to "0" when unset. FLAG_ACTIVITY_NEW_TASK is required
                    // because a receiver's context is not an activity.
                    if (!appSharedPrefs.getString("status", "0").equalsIgnoreCase("1")) {
                        Intent i = new Intent();
                        i.setClassName(context, "com.renrinex.croplense.VerificationActivity");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("VCODEBROADCAST", strCode);
                        context.startActivity(i);
                    } else {
                        Log.d("Verification code", "Sent from some one");
                    }
                }
            }
        }

    }

    /**
     * Walks backwards with lastIndexOf n times; for "a/b/c", '/' and n=2 it returns 1. Null input,
     * n below 1 or fewer than n matches give -1.
     */
    public int nthLastIndexOf(String str, char chr, int n) {
        if (str == null || n < 1)
            return -1;
        int pos = str.length();
        while (n-- > 0 && pos != -1)
            pos = str.lastIndexOf(chr, pos - 1);
        return pos;
    }
}
