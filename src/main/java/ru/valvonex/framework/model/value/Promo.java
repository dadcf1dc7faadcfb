/*
 * Models a promo item whose meaning depends on its type string, with images, audit URL arrays and
 * an object_info payload. When the reader's AllFields flag is false, the JSON read hook picks the
 * payload's class from type: ShortContentInfo, CollectionInfo, PromoMobileObject or
 * PromoCatalogFilters, otherwise null. The serializable hook and the AllFields case read the
 * payload without a class. Both write hooks emit object_info only when it is non-null, and all
 * predicates except isSeason require it to be present.
 */
package ru.valvonex.framework.model.value;

import android.graphics.Color;

import org.json.JSONException;

import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.SerializableReader;
import ru.valvonex.framework.utils.SerializableWriter;

public class Promo extends BaseValue implements CustomJsonable, CustomSerializable {

    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String TYPE = "type";
    private static final String AUTOPLAY = "autoplay";
    private static final String LINK = "link";
    private static final String IMAGES = "images";
    private static final String DESCRIPTION = "description";
    private static final String OBJECT_ID = "object_id";
    private static final String OBJECT_INFO = "object_info";

    public static final String TYPE_MOBILE_PROMO = "mobile_promo";
    public static final String TYPE_CONTENT = "content";
    public static final String TYPE_COLLECTION = "collection";
    public static final String TYPE_COMPILATION = "compilation";
    public static final String TYPE_MOBILE_PROMO_ACTION = "mobile_promo_action";
    public static final String TYPE_SEASON = "season";
    public static final String TYPE_MOBILE_CATALOG_FILTERS = "mobile_catalog_filters";
    public static final String TYPE_CONTENT_GENRE = "content_genre";
    public static final String TYPE_CONTENT_META_GENRE = "content_meta_genre";
    public static final String TYPE_COMPILATION_SEASON_DESCRIPTION = "compilation_season_description";

    private static final String PX_AUDIT = "px_audit";
    private static final String CLICK_AUDIT = "click_audit";

    @Value(jsonKey = ID)
    public int id;

    @Value(jsonKey = TITLE)
    public String title = null;

    @Value(jsonKey = DESCRIPTION)
    public String description;

    @Value(jsonKey = TYPE)
    public String type;

    @Value(jsonKey = AUTOPLAY)
    public boolean autoplay = false;

    @Value(jsonKey = LINK)
    public String link = null;

    @Value(jsonKey = OBJECT_ID)
    public int object_id;

    @Value(jsonKey = PX_AUDIT)
    public String[] px_audit = null;

    @Value(jsonKey = CLICK_AUDIT)
    public String[] click_audit = null;

    @Value(jsonKey = IMAGES)
    public PromoImage[] images;

    public Object object_info;

    //Runtime
    public int color = Color.parseColor("#1f1f1f");

    @SuppressWarnings("RedundantThrows")
    @Override
    public void read(final JsonableReader reader) throws JSONException {
        // The type-based choice reads the type field, so type must already hold its value when
        // this runs. If type is still null, no branch matches and object_info becomes null.
        object_info = readObjectInfo(reader, reader.AllFields);
    }

    @SuppressWarnings("RedundantThrows")
    @Override
    public void write(final JsonableWriter writer) throws JSONException {
        writeObjectInfo(writer);
    }

    @Override
    public void read(final SerializableReader reader) {
        object_info = readObjectInfo(reader);
    }

    @Override
    public void write(final SerializableWriter writer) {
        writeObjectInfo(writer);
    }

    /**
     * Returns the first image whose contentFormat equals the argument, or null if images is null
     * or nothing matches. Every image must have a non-null contentFormat, since equals is called
     * on it; a null argument simply matches nothing.
     */
    public PromoImage getImage(final String contentFormat) {
        if (images != null) {
            for (PromoImage image : images) {
                if (image.contentFormat.equals(contentFormat)) return image;
            }
        }
        return null;
    }

    public String getImageUrl(final String contentFormat) {
        final PromoImage promoImage = getImage(contentFormat);
        return promoImage != null ? promoImage.url : null;
    }

    public boolean isAdvertisement() {
        // A promo of type mobile_promo_action satisfies both this check and isAction.
        return object_info != null && (TYPE_MOBILE_PROMO.equals(type) || TYPE_MOBILE_PROMO_ACTION.equals(type));
    }

    public boolean isAction() {
        return object_info != null && TYPE_MOBILE_PROMO_ACTION.equals(type);
    }

    public boolean isContent() {
        return object_info != null && TYPE_CONTENT.equals(type);
    }

    public boolean isCompilation() {
        return object_info != null && TYPE_COMPILATION.equals(type);
    }

    public boolean isContentOrCompilation() {
        return isContent() || isCompilation();
    }

    public boolean isSeason() {
        // This is the only predicate that ignores object_info. That matters because readObjectInfo
        // returns null for type "season", so requiring the payload would make this false after a
        // typed JSON read.
        return TYPE_SEASON.equals(type);
    }

    public boolean isCollection() {
        return object_info != null && TYPE_COLLECTION.equals(type);
    }

    public boolean isMobileCatalogFilters() {
        return object_info != null && TYPE_MOBILE_CATALOG_FILTERS.equals(type);
    }

    /**
     * Example: type "collection" with allFields false reads OBJECT_INFO as CollectionInfo. Type
     * "content_genre" matches no branch and gives null without reading the key.
     */
    private Object readObjectInfo(final JsonableReader reader, final boolean allFields) throws JSONException {
        if (!allFields) {
            if (TYPE_CONTENT.equals(type) || TYPE_COMPILATION.equals(type)) {
                return reader.readObject(OBJECT_INFO, ShortContentInfo.class);
            } else if (TYPE_COLLECTION.equals(type)) {
                return reader.readObject(OBJECT_INFO, CollectionInfo.class);
            } else if (TYPE_MOBILE_PROMO.equals(type) || TYPE_MOBILE_PROMO_ACTION.equals(type)) {
                return reader.readObject(OBJECT_INFO, PromoMobileObject.class);
            } else if (TYPE_MOBILE_CATALOG_FILTERS.equals(type)) {
                return reader.readObject(OBJECT_INFO, PromoCatalogFilters.class);
            }
            return null;
        } else {
            return reader.readObject(OBJECT_INFO);
        }
    }

    private void writeObjectInfo(final JsonableWriter writer) throws JSONException {
        if (object_info != null) {
            writer.writeObject(OBJECT_INFO, object_info);
        }
    }

    /**
     * Unlike the JSON path, this passes no class and does not consult type.
     */
    private Object readObjectInfo(final SerializableReader reader) {
        return reader.readObject(OBJECT_INFO);
    }

    private void writeObjectInfo(final SerializableWriter writer) {
        if (object_info != null) {
            writer.writeObject(OBJECT_INFO, object_info);
        }
    }
}
