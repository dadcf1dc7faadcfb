/*
 * Bridges native code to the Facebook Android SDK. Public methods called from native code start a
 * login, a Graph or FQL request, or a web dialog, and every outcome comes back through one of the
 * native On* methods, together with the pointer stored at construction. Each Start, Post and Show
 * method first checks for an open active session, builds its request or dialog on the calling
 * thread, then posts execution to the activity's UI thread and returns true once it is queued.
 * Login state changes arrive in call(), because Authorize registers this object as the session's
 * status callback. ClearCppPointer sets the shared pointer to zero, and all callbacks made after
 * that carry zero.
 */
package com.belnevel.symphony;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements Session.StatusCallback so that the session opened in Authorize reports each state
 * change to call().
 */
public class Facebook implements Session.StatusCallback {
    private static final String LOG_TAG = "SymphonyJava";
    /**
     * Friend-list type codes come from native code and are echoed back unchanged in both
     * friends-list callbacks; any value other than 1 or 2 selects the unfiltered list.
     */
    private static final int FRIENDS_LIST_ALL = 0;
    private static final int FRIENDS_LIST_WITH_APP = 1;
    private static final int FRIENDS_LIST_WITHOUT_APP = 2;
    /**
     * Result codes for OnPostToWallFinished, chosen in the feed dialog listener or when the dialog
     * can't be built.
     */
    private static final int RESULT_COMPLETE = 0;
    private static final int RESULT_CANCELED = 1;
    private static final int RESULT_FAILED = 2;
    
    private Activity mActivity = null;
    /**
     * Opaque native value that Java code never interprets; it is only passed as the first argument
     * of every native callback.
     */
    private int mCppPointer = 0;
    
    /**
     * Controls stack traces and most warnings; the state log in call() is written regardless of
     * this flag.
     */
    boolean mCanPrintExceptions = false;

    public Facebook(Activity activity, int cppPointer, boolean canPrintExceptions) {
        mActivity = activity;
        mCppPointer = cppPointer;
        mCanPrintExceptions = canPrintExceptions;
    }

    /**
     * Opens the active session with the login UI allowed (the true argument); the outcome reaches
     * native code only later, through call(). Without an activity nothing happens and no callback
     * fires.
     */
    public void Authorize() {
        if (mActivity != null) {
            Session.openActiveSession(mActivity, true, this);
        }
    }

    /**
     * Closes the current session and clears its cached token; with no active session this does
     * nothing.
     */
    public void Logout() {
        Session activeSession = Session.getActiveSession();
        if (activeSession != null) {
            activeSession.closeAndClearTokenInformation();
        }
    }

    /**
     * Returns true only when the /me request was queued; the user data arrives later through
     * OnReceivedSelf or OnFailedReceivingSelf. With no open session it returns false and no
     * callback fires.
     */
    public boolean StartGettingSelf() {
        boolean result = false;
        Session activeSession = Session.getActiveSession();
        if (activeSession != null && activeSession.isOpened()) {
            Request meRequest = Request.newMeRequest(activeSession, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    // Logging only reports the error; whether the call succeeded is decided by the
                    // user checks below.
                    if (mCanPrintExceptions) {
                        tryPrintError(response,  "Request getting self FAILED");
                    }
                    if (user == null) {
                        OnFailedReceivingSelf(mCppPointer);
                    } else {
                        String userId = user.getId();
                        String userName = user.getName();
                        // A user missing either field, or with an empty one, counts as a failure,
                        // so OnReceivedSelf always gets a non-empty name and id.
                        if (userName == null || userId == null || userName.isEmpty() || userId.isEmpty()) {
                            OnFailedReceivingSelf(mCppPointer);
                        } else {
                            OnReceivedSelf(mCppPointer, userName, userId);
                        }
                    }
                }
            });
            if (meRequest != null) {
                final Request meRequest2 = meRequest; // need on final reference to request
                
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        meRequest2.executeAsync();
                    }
                };
                // Execution is posted to the UI thread rather than started here, so result = true
                // only means the request was queued, not that it succeeded.
                mActivity.runOnUiThread(task);
                result = true;
            }
        }
        return result;
    }
    

    /**
     * Writes a warning only when the response carries an error that has a message; callers check
     * mCanPrintExceptions before calling.
     */
    private void tryPrintError(Response response, String msg) {
        FacebookRequestError error = response.getError();
        if (error != null) {
            String errorMessage = error.getErrorMessage();
            if (errorMessage != null) {
                Log.w(LOG_TAG, String.format("%s, facebook message = %s", msg, errorMessage));
            }
        }
    }

    /**
     * Runs an FQL query through the Graph "fql" path with the query text in parameter q. The same
     * friendListType is passed back in either callback, so native code can match replies to
     * requests. Returns false, with no callback, when no session is open.
     */
    public boolean StartGettingFriendsList(final int friendListType) {
        boolean result = false;
        Session activeSession = Session.getActiveSession();
        if (activeSession == null) {
        } else if ( !activeSession.isOpened()) {
        } else {
            final String filterType = "fql";
            String queryString;
            // Type 2 keeps friends not using the app (is_app_user = 0) and type 1 keeps those
            // using it; any other value, 0 included, applies no filter. All three queries sort by
            // first name joined to last name.
            if (friendListType == FRIENDS_LIST_WITHOUT_APP) {
                queryString = "SELECT name, uid FROM user WHERE is_app_user = 0 AND uid IN (SELECT uid2 FROM friend WHERE uid1 = me()) order by concat(first_name,last_name) asc";
            } else if (friendListType == FRIENDS_LIST_WITH_APP) {
                queryString = "SELECT name, uid FROM user WHERE is_app_user = 1 AND uid IN (SELECT uid2 FROM friend WHERE uid1 = me()) order by concat(first_name,last_name) asc";
            } else {
                queryString = "SELECT name, uid FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me()) order by concat(first_name,last_name) asc";
            }

            // Built with no parameters, so the query text has to be added afterwards through
            // getParameters().
            Request friendsRequest = new Request(activeSession, filterType, null, null, new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    if (mCanPrintExceptions) {
                        tryPrintError(response,  "Request getting friends list FAILED");
                    }
                    // A missing list, as on an error response, reports failure. An empty list
                    // still reports success, with two empty arrays.
                    GraphObjectList<GraphObject> objList = response.getGraphObjectList();
                    if (objList != null ) {
                        int numObjects = objList.size();
                        ArrayList<String> friendsNameArray = new ArrayList<String>(numObjects);
                        ArrayList<String> friendsUidArray = new ArrayList<String>(numObjects);

                        // Both arrays are filled in step, so index i in names and uids always
                        // refers to the same friend; a row missing either field is left out of
                        // both.
                        for (int i = 0; i < numObjects; ++i) {
                            GraphObject curUser = objList.get(i);
                            if (curUser != null) {
                                JSONObject jsonObj = curUser.getInnerJSONObject();
                                if (jsonObj != null) {
                                    String friendName = null;
                                    // With printing on, a row whose name can't be read is skipped
                                    // at once. With printing off, friendName stays null and the
                                    // check below drops the row.
                                    try {
                                        friendName = jsonObj.getString("name");
                                    } catch (Exception e) {
                                        if (mCanPrintExceptions) {
                                            Log.w(LOG_TAG, "Can't get friend name from json");
                                            e.printStackTrace();
                                            continue;
                                        }
                                    }
                                    String friendUid = null;
                                    // Same handling as for the name: skipped when printing is on,
                                    // otherwise left null and dropped below.
                                    try {
                                        friendUid = jsonObj.getString("uid");
                                    } catch (Exception e) {
                                        if (mCanPrintExceptions) {
                                            Log.w(LOG_TAG, "Can't get friend uid from json");
                                            e.printStackTrace();
                                            continue;
                                        }
                                    }
                                    if (friendName != null && friendUid != null) {
                                        friendsNameArray.add(friendName);
                                        friendsUidArray.add(friendUid);
                                    }
                                }
                            }
                        }
                        OnReceivedFriendsList(mCppPointer, friendListType, friendsNameArray, friendsUidArray);
                    } else {
                        OnFailedReceivingFriendsList(mCppPointer, friendListType);
                    }
                }
            });

            // The query is attached before the task below runs, so the request carries it when it
            // executes.
            friendsRequest.getParameters().putString("q", queryString);
            if (friendsRequest != null) {
                final Request friendsRequest2 = friendsRequest; // need on final reference to request
                
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        friendsRequest2.executeAsync();
                    }
                };
                mActivity.runOnUiThread(task);
                result = true;
            }
        }
        return result;
    }

    /**
     * Requests any Graph path, such as an object id, and passes the whole JSON body back as a
     * string, tagged with the id the caller supplied.
     */
    public boolean StartGettingObject(final String objectId) {
        boolean result = false;
        Session activeSession = Session.getActiveSession();
        if (activeSession != null && activeSession.isOpened()) {
            Request objectRequest = Request.newGraphPathRequest(activeSession, objectId, new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    if (mCanPrintExceptions) {
                        tryPrintError(response,  "Request getting object FAILED");
                    }
                    // A missing response, graph object or inner JSON falls through to the single
                    // failure call at the end; success returns early, so exactly one callback
                    // fires.
                    if (response != null) {
                        GraphObject graphObject = response.getGraphObject();
                        if (graphObject != null) {
                            JSONObject jsonObj = graphObject.getInnerJSONObject();
                            if (jsonObj != null) {
                                OnReceivedObject(mCppPointer, objectId, jsonObj.toString());
                                return;
                            }
                        }
                    }
                    OnFailedReceivingObject(mCppPointer, objectId);
                }
            });

            if (objectRequest != null) {
                final Request objectRequest2 = objectRequest; // need on final reference to request
                
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        objectRequest2.executeAsync();
                    }
                };
                mActivity.runOnUiThread(task);
                result = true;
            }
        }
        return result;
    }

    /**
     * Opens the feed dialog with only the non-empty arguments as parameters, so null and "" are
     * treated alike and left out. Returns true once the dialog is queued; the outcome arrives
     * later through OnPostToWallFinished.
     */
    public boolean PostToWall(String fromUserId, String toUserId, String link, String picture, String name, String caption, String description) {
        boolean result = false;
        Session activeSession = Session.getActiveSession();
        if (activeSession != null && activeSession.isOpened()) {
            Bundle params = new Bundle();
            if (fromUserId != null && !fromUserId.isEmpty()) {
                params.putString("from", fromUserId);
            }
            if (toUserId != null && !toUserId.isEmpty()) {
                params.putString("to", toUserId);
            }
            if (link != null && !link.isEmpty()) {
                params.putString("link", link);
            }
            if (picture != null && !picture.isEmpty()) {
                params.putString("picture", picture);
            }
            if (name != null && !name.isEmpty()) {
                params.putString("name", name);
            }
            if (caption != null && !caption.isEmpty()) {
                params.putString("caption", caption);
            }
            if (description != null && !description.isEmpty()) {
                params.putString("description", description);
            }
            
            // Declared final so the UI-thread task below can build the dialog from it.
            final WebDialog.FeedDialogBuilder dialogBuilder = new WebDialog.FeedDialogBuilder(mActivity, activeSession, params);
            if (dialogBuilder == null) {
                if (mCanPrintExceptions) {
                    Log.w(LOG_TAG, "Can't create WebDialog.FeedDialogBuilder, dialogBuilder = 0"); 
                }
            } else {
                dialogBuilder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        // An error gives RESULT_FAILED (2). A dialog closed without a result,
                        // meaning values is null or empty, gives RESULT_CANCELED (1). Any
                        // non-empty bundle counts as RESULT_COMPLETE (0).
                        if (error != null) {
                            if (mCanPrintExceptions) {
                                error.printStackTrace();
                            }
                            OnPostToWallFinished(mCppPointer, RESULT_FAILED);
                        } else if (values == null || values.isEmpty()) {
                            OnPostToWallFinished(mCppPointer, RESULT_CANCELED);
                        } else {
                            OnPostToWallFinished(mCppPointer, RESULT_COMPLETE);
                        }
                    }
                });

                // Building and showing happen on the UI thread, because the dialog is a view. If
                // build returns null, failure is reported here, since no dialog exists for the
                // listener to report on.
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        WebDialog feedDialog = dialogBuilder.build();
                        if (feedDialog == null) {
                            if (mCanPrintExceptions) {
                                Log.w(LOG_TAG, "Facebook.PostToWall dialogBuilder.build( ) FAILED, feedDialog = null"); 
                            }
                            OnPostToWallFinished(mCppPointer, RESULT_FAILED);
                            
                        } else {
                            feedDialog.show();
                        }
                    }
                };
                mActivity.runOnUiThread(task);
                result = true;
            }
        }
        return result;
    }

    /**
     * Shows the app-request dialog. The message, data, to and suggestions parameters are added
     * only when non-empty, and toUserIds and selectionUserIds are passed on as single strings
     * without parsing. Returns true once queued; the outcome arrives later through one of the
     * three OnSendRequest callbacks.
     */
    public boolean ShowSendRequest(String message, String requestData, String toUserIds, String selectionUserIds) {
        boolean result = false;
        Session activeSession = Session.getActiveSession();
        if (activeSession != null && activeSession.isOpened()) {
            Bundle params = new Bundle();
            if (message != null && !message.isEmpty()) {
                params.putString("message", message);
            }
            if (requestData != null && !requestData.isEmpty()) {
                params.putString("data", requestData);
            }
            if (toUserIds != null && !toUserIds.isEmpty()) {
                params.putString("to", toUserIds);
            }
            if (selectionUserIds != null && !selectionUserIds.isEmpty()) {
                params.putString("suggestions", selectionUserIds);
            }

            final WebDialog.RequestsDialogBuilder dialogBuilder 
                = new WebDialog.RequestsDialogBuilder(mActivity, activeSession, params);
            
            if (dialogBuilder == null) {
                if (mCanPrintExceptions) {
                    Log.w(LOG_TAG, "Can't create WebDialog.RequestsDialogBuilder, dialogBuilder = 0"); 
                }
            } else {
                dialogBuilder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        if (error != null) {
                            if (mCanPrintExceptions) {
                                error.printStackTrace();
                            }
                            // Error, cancel and success each map to their own native callback, in
                            // the same order as the feed dialog's result codes.
                            OnSendRequestFailed(mCppPointer);
                        } else if (values == null || values.isEmpty()) {
                            OnSendRequestCancled(mCppPointer);
                        } else {
                            // Read as is from the result bundle; it is null if the key is absent
                            // and is passed on unchanged.
                            final String requestString = values.getString("request");
                            int toIndex = 0;
                            ArrayList<String> toIds = new ArrayList<String>();
                            // Collects recipients from keys to[0], to[1] and so on, stopping at
                            // the first missing index. For example, with to[0] and to[1] present
                            // the list gets two ids and the loop ends at to[2]; an id stored after
                            // a gap is not collected.
                            while (true) {
                                String key = String.format("to[%d]", toIndex);
                                String value = values.getString(key);
                                if (value == null) {
                                    break;
                                }
                                toIds.add(value);
                                ++toIndex;
                            }
                            OnSendRequestComplete(mCppPointer, requestString, toIds);
                        }
                    }
                });

                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        // Same as for the feed dialog: a null dialog is reported here as a failed
                        // request, because the listener can't run.
                        WebDialog sentDialog = dialogBuilder.build();
                        if (sentDialog == null) {
                            if (mCanPrintExceptions) {
                                Log.w(LOG_TAG, "Facebook.ShowSendRequest dialogBuilder.build( ) FAILED, sentDialog = null"); 
                            }
                            OnSendRequestFailed(mCppPointer);
                            
                        } else {
                            sentDialog.show();
                        }
                    }
                };
                mActivity.runOnUiThread(task);
                result = true;
            }
        }
        return result;
    }

    /**
     * Later callbacks, including ones from requests already queued, still fire but pass 0 as the
     * pointer.
     */
    public void ClearCppPointer() {
        mCppPointer = 0;
    }
    
    // callback when session changes state
    @Override
    public void call(Session session, SessionState state, Exception exception) {
        // Every state transition is logged as a warning, whatever mCanPrintExceptions says.
        Log.w(LOG_TAG, String.format("Facebook:call, state = %s", state.name()));
        if (exception != null) {
            if (mCanPrintExceptions) {
                exception.printStackTrace();
            }
        }
        // A fresh open and a token refresh are both reported as a login with the current token.
        // States not named here, such as OPENING, produce no callback.
        if (state.equals(SessionState.OPENED) || state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
            // getTime() is in milliseconds since the epoch, so dividing by 1000 gives whole
            // seconds; for example, 1,700,000,000,123 ms becomes 1,700,000,000 s, with the
            // fraction dropped.
            long expirationTime =  session.getExpirationDate().getTime() / 1000;
            OnUserLoggedIn(mCppPointer, session.getAccessToken(), expirationTime);
        } else if (state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
            // A failed login is reported as a cancel with userDeny false; no path in this class
            // passes true.
            OnUserCancelledLogin(mCppPointer, false);
        } else if (state.equals(SessionState.CLOSED)) {
            // A plain CLOSED state, as after Logout, is reported as a logout.
            OnUserLoggedOut(mCppPointer);
        }
    }
    
    /**
     * Implemented in native code. Java calls each of them with mCppPointer as the first argument,
     * plus the friend-list type or object id that the request started with.
     */
    public native void OnUserLoggedIn(int cppPointer, String accessToken, long expirationTime);
    public native void OnUserCancelledLogin(int cppPointer, boolean userDeny);
    public native void OnUserLoggedOut(int cppPointer);
    public native void OnSessionInvalidated(int cppPointer);
    public native void OnFailedReceivingSelf(int cppPointer);
    public native void OnReceivedSelf(int cppPointer, String userName, String userId);
    public native void OnFailedReceivingFriendsList(int cppPointer, int friendListType);
    /**
     * The two lists always have equal length and matching order, as built in
     * StartGettingFriendsList.
     */
    public native void OnReceivedFriendsList(int cppPointer, int friendListType, ArrayList<String> friendsNameArray, ArrayList<String> friendsUidArray);
    public native void OnFailedReceivingObject(int cppPointer, String objectId);
    public native void OnReceivedObject(int cppPointer, String objectId, String json);
    public native void OnPostToWallFinished(int cppPointer, int result);
    public native void OnSendRequestFailed(int cppPointer);
    public native void OnSendRequestCancled(int cppPointer);
    public native void OnSendRequestComplete(int cppPointer, String requestId, ArrayList<String> toIds);
}
