/*
 * Tests MoaiCmgc's billing-point table without the SDK. load() installs a JSON config and builds
 * the list, and find() looks a point up by number and money. The JSON helpers are checked for when
 * they fall back to the default. setUp clears both static fields so each test starts with no
 * config and no list.
 */
package com.mirolia.moai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 计费点：setBillingConfig, getBillingConfig, GetJsonVal, GetJsonValInt.
 */
@RunWith(RobolectricTestRunner.class)
public class MoaiCmgcTest {

	@Before
	public void setUp()
	{
		MoaiCmgc.bListConfig = null;
		MoaiCmgc.sConfigJsonObject = null;
	}

	private static void load(String json)
	{
		MoaiCmgc.sConfigJsonObject = Json.parse(json).asObject();
		// setBillingConfig reads sConfigJsonObject, so the object has to be assigned first.
		MoaiCmgc.setBillingConfig();
	}

	private static billingConfig find(int number, int money)
	{
		billingConfig config = new billingConfig();
		config.number = number;
		config.money = money;
		return MoaiCmgc.getBillingConfig(config);
	}

	@Test
	public void setBillingConfigBuildsTheListOnceWithDefaults()
	{
		// Without a billing key no list is created at all, not even an empty one.
		load("{}");
		assertNull(MoaiCmgc.bListConfig);

		// "TRUE" reads as true but "yes" as false, and "no" turns useSms off; an entry without
		// these fields gets index 000, money and number 0, isRepeated false and useSms true.
		load("{\"billing\": [{\"billingIndex\": \"010\", \"money\": 5, \"number\": 7, \"isRepeated\": \"TRUE\", \"useSms\": \"no\"},"
				+ " {\"isRepeated\": \"yes\"}]}");
		List<billingConfig> list = MoaiCmgc.bListConfig;
		assertEquals(2, list.size());
		billingConfig given = list.get(0);
		assertEquals("010", given.billingIndex);
		assertEquals(5, given.money);
		assertEquals(7, given.number);
		assertTrue(given.isRepeated);
		assertFalse(given.useSms);
		billingConfig defaults = list.get(1);
		assertEquals("000", defaults.billingIndex);
		assertEquals(0, defaults.money);
		assertEquals(0, defaults.number);
		assertFalse(defaults.isRepeated);
		assertTrue(defaults.useSms);

		// Once built, the list is kept: a later config, even an empty array, does not replace it.
		load("{\"billing\": []}");
		assertSame(list, MoaiCmgc.bListConfig);
	}

	@Test
	public void getBillingConfigMatchesNumberElseMoney()
	{
		// With no list loaded, any lookup gives null.
		assertNull(find(1, 2));
		load("{\"billing\": [{\"billingIndex\": \"a\", \"money\": 2, \"number\": 1}, {\"billingIndex\": \"b\", \"money\": 2, \"number\": 2}]}");
		// Number 2 matches b, and number 0 falls back to money 2, which returns the first entry,
		// a. Number 3 gives null although money 2 would match, so a non-zero number never falls
		// back.
		assertEquals("b", find(2, 2).billingIndex);
		assertEquals("a", find(0, 2).billingIndex);
		assertNull(find(3, 2));
		assertNull(find(0, 9));
		// A null query is answered with null.
		assertNull(MoaiCmgc.getBillingConfig(null));
	}

	@Test
	public void jsonValuesFallBackToTheDefault()
	{
		JsonObject json = Json.parse("{\"s\": \"x\", \"n\": 5, \"m\": \"-3\", \"z\": null, \"f\": \"12.5\", \"t\": \"abc\"}").asObject();
		assertEquals("x", MoaiCmgc.GetJsonVal(json, "s", "d"));
		// Numbers come back as text; JSON null and missing keys take the default.
		assertEquals("5", MoaiCmgc.GetJsonVal(json, "n", "d"));
		assertEquals("d", MoaiCmgc.GetJsonVal(json, "z", "d"));
		assertEquals("d", MoaiCmgc.GetJsonVal(json, "missing", "d"));
		assertEquals(5, MoaiCmgc.GetJsonValInt(json, "n", 9));
		// Digit strings parse, minus sign included; a decimal or non-numeric string falls back to
		// the default.
		assertEquals(-3, MoaiCmgc.GetJsonValInt(json, "m", 9));
		assertEquals(9, MoaiCmgc.GetJsonValInt(json, "f", 9));
		assertEquals(9, MoaiCmgc.GetJsonValInt(json, "t", 9));
	}
}
