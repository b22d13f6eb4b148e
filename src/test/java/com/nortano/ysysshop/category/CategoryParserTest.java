/*
 * Checks CategoryParser on raw category JSON. A top-level array becomes nested CategoryBean trees,
 * and each top-level name is appended to the list passed in, after its existing first entry.
 * Empty, null or object content gives an empty list and leaves the names alone. Malformed JSON
 * gives null and a toast asking to check the network.
 */
package com.nortano.ysysshop.category;

import com.nortano.ysysshop.bean.CategoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * 分类Json的解析规则
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryParserTest {

    private final List<String> names = new ArrayList<>(Arrays.asList("首页"));
    /**
     * The parser appends to this same list, so assertions read it after parsing.
     */
    private final CategoryParser parser = new CategoryParser(RuntimeEnvironment.getApplication(), names);

    @Test
    public void topLevelArrayGivesCategoriesAndAppendsTheirNames() {
        List<CategoryBean> categories = parser.parseCategories("[{\"id\":26,\"name\":\"家居\",\"hide\":false,"
                + "\"sub\":[{\"id\":31,\"name\":\"客厅\",\"sub\":[{\"id\":45,\"name\":\"沙发\"}]}]},{\"id\":27,\"name\":\"服饰\",\"hide\":true}]");
        assertEquals(2, categories.size());
        // sub arrays are parsed at every depth, and 45 is the third-level entry.
        assertEquals(45, categories.get(0).getSub().get(0).getSub().get(0).getId());
        assertTrue(categories.get(1).isHide());
        assertEquals(Arrays.asList("首页", "家居", "服饰"), names);
    }

    @Test
    public void emptyOrNonArrayContentGivesNoCategories() {
        assertTrue(parser.parseCategories("").isEmpty());
        assertTrue(parser.parseCategories(null).isEmpty());
        assertTrue(parser.parseCategories("{\"code\":\"0\",\"msg\":\"error\"}").isEmpty());
        assertEquals(Arrays.asList("首页"), names);
    }

    @Test
    public void brokenJsonGivesNullAndAsksToCheckTheNetwork() {
        assertNull(parser.parseCategories("[{\"id\":26,"));
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
