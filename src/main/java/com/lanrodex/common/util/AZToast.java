/*
 * Thin wrappers that show a short or long Toast, or build and show an AlertDialog on an activity
 * with an optional negative and an optional positive button.
 */
package com.lanrodex.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class AZToast
{
	public static void presentShort(final Context context, final String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	public static void presentLong(final Context context, final String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	
	public static void presentAlertDialog(final Activity activity, final String title, final String message,
								 final String btnNegative, final DialogInterface.OnClickListener negativeHandler,
								 final String btnPositive, final DialogInterface.OnClickListener positiveHandler,
								 final boolean canCancel)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
		.setTitle(title)
		.setMessage(message)
		.setCancelable(canCancel);
		
		// A button appears only when its handler is non-null; a null label then falls back to
		// "Cancel" or "Ok". Passing a label without a handler shows no button.
		if (negativeHandler != null)
			builder.setNegativeButton((btnNegative == null) ? "Cancel" : btnNegative, negativeHandler);
		if (positiveHandler != null)
			builder.setPositiveButton((btnPositive == null) ? "Ok" : btnPositive, positiveHandler);
					
		builder.show();
	}
}
