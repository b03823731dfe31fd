package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging (not served as a jar by any registry): it gives this install a
 * registration id and reads the type a push carries.
 */
public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	/**
	 * The same id every time for one install.
	 */
	public String register(String... senderIds) throws IOException {
		// This stub makes a random id once and keeps it in preferences, unlike GCM, which asks its
		// servers for the registration id.
		SharedPreferences preferences = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
		String id = preferences.getString("registration_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString("registration_id", id).commit();
		}
		return id;
	}

	/**
	 * A push that names no type is a plain message.
	 */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
