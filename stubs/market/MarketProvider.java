/*
 * Stand-in for the market app (MARKET_PACKAGE and MARKET_PROVIDER in AuthDialogs), a host program
 * that is not rebuilt here. Its provider keeps the tb_user rows put in through insert() and returns
 * them from query() in the column user_info (a JSON with is_realname, real_age, real_birthday).
 * install() "installs" the market app in a Robolectric run: the provider under MARKET_PROVIDER and
 * the auth activity's component in the shadow package manager. Without it the market app is absent.
 */
package market;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

public class MarketProvider extends ContentProvider {

    public static final String PACKAGE = "com.byfen.market";
    public static final String AUTHORITY = PACKAGE + ".provider";
    public static final Uri USERS = Uri.parse("content://" + AUTHORITY + "/tb_user");
    public static final String USER_INFO = "user_info";

    private final List<String> users = new ArrayList<>();

    public static MarketProvider install(Context context) {
        shadowOf(context.getPackageManager())
                .addActivityIfNotPresent(new ComponentName(PACKAGE, PACKAGE + ".ui.activity.BfAuthActivity"));
        return Robolectric.setupContentProvider(MarketProvider.class, AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{USER_INFO});
        for (String user : users) {
            cursor.addRow(new Object[]{user});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        users.add(values.getAsString(USER_INFO));
        return ContentUris.withAppendedId(uri, users.size());
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
