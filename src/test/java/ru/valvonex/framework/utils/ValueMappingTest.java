/*
 * Exercises Jsoner two ways: reading API-style JSON into value classes by their JSON keys and
 * writing it back, and a storage round trip through toString and read that records the class name,
 * so the object returns without its type being named. Enum tokens, arrays of strings, enums and
 * nested values, and defaults for absent or unknown values are covered.
 */
package ru.valvonex.framework.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.value.CollectionInfo;
import ru.valvonex.framework.model.value.DeviceSettings;
import ru.valvonex.framework.model.value.LogMode;
import ru.valvonex.framework.model.value.ShortContentInfo;

/** Values to JSON and back, as API answers and stored values go. */
@RunWith(RobolectricTestRunner.class)
public class ValueMappingTest {

    @Test
    public void apiModeReadsKeyedFieldsEnumsArraysAndNestedValues() throws Exception {
        final DeviceSettings settings = Jsoner.read(new JSONObject(
                "{\"log\":\"mapi\",\"uhdEnabled\":false,\"exoPlayerSettings\":{\"enabled\":true}}"), DeviceSettings.class);
        // The lower-case token mapi gives the constant MAPI, so tokens are not matched to constant
        // names exactly.
        assertSame(LogMode.MAPI, settings.logMode);
        assertFalse(settings.uhdEnabled);
        assertTrue(settings.exoPlayerSettings.enabled);

        // A token no constant has reads as the enum's default; a missing key keeps the default.
        final DeviceSettings unknown = Jsoner.read(new JSONObject("{\"log\":\"everything\"}"), DeviceSettings.class);
        assertSame(LogMode.ALL, unknown.logMode);
        assertTrue(unknown.uhdEnabled);
        assertNull(unknown.exoPlayerSettings);

        final CollectionInfo collection = Jsoner.read(new JSONObject("{\"id\":7,\"tags\":[\"a\",\"b\"],"
                + "\"content_paid_types\":[\"SVOD\",\"GIFT\"],\"images\":[{\"path\":\"p.jpg\",\"width\":20}],"
                + "\"content\":[{\"id\":1}]}"), CollectionInfo.class);
        assertEquals(7, collection.id);
        // title is absent from this JSON, so it stays null.
        assertNull(collection.title);
        assertArrayEquals(new String[]{"a", "b"}, collection.tags);
        // The token GIFT reads as AVOD, while SVOD maps to its own name, so tokens are more than
        // constant names.
        assertArrayEquals(new ContentPaidType[]{ContentPaidType.SVOD, ContentPaidType.AVOD}, collection.content_paid_types);
        assertEquals("p.jpg", collection.images[0].path);
        assertEquals(20, collection.images[0].width);
        // A field with no JSON key is no part of the API's answer.
        assertNull(collection.content);

        // With false no class key is written, as in the API's answers, and enums go back out as
        // their tokens.
        final JSONObject written = Jsoner.write(collection, false);
        assertEquals("SVOD", written.getJSONArray("content_paid_types").getString(0));
        assertFalse(written.has(Jsoner.CLASS_KEY));
    }

    @Test
    public void storageModeKeepsTheClassAndEveryValueField() {
        // content is set although it has no JSON key, to show that storage mode keeps what API
        // mode drops.
        final CollectionInfo collection = new CollectionInfo();
        collection.id = 3;
        collection.title = "Kept";
        collection.content_paid_types = new ContentPaidType[]{ContentPaidType.EST};
        final ShortContentInfo content = new ShortContentInfo();
        content.hru = "first-film";
        collection.content = new ShortContentInfo[]{content, null};

        // read gets no type argument; the recorded class name picks CollectionInfo.
        final Object read = Jsoner.read(Jsoner.toString(collection));

        final CollectionInfo back = (CollectionInfo) read;
        assertEquals(3, back.id);
        assertEquals("Kept", back.title);
        assertArrayEquals(new ContentPaidType[]{ContentPaidType.EST}, back.content_paid_types);
        assertEquals("first-film", back.content[0].hru);
        // A null array element comes back as null.
        assertNull(back.content[1]);
        // A class name that can't be loaded gives null, not an exception.
        assertNull(Jsoner.read("{\"__class__\":\"no.such.Value\"}"));
    }
}
