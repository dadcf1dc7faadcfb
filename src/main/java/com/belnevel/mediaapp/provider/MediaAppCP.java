/*
 * Serves a user's login and operator name as a content provider, backed by a JSON file in the
 * app's files directory. onCreate reads the file into an in-memory map. Insert on the user URI
 * overwrites both values in the map and then rewrites the file. Query on that URI returns the map
 * as a one-row cursor. Any other URI makes query and insert throw, while delete and update do
 * nothing.
 */
package com.belnevel.mediaapp.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaAppCP extends ContentProvider {

    private static final String TAG = MediaAppCP.class.getName();
    /**
     * Only the user path under the contract authority matches; every other URI gets NO_MATCH and
     * falls to the throwing default branches.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int USER = 1;

    static {
        uriMatcher.addURI(ProviderContract.CONTENT_AUTHORITY, ProviderContract.PATH_USER, USER);
    }

    /**
     * After onCreate and each insert it holds exactly the login and operator keys, so a query
     * cursor has those two columns.
     */
    private Map<String, String> userMap;
    private File userFile;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Without a context the provider fails to start and both fields stay null.
        if (context == null) {
            return false;
        }
        File rootPath = context.getFilesDir();
        userFile = new File(rootPath, ProviderContract.USER_FILE);
        userMap = new HashMap<String, String>();
        initUserMap(userFile.getPath(), userMap);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int match = uriMatcher.match(uri);
        switch (match) {
            case USER:
                return getUserData();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int match = uriMatcher.match(uri);
        switch (match) {
            case USER:
                // Insert returns null rather than a row URI even when the values are stored.
                saveUserData(values);
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private void saveUserData(ContentValues values) {
        // A missing key is stored as an empty string, so an insert with only a login clears the
        // saved operator.
        String userLogin = values.containsKey(ProviderContract.USER_LOGIN)
                ? values.getAsString(ProviderContract.USER_LOGIN) : "";

        String userOperator = values.containsKey(ProviderContract.USER_OPERATOR)
                ? values.getAsString(ProviderContract.USER_OPERATOR) : "";

        JSONObject userJsonObject;
        try {
            userJsonObject = new JSONObject();
            userJsonObject.put(ProviderContract.USER_LOGIN, userLogin);
            userJsonObject.put(ProviderContract.USER_OPERATOR, userOperator);
        } catch (JSONException err) {
            // Returning here leaves both the map and the file unchanged, keeping them in step.
            return;
        }

        // The map changes before the file is written and the write's outcome is not checked, so
        // memory can run ahead of the file until the next start.
        userMap.put(ProviderContract.USER_LOGIN, userLogin);
        userMap.put(ProviderContract.USER_OPERATOR, userOperator);
        String str = userJsonObject.toString();
        JsonFileUtils.saveToFile(userFile.getAbsolutePath(), str);
    }

    private void initUserMap(String path, Map<String, String> outputMap) {
       String str = JsonFileUtils.loadStrFromFile(path);

        String user_login = "";
        String user_operator = "";
        // If parsing stops partway, a value read before the failure is kept and the other stays an
        // empty string.
        try {
            JSONObject jsonObject = new JSONObject(str);
            user_login = jsonObject.getString(ProviderContract.USER_LOGIN);
            user_operator = jsonObject.getString(ProviderContract.USER_OPERATOR);
        }
        catch (JSONException e) {
            // it's ok
        }

        outputMap.put(ProviderContract.USER_LOGIN, user_login);
        outputMap.put(ProviderContract.USER_OPERATOR, user_operator);
    }

    private Cursor getUserData() {
        return mapToCursor(userMap);
    }

    private Cursor mapToCursor(Map<String, String> map) {
        // Column order follows the HashMap's iteration order, not a fixed one; the cursor always
        // gets exactly one row, even for an empty map with no columns.
        String[] values = new String[map.size()];
        String[] fields = new String[map.size()];
        int i = 0;
        for(Map.Entry<String, String> entry : map.entrySet()) {
            fields[i] = entry.getKey();
            values[i] = entry.getValue();
            i++;
        }

        MatrixCursor matrixCursor = new MatrixCursor(fields);
        matrixCursor.addRow(values);

        return matrixCursor;
    }

    private Cursor emptyCursor() {
        return new MatrixCursor(new String[]{});
    }
}
