/*
 * Represents a stored in-app purchase and maps it to and from rows of the Payment table that
 * SQL_CREATE defines. getContentValues writes the signed data and signature as Base64 of their
 * UTF-8 bytes, and the Cursor constructor decodes them. The fields therefore hold plain text in
 * memory while the table holds the encoded form. Delivery is an integer column that isDelivered
 * interprets.
 */
package ru.valvonex.framework.model.value;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import ru.valvonex.framework.utils.L;

public class Payment extends BaseValue {

    public final static String TABLE = "Payment";

    private final static String COLUMN_PRODUCT_ID = "product_id";
    private final static String COLUMN_INAPP_SIGNED_DATA = "inapp_signed_data";
    private final static String COLUMN_INAPP_SIGNATURE = "inapp_signature";
    private final static String COLUMN_DATE_TIME = "date_time";
    private final static String COLUMN_DELIVERY = "delivery";

    public final static String SQL_CREATE =
            "CREATE TABLE " + TABLE + " (" +
                    COLUMN_PRODUCT_ID + " TEXT, " +
                    COLUMN_INAPP_SIGNED_DATA + " TEXT, " +
                    COLUMN_INAPP_SIGNATURE + " TEXT, " +
                    COLUMN_DATE_TIME + " INTEGER, " +
                    COLUMN_DELIVERY + " INTEGER " +
                    ");";

    @Value
    private String productId;

    @Value
    private String inappSignedData;

    @Value
    private String inappSignature;

    @Value
    private int dateTime;

    @Value
    private int isDelivered = 0;

    /**
     * Пустой конструктор необходим для BaseValue
     */
    public Payment() {
    }

    /**
     * Reads the cursor's current row, so the cursor must already be positioned on a row of this
     * table. The product id and the numeric columns are copied as stored; only the two inapp
     * columns are decoded.
     */
    public Payment(Cursor cursor) {
        productId = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ID));
        inappSignedData = decode(cursor.getString(cursor.getColumnIndex(COLUMN_INAPP_SIGNED_DATA)));
        inappSignature = decode(cursor.getString(cursor.getColumnIndex(COLUMN_INAPP_SIGNATURE)));
        dateTime = cursor.getInt(cursor.getColumnIndex(COLUMN_DATE_TIME));
        isDelivered = cursor.getInt(cursor.getColumnIndex(COLUMN_DELIVERY));
    }

    /**
     * Leaves isDelivered at 0, so isDelivered() returns false for a payment built here.
     */
    public Payment(String productId, String inappSignedData, String inappSignature, int dateTime) {
        this.productId = productId;
        this.inappSignedData = inappSignedData;
        this.inappSignature = inappSignature;
        this.dateTime = dateTime;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("productId:").append(productId);
        sb.append(", inappSignedData:").append(inappSignedData);
        sb.append(", inappSignature:").append(inappSignature);
        sb.append(", dateTime:").append(dateTime);
        sb.append(", isDelivered:").append(isDelivered);
        return sb.toString();
    }

    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_PRODUCT_ID, productId);
        // Both inapp values must be non-null here, because encode calls getBytes on its argument.
        // Example: "ab" is stored as "YWI=" followed by the line break that Base64.DEFAULT adds.
        values.put(COLUMN_INAPP_SIGNED_DATA, encode(inappSignedData));
        values.put(COLUMN_INAPP_SIGNATURE, encode(inappSignature));
        values.put(COLUMN_DATE_TIME, dateTime);
        values.put(COLUMN_DELIVERY, isDelivered);
        return values;
    }

    public boolean isDelivered() {
        // Only the stored value 1 counts as delivered; 0 or any other number gives false.
        return isDelivered == 1;
    }

    /**
     * If the UTF-8 conversion throws, the exception is logged and the input string is returned
     * unchanged.
     */
    private static String encode(String string) {
        try {
            string = Base64.encodeToString(string.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException ex) {
            L.e(ex);
        }
        return string;
    }

    /**
     * Expects the Base64 text that encode produced. On an encoding exception it logs and returns
     * the input as is.
     */
    private static String decode(String string) {
        try {
            byte[] bytes = Base64.decode(string, Base64.DEFAULT);
            string = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            L.e(ex);
        }
        return string;
    }
}
