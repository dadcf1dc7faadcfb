/*
 * Schedules local notifications by keeping a time-sorted list in notifications.xml under the app's
 * files directory, with one alarm set for the earliest entry. createNotification and
 * cancelNotification read the list, drop entries whose time has passed, edit it, write it back
 * with saveNotificationList, and set the alarm again for the new head; claerAllNotifications
 * empties it. When the alarm fires, onReceive walks the list from its head. For each due entry it
 * posts a status-bar notification when no SymphonyActivity is resumed, or sends the entry's intent
 * straight to the activity otherwise. It then sets the alarm for the first future entry. The
 * activity class to launch is shared through the static projectActivityClassName, which is stored
 * on the root element and restored whenever the file is read.
 */
package com.belnevel.symphony;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * setAlarm and claerAllNotifications build their broadcast PendingIntent for this class, so each
 * fired alarm runs onReceive.
 */
public class OSNotifications extends BroadcastReceiver
{
	/**
	 * Channel id used both when creating the channel and when building each notification; on
	 * Android O and later, createNotificationChannel must register it before notifications built
	 * with it are shown.
	 */
	private static final String NOTIFICATION_CHANNEL = "SymphonyChannel";
	
	/**
	 * Root element of notifications.xml; it carries the last assigned index and the activity class
	 * name as attributes.
	 */
	private static final String NOTIFICATIONS_TAG = "Notifications";
	private static final String INDEX_TAG = "index";
	private static final String PROJECT_ACTIVITY_TAG = "symProjectActivity";
	
	/**
	 * One element per scheduled entry, with its fields stored as the attributes below.
	 */
	private static final String NOTIFICATION_TAG = "Notification";
	private static final String ID_TAG = "id";
	private static final String TITLE_TAG = "title";
	private static final String TEXT_TAG = "text";
	private static final String ICON_TAG = "icon";
	private static final String WHEN_TAG = "when";
	
	/**
	 * Child element of a Notification element holding one key/value pair that becomes an intent
	 * extra.
	 */
	private static final String USER_DATA_TAG = "UserData";
	private static final String KEY_TAG = "key";
	private static final String VALUE_TAG = "value";
	
	/**
	 * onReceive uses each stored index as both the PendingIntent request code and the notification
	 * id, so distinct indices keep entries from replacing one another until the counter wraps back
	 * to 0 after this value.
	 */
	private static final int MAX_NOTIFICATION_INDEX = 999999;
	
	private static final String LOG_TAG = "SymphonyJava";

	/**
	 * Activity launched from a notification. Each public scheduling call sets it from the caller's
	 * class, saveNotificationList writes it to the root element, and readNotificationList reloads
	 * it, which is how onReceive gets a value from the file.
	 */
	private static String projectActivityClassName = "";
	
	static boolean isCancelCall = false;
	
	/**
	 * Handles a fired alarm. Due entries at the list head are delivered and removed, stopping at
	 * the first future entry, for which a new alarm is set; because the list is kept in time
	 * order, every entry after that one is also in the future.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String notificationListFileName = Utils.getFilesDir(context) + "/notifications.xml";
		File notificationListFile = new File(notificationListFileName);
		// An absent or unreadable file yields an empty list, so nothing is delivered and no alarm
		// is set again.
		NotificationList notificationList = readNotificationList(notificationListFile, true);
		if(notificationList.isEmpty())
			return;
		
		// The count rises in SymphonyActivity.onResume and falls in onPause, so 0 means no
		// activity is in the foreground; then system notifications are posted, otherwise the
		// intent is sent directly.
		boolean appIsInBackground = SymphonyActivity.getNumRunnigActivities() == 0;
		
		// One timestamp for the whole loop; every entry whose time is at or before it counts as
		// due.
		long currentTime = System.currentTimeMillis();
	
		boolean shouldSaveNotificationList = false;
		while(notificationList.isEmpty() == false)
		{
			NotificationData notification = notificationList.get(0);
			if(notification == null)
				break;

			// Example: now 1000 and head time 1500 sets an alarm for 1500 and stops; that entry
			// and all later ones stay in the list.
			if(currentTime < notification.when)
			{
				setAlarm(context, notification.when);
				break;
			}
			
			// With no class name, or one Class.forName cannot load, nothing is delivered, but the
			// entry is still removed below.
			if(projectActivityClassName != null && !projectActivityClassName.isEmpty())
			{
				Class<?> projectActivityClass = null;
				try
				{
					projectActivityClass = Class.forName(projectActivityClassName);
				}
				catch (Exception e)
				{
					e.printStackTrace();					
				}
				
				if(projectActivityClass != null)
				{
					Intent notificationIntent = new Intent(context, projectActivityClass);
					// The marker extra lets the launched activity tell this intent apart from
					// other launches; each stored pair is added as a string extra.
					notificationIntent.putExtra("IsSymphonyNotification", "yes");
					if(notification.userData != null)
					{
						for(int j = 0, size = notification.userData.size(); j < size; j++)
						{
							UserData userData = notification.userData.get(j);            							
							notificationIntent.putExtra(userData.key, userData.value);
						}
					}
					
					// The entry's index serves as the request code, so each entry gets its own
					// PendingIntent; FLAG_UPDATE_CURRENT replaces the extras of an existing one
					// with the same code.
					PendingIntent pendingIntent = PendingIntent.getActivity(context, notification.index, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					if(appIsInBackground)
					{
						String iconResource = notification.icon;
						// The icon is looked up by name among the app's drawables, e.g. "ic_note"
						// becomes "<package>:drawable/ic_note"; getIdentifier returns 0 when no
						// such drawable exists, and then nothing is posted.
						String resourcePath = context.getPackageName() + ":drawable/" + iconResource;
						int resourceIdentifier = context.getResources().getIdentifier(resourcePath, null, null);
						if(resourceIdentifier != 0)
						{
							Notification platformNotification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
									.setContentIntent(pendingIntent)
									.setSmallIcon(resourceIdentifier)
									.setContentTitle(notification.title)
		        	                .setContentText(notification.text)
		        	                .setWhen(notification.when)
		        	                .setDefaults(Notification.DEFAULT_SOUND)
		        	                .setAutoCancel(true)
		        	                .build();
							if(platformNotification != null)
								((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notification.index, platformNotification);						
						}
					}
					else
					{
						try
						{
							// In the foreground no notification is shown; the activity is started
							// at once with the same extras.
							pendingIntent.send();
						}
						catch (Exception e)
						{
							e.printStackTrace();					
						}
					}
				}
			}

			try
			{
				// Every due entry is removed whether or not it was delivered, so each one is
				// handled at most once.
				notificationList.remove(0);
				shouldSaveNotificationList = true;
			}
			catch (Exception e)
			{
				break;	
			}
		}
			
		// The file is rewritten only when something was removed; the root keeps the index and
		// class name that were read from it.
		if(shouldSaveNotificationList)
			saveNotificationList(notificationListFile, notificationList, false);
	}
	
	/**
	 * Registers the channel with default importance on API 26 and later; older versions have no
	 * channels, so the call does nothing there.
	 */
	static public void createNotificationChannel(Context context, String channelName, String channelDescription)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL, channelName, NotificationManager.IMPORTANCE_DEFAULT);
			if(channelDescription != null)
				channel.setDescription(channelDescription);
			((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		}
	}
	
	/**
	 * Schedules or replaces a notification and returns false only when the folder or file cannot
	 * be created. Overdue entries are dropped and any entry with the same non-empty id is removed.
	 * A new entry is added only when its time is after now, so a past time simply cancels the
	 * same-id entry. The list is then saved and the alarm is set for its head. Keys and values
	 * become user data only when both are non-empty and of equal length.
	 */
	static public boolean createNotification(Activity parentActivity, String id, String title, String text, String icon, String[] keys, String[] values, long when, boolean debugMode)
	{
		String filesDir = Utils.getFilesDir(parentActivity);
		if(!Utils.createFolder(filesDir, debugMode))
		{
			if(debugMode)
				Log.w(LOG_TAG, String.format("Can't create folder = %s", filesDir));
			return false;
		}
		
		String notificationListFileName = filesDir + "/notifications.xml";
		File notificationListFile = new File(notificationListFileName);
		NotificationList notificationList = readNotificationList(notificationListFile, debugMode);
		// A missing file is created here, and failure returns false before anything is saved or
		// scheduled.
		if(!notificationListFile.exists())
		{
			boolean fileCreated = false;
			try
			{
				fileCreated = notificationListFile.createNewFile();
			}
			catch (Exception e)
			{
				if(debugMode)
					e.printStackTrace();
				return false;
			}
			
			if(!fileCreated)
			{
				Log.w(LOG_TAG, String.format("Can't create file = %s", notificationListFileName));
				return false;
			}
		}
		
		long currentTime = System.currentTimeMillis();
		
		// Overdue entries are dropped before any edit, so the head used for the alarm below is
		// never in the past.
		removeOverdueNotifications(notificationList, currentTime);
		
		int notificationsSize = notificationList.size();
		// Only the first entry with a matching id is removed; an empty id skips this step, so
		// entries with empty ids can pile up side by side.
		if(!id.isEmpty())
		{
			for(int i = 0; i < notificationsSize; i++)
			{
				NotificationData notification = notificationList.get(i);
				if(notification == null)
					continue;
				if(notification.id.compareTo(id) == 0)
				{
					try
					{
						notificationList.remove(i);
					}
					catch (Exception e)
					{
		                break;	
					}
	                break;
				}
			}
		}
		
		if(when > currentTime)
		{
		    // Example: a last index of 999999 increments to 1000000, which exceeds the maximum, so
		    // the new entry gets 0.
		    notificationList.lastNotificationIndex++;
		    if(notificationList.lastNotificationIndex > MAX_NOTIFICATION_INDEX)
		        notificationList.lastNotificationIndex = 0;

		    NotificationData notificationData = new NotificationData();
		    notificationData.id = id;
		    notificationData.title = title;
		    notificationData.text = text;
		    notificationData.icon = icon;
		    notificationData.when = when;
		    notificationData.index = notificationList.lastNotificationIndex;
		    notificationData.userData = null;
		    // Example: keys {"a","b"} with values {"1"} differ in length, so the entry is stored
		    // without user data.
		    if(keys != null && keys.length > 0 &&
		       values != null && values.length > 0 && keys.length == values.length)
		    {
		        notificationData.userData = new LinkedList<UserData>();
		        for(int i = 0, size = keys.length; i < size; i++)
		        {
		        	UserData userData = new UserData();
		        	userData.key = keys[i];
		        	userData.value = values[i];
		        	notificationData.userData.add(userData);
		        }
		    }

		    notificationsSize = notificationList.size();
		    // Keep the list sorted by time; append when nothing is scheduled later.
		    int indexToInsert = notificationsSize;
		    // The insert goes before the first entry that is strictly later, so entries with equal
		    // times keep the order they were added. Example: times [100, 200, 200, 300] with a new
		    // time of 200 give insert position 3.
		    for(int i = 0; i < notificationsSize; i++)
		    {
				NotificationData notification = notificationList.get(i);
		        if(notification != null && notification.when > when)
		        {
		            indexToInsert = i;
		            break;
		        }
		    }

		    notificationList.add(indexToInsert, notificationData);
		}

		// Set before saving so the root element records the caller's class for onReceive.
		projectActivityClassName = parentActivity.getClass().getName();
		
		saveNotificationList(notificationListFile, notificationList, debugMode);
		
		// setAlarm always uses the same intent and request code, so this alarm replaces any
		// earlier one; with an empty list no new alarm is set, and a pending one fires into
		// onReceive, which returns on the empty list.
		if(!notificationList.isEmpty())
		{
			NotificationData notification = notificationList.get(0);
			if(notification != null)        			
				setAlarm(parentActivity, notification.when);
		}
		
		return true;
	}
	
	/**
	 * An empty id returns at once with no change; otherwise the first match is removed, overdue
	 * entries are dropped, and the list is saved and the alarm set again exactly as in
	 * createNotification.
	 */
	static public void cancelNotification(Activity parentActivity, String id, boolean debugMode)
	{
		if(id.isEmpty())
			return;
		
		String notificationListFileName = Utils.getFilesDir(parentActivity) + "/notifications.xml";
		File notificationListFile = new File(notificationListFileName);
		NotificationList notificationList = readNotificationList(notificationListFile, debugMode);
		
		// The loop stops right after a removal, so the size captured at the start never runs past
		// the shortened list.
		for(int i = 0, size = notificationList.size(); i < size; i++)
		{
			NotificationData notification = notificationList.get(i);
			if(notification == null)
				continue;
			if(notification.id.compareTo(id) == 0)
			{
				try
				{
					notificationList.remove(i);
				}
				catch (Exception e)
				{
					if(debugMode)
						e.printStackTrace();					
				}
				break;
			}
		}
		
		removeOverdueNotifications(notificationList, System.currentTimeMillis());
		
		projectActivityClassName = parentActivity.getClass().getName();
		
		saveNotificationList(notificationListFile, notificationList, debugMode);
		
		if(!notificationList.isEmpty())
		{
			NotificationData notification = notificationList.get(0);
			if(notification != null)        			
				setAlarm(parentActivity, notification.when);
		}
	}
	
	/**
	 * Dismisses shown notifications, cancels the pending alarm and saves an empty list. The cancel
	 * matches the alarm because it builds the same intent with request code 0, exactly as setAlarm
	 * does.
	 */
	static public void claerAllNotifications(Activity parentActivity, boolean debugMode)
	{
		clearReceivedNotifications(parentActivity);
		
		AlarmManager alarmManager = (AlarmManager)parentActivity.getSystemService(Context.ALARM_SERVICE);
		if(alarmManager != null)
		{
		    Intent intent = new Intent(parentActivity, OSNotifications.class);
		    PendingIntent pendingIntent = PendingIntent.getBroadcast(parentActivity, 0, intent, 0);
		    if(pendingIntent != null)
		    	alarmManager.cancel(pendingIntent);
		}

		String notificationListFileName = Utils.getFilesDir(parentActivity) + "/notifications.xml";
		File notificationListFile = new File(notificationListFileName);
		NotificationList notificationList = readNotificationList(notificationListFile, debugMode);
		// clear empties only the entries; lastNotificationIndex, read from the file, is saved
		// unchanged, so later indices continue from it.
		notificationList.clear();
        
		projectActivityClassName = parentActivity.getClass().getName();
		saveNotificationList(notificationListFile, notificationList, debugMode);
	}
	
	/**
	 * Removes every notification this app has posted; SymphonyActivity.onResume calls it, so
	 * notifications vanish whenever an activity comes to the front.
	 */
	static public void clearReceivedNotifications(Context context)
	{
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null)
        	notificationManager.cancelAll();
	}
	
	/**
	 * A single PendingIntent with request code 0 is used for every call, so at most one alarm is
	 * pending and each call replaces the last. RTC_WAKEUP takes wall-clock milliseconds and wakes
	 * the device.
	 */
	static private void setAlarm(Context context, long when)
	{
		Intent notificationIntent = new Intent(context, OSNotifications.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, 0);
        if(pendingIntent == null)
        	return;
		
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if(alarmManager != null)
        	alarmManager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
	}
	
	/**
	 * Parses the file into a list in file order, relying on saveNotificationList having written it
	 * sorted. A missing file or a failure to open it returns an empty list; a parse error partway
	 * through returns the entries read so far. As a side effect, the root element sets
	 * projectActivityClassName.
	 */
	static private NotificationList readNotificationList(File xmlFile, boolean debugMode)
	{
		NotificationList notificationList = new NotificationList();
		
		if(!xmlFile.exists())
			return notificationList;

        XmlPullParser xmlPullParser = Xml.newPullParser();
        FileReader reader;
		try
		{
			reader = new FileReader(xmlFile);
			xmlPullParser.setInput(reader);
		}
		catch (Exception e)
		{
			if(debugMode)
				e.printStackTrace();					
			return notificationList;
		}
		
		int eventType;
		try
		{
			eventType = xmlPullParser.getEventType();
		}
		catch (Exception e)
		{
			if(debugMode)
				e.printStackTrace();					
			return notificationList;
		}

		while(eventType != XmlPullParser.END_DOCUMENT)
		{
			if(eventType == XmlPullParser.START_TAG)
			{
				String tagName = xmlPullParser.getName();
				
				// Empty attribute values are skipped, so an empty stored class name leaves the
				// current static unchanged, and an unparseable index leaves the counter at 0.
				if(tagName != null && tagName.compareTo(NOTIFICATIONS_TAG) == 0)
				{
	                int attrNum = xmlPullParser.getAttributeCount();
	                for(int i = 0; i < attrNum; i++)
	                {
	                	String attrName = xmlPullParser.getAttributeName(i);
	                	if(attrName == null || attrName.isEmpty())
	    					continue;
	                	String attrValue = xmlPullParser.getAttributeValue(i);
	                	if(attrValue == null || attrValue.isEmpty())
	    					continue;
	                	
	                	if(attrName.compareTo(INDEX_TAG) == 0)
	                	{
	                		try
	                		{
	                			notificationList.lastNotificationIndex = Integer.parseInt(attrValue);
	                		}
	                		catch (Exception e)
	                		{
	                		}
	                	}
	                	else if(attrName.compareTo(PROJECT_ACTIVITY_TAG) == 0)
	                	{
	                		projectActivityClassName = attrValue;
	                	}
	                }					
				}
				
				// Missing or unparseable attributes keep the defaults: null strings, time 0 and
				// index 0. A time of 0 makes the entry overdue at the next read and removal.
				if(tagName != null && tagName.compareTo(NOTIFICATION_TAG) == 0)
				{
					NotificationData notification = new NotificationData();
	                int attrNum = xmlPullParser.getAttributeCount();
	                for(int i = 0; i < attrNum; i++)
	                {
	                	String attrName = xmlPullParser.getAttributeName(i);
	                	if(attrName == null || attrName.isEmpty())
	    					continue;
	                	String attrValue = xmlPullParser.getAttributeValue(i);
	                	if(attrName.compareTo(ID_TAG) == 0)
	                	{
	                		notification.id = attrValue;
	                	}
	                	else if(attrName.compareTo(TITLE_TAG) == 0)
	                	{
	                		notification.title = attrValue;
	                	}
	                	else if(attrName.compareTo(TEXT_TAG) == 0)
	                	{
	                		notification.text = attrValue;
	                	}
	                	else if(attrName.compareTo(ICON_TAG) == 0)
	                	{
	                		notification.icon = attrValue;
	                	}
	                	else if(attrName.compareTo(WHEN_TAG) == 0)
	                	{
	                		try
	                		{
	                			notification.when = Long.parseLong(attrValue);
	                		}
	                		catch (Exception e)
	                		{
	                		}
	                	}
	                	else if(attrName.compareTo(INDEX_TAG) == 0)
	                	{
	                		try
	                		{
	                			notification.index = Integer.parseInt(attrValue);
	                		}
	                		catch (Exception e)
	                		{
	                		}
	                	}
	                }
					
					notificationList.add(notification);
				}
				
				// A UserData element attaches to the last Notification read; with none read yet,
				// getLast throws, the exception is caught, and the element is ignored.
				if(tagName != null && tagName.compareTo(USER_DATA_TAG) == 0)
				{
					try
					{
						NotificationData notification = notificationList.getLast();
						if(notification.userData == null)
							notification.userData = new LinkedList<UserData>();
						UserData userData = new UserData();
						
		                int attrNum = xmlPullParser.getAttributeCount();
		                for(int i = 0; i < attrNum; i++)
		                {
		                	String attrName = xmlPullParser.getAttributeName(i);
		                	if(attrName == null || attrName.isEmpty())
		    					continue;
		                	String attrValue = xmlPullParser.getAttributeValue(i);
		                	
		                	if(attrName.compareTo(KEY_TAG) == 0)
		                	{
		                		userData.key = attrValue;
		                	}
		                	else if(attrName.compareTo(VALUE_TAG) == 0)
		                	{
		                		userData.value = attrValue;
		                	}
		                }

		                notification.userData.add(userData);
					}
					catch (Exception e)
					{
					}
				}
			}
			
			try
			{
				// A failure to advance ends the parse, keeping what was built so far.
				eventType = xmlPullParser.next();
			}
			catch (Exception e)
			{
				if(debugMode)
					e.printStackTrace();
				break;
			}
		}

		return notificationList;
	}
	
	/**
	 * Truncates and rewrites the whole file: first the root element with the counter and class
	 * name, then each non-null entry with its user-data children. Returns false when the file
	 * cannot be opened or the header or closing steps fail; an exception while writing one entry
	 * is only printed in debug mode, and the loop goes on.
	 */
	static private boolean saveNotificationList(File xmlFile, NotificationList notificationList, boolean debugMode)
	{
		FileOutputStream fileOutputStream;
		try
		{
			fileOutputStream = new FileOutputStream(xmlFile);
		}
		catch (Exception e)
		{
			if(debugMode)
				e.printStackTrace();
			return false;
		}
		
		XmlSerializer xmlSerializer = Xml.newSerializer();
		try
		{
			xmlSerializer.setOutput(fileOutputStream, "UTF-8");
			xmlSerializer.startDocument(null, Boolean.valueOf(true));
			xmlSerializer.startTag(null, NOTIFICATIONS_TAG);
			xmlSerializer.attribute(null, INDEX_TAG, String.valueOf(notificationList.lastNotificationIndex));
			xmlSerializer.attribute(null, PROJECT_ACTIVITY_TAG, projectActivityClassName);
		}
		catch (Exception e)
		{
			if(debugMode)
				e.printStackTrace();
			return false;
		}
		
		for(int i = 0, notificationsSize = notificationList.size(); i < notificationsSize; i++)
		{
			NotificationData notification = notificationList.get(i);
			if(notification == null)
				continue;
			
			try
			{
				xmlSerializer.startTag(null, NOTIFICATION_TAG);
				xmlSerializer.attribute(null, ID_TAG, notification.id);
				xmlSerializer.attribute(null, TITLE_TAG, notification.title);
				xmlSerializer.attribute(null, TEXT_TAG, notification.text);
				xmlSerializer.attribute(null, ICON_TAG, notification.icon);
				xmlSerializer.attribute(null, WHEN_TAG, String.valueOf(notification.when));
				xmlSerializer.attribute(null, INDEX_TAG, String.valueOf(notification.index));

				// Child elements are written only for a non-empty list, matching
				// readNotificationList, which leaves userData null for entries without children.
				int size = notification.userData != null ? notification.userData.size() : 0;
				if(size > 0)
				{
					for(int j = 0; j < size; j++)
					{
						UserData userData = notification.userData.get(j);
						
						xmlSerializer.startTag(null, USER_DATA_TAG);
						xmlSerializer.attribute(null, KEY_TAG, userData.key);
						xmlSerializer.attribute(null, VALUE_TAG, userData.value);
						xmlSerializer.endTag(null, USER_DATA_TAG);
					}
				}
	
				xmlSerializer.endTag(null, NOTIFICATION_TAG);						
			}
			catch (Exception e)
			{
				if(debugMode)
					e.printStackTrace();
			}
		}
		
		try
		{
			xmlSerializer.endTag(null, NOTIFICATIONS_TAG);						
			xmlSerializer.endDocument();
			xmlSerializer.flush();
			fileOutputStream.close();
			return true;
		}
		catch (Exception e)
		{
			if(debugMode)
				e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Relies on time order: it removes head entries while their time is at or before currentTime
	 * and stops at the first future or null entry. Example: times [50, 90, 200] with now 100 leave
	 * [200].
	 */
	static private void removeOverdueNotifications(NotificationList notificationList, long currentTime)
	{
		while(notificationList.isEmpty() == false)
		{
			NotificationData notificationData = notificationList.get(0);
			if(notificationData == null)
				return;

			if(currentTime < notificationData.when)
				return;
				
			notificationList.remove(0);
		}
	}
	
	/**
	 * One pair passed to the launched activity as a string extra.
	 */
	static class UserData
	{
		String key;
		String value;
	}
	
	/**
	 * Time-ordered entries plus the last index handed out, which is persisted as the root
	 * element's index attribute.
	 */
	@SuppressWarnings("SerializableHasSerialVersionUID")
	static class NotificationList extends LinkedList<NotificationData>
	{
		private static final long serialVersionUID = 1L;
		public int lastNotificationIndex = 0;
	}
	
	/**
	 * One scheduled entry: when is wall-clock milliseconds, as compared with
	 * System.currentTimeMillis, and index is its request code and notification id. userData is
	 * null when the entry has no pairs.
	 */
	static class NotificationData
	{
		String id;
		String title;
		String text;
		String icon;
		long when;
		int index;
		LinkedList<UserData> userData;
	}
}
