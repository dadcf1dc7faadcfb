/*
 * Keys for push payload fields and for the stored GCM sender id and token; only the last two are
 * package-private, for GcmHelper and GcmTokenRefreshService.
 */
package ru.valvonex.framework.gcm;

public class GcmConstants
{

	public static final String	KEY_DELIVERY_ID		= "delivery_id";
	public static final String	KEY_G_CAMPAIGN		= "n";
	public static final String	KEY_MESSAGE			= "message";
	public static final String	KEY_MESSAGE_TEXT	= "message_text";
	public static final String	KEY_FROM_PUSH		= "from_push";
	
	static final String			KEY_GCM_SENDER_ID	= "GCM_SENDER_ID";
	static final String			KEY_GCM_TOKEN		= "C2DM_TOKEN_NEW";
}
