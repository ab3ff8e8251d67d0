package com.belbevik.camera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reply reader that every Server call rests on: {"code":..,"value":..} read by dotted paths. */
@RunWith(RobolectricTestRunner.class)
public class JSONUtilsTest {

    @Test
    public void readsNestedValuesAndFallsBackWhenAPathIsMissing() throws Exception {
        JSONObject reply = new JSONObject("{\"code\":1,\"value\":{\"articleid\":42,\"user\":{\"name\":\"A\"}}}");
        assertEquals(1, JSONUtils.filterInt(reply, "code", 0));
        assertEquals(42, JSONUtils.filterInt(reply, "value.articleid", 0));
        assertEquals("A", JSONUtils.filterString(reply, "value.user.name"));
        assertEquals(7, JSONUtils.filterInt(reply, "value.missing.id", 7));
        assertNull(JSONUtils.filterString(reply, "value.missing.name"));
        assertNull(JSONUtils.filterObject(reply, "value.user.name.more"));
    }
}
