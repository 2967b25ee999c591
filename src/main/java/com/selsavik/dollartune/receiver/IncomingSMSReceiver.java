/*
 * Rebuilds every part of an incoming SMS from its PDUs and joins their bodies in order. If the
 * sender ends with DLTUNE, it sends the last six characters to the mobile number verification
 * screen as an "otp" extra, in a broadcast limited to this app's own package.
 */
package com.selsavik.dollartune.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.selsavik.dollartune.activity.MobileNumberVerificationActivity;
import com.splunk.mint.Mint;

public class IncomingSMSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Mint.initAndStartSession(context, "YOUR_MINT_API_KEY");
		Bundle bundle = intent.getExtras();
		String message = "";

		System.out.println("inside onReceive");
		if (bundle != null) {
			Object[] pdus = (Object[]) bundle.get("pdus");
			if (pdus != null) {
				SmsMessage[] msgs = new SmsMessage[pdus.length];
				String sender = "";
				String oneTimePassword = "";

				for (int i = 0; i < msgs.length; i++) {
					System.out.println("inside i :: " + i);
					msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					message += "SMS from " + msgs[i].getOriginatingAddress()
							+ " : ";
					// The sender is overwritten for each part, so the check below uses the address
					// of the last part.
					sender = msgs[i].getOriginatingAddress();
					message += msgs[i].getMessageBody();
					oneTimePassword += msgs[i].getMessageBody();
					message += "\n";
					System.out.println("str:: " + message);
				}

				// The OTP is the last six characters of the verification SMS, whose parts are joined above
				if (sender.endsWith("DLTUNE")) {
					// The joined body must have at least six characters, or substring throws.
					context.sendBroadcast(new Intent(MobileNumberVerificationActivity.ACTION_OTP_RECEIVE).setPackage(context.getPackageName()).putExtra("otp", oneTimePassword.substring(oneTimePassword.length()-6)));
				}
			}
		}
	}
}
