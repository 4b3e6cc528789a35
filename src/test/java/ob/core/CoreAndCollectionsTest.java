/*
 * Tests the core value types and the multi-key collections. A feature vector is built, merged,
 * sorted and pruned, with its Euclidean norm checked after each change. Dates and values from
 * CentralFactory are parsed and compared. Map3, MultiMap, MultiMap3 and SortedMap3 are filled and
 * queried by one or two keys.
 */
package ob.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

import ob.util.collections.Map3;
import ob.util.collections.MultiMap;
import ob.util.collections.MultiMap3;
import ob.util.collections.SortedMap3;

public class CoreAndCollectionsTest {

	/**
	 * Collects feature names in iteration order so a sorted order can be compared as a list.
	 */
	private static List<String> names(Iterable<Feature> features) {
		List<String> names = new ArrayList<>();
		for (Feature feature : features)
			names.add(feature.getName());
		return names;
	}

	@Test
	public void featureVectorsIncrementConsolidateSortAndPrune() {
		FeatureVector vector = CentralFactory.getFeatureVector();
		vector.setInitialScore(1.0);
		// A new feature starts from the initial score, so a becomes 1 + 2 = 3; with b set to 4,
		// the norm is sqrt(9 + 16) = 5.
		vector.increment(new StringFeature("a"), 2);
		vector.set(new StringFeature("b"), 4);
		assertEquals(Math.sqrt(25), vector.euclideanNorm(), 1e-9);

		FeatureVector other = new FeatureVectorImpl();
		other.set(new StringFeature("a"), 1);
		other.set(new StringFeature("c"), 0.5);
		// Consolidating adds the other vector's values: a goes to 3 + 1 = 4, and the new c starts
		// at 1.0 to give 1.5.
		vector.consolidate(other);
		assertEquals(4.0, vector.getValue(new StringFeature("a")), 0);
		assertEquals(1.5, vector.getValue(new StringFeature("c")), 0);
		assertEquals(Math.sqrt(16 + 16 + 2.25), vector.euclideanNorm(), 1e-9);
		// Sorted by ascending value: c at 1.5 comes before a and b at 4.
		assertEquals(Arrays.asList("c", "a", "b"), names(vector.getSortedFeatures()));

		// Only c falls below 2, leaving a and b with a norm of sqrt(16 + 16).
		vector.removeFeaturesBelow(2);
		assertEquals(2, vector.size());
		assertEquals(Math.sqrt(32), vector.euclideanNorm(), 1e-9);
	}

	@Test
	public void valuesAndTimesAreParsedAndCompared() {
		Time founded = CentralFactory.getTimeYYYYMMDD("1937-08-28");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(founded.getTime());
		assertEquals(1937, calendar.get(Calendar.YEAR));
		assertEquals(Calendar.AUGUST, calendar.get(Calendar.MONTH));
		assertEquals(28, calendar.get(Calendar.DAY_OF_MONTH));
		// Parsing a month abbreviation depends on the default locale, so that check runs only
		// under English.
		if (Locale.getDefault().getLanguage().equals("en"))
			assertEquals(founded, CentralFactory.getTimeMMMDDYYYY("Aug 28, 1937"));
		assertTrue(founded.before(CentralFactory.getTimeYYYYMMDD("1948-09-24")));

		Value time = CentralFactory.getTimeValue(founded);
		assertEquals(founded, time.getTime());
		// A time's toString form parses back to an equal time.
		assertEquals(founded, ((TimeValue) time).parseValue(founded.toString()));
		assertEquals(2.5, new NumericValue().parseValue("2.5"), 0);
		// A string value of N and a numeric value of 0.0 both count as default values.
		assertTrue(CentralFactory.getStringValue("N").isDefaultValue());
		assertTrue(CentralFactory.getNumericValue(0.0).isDefaultValue());
		assertEquals(CentralFactory.getNumericValue(2.0), CentralFactory.getNumericValue(2.0));
		// Equal numbers held in different value kinds are not equal.
		assertFalse(CentralFactory.getNumericValue(2.0).equals(CentralFactory.getStringValue("2.0")));
	}

	@Test(expected = RuntimeException.class)
	public void anUnparsableDateIsRefused() {
		// Text that does not start with a year-month-day date must throw.
		CentralFactory.getTimeYYYYMMDD("founded in 1937");
	}

	@Test
	public void multiKeyMapsStoreByBothKeys() {
		Map3<String, String, Integer> map3 = new Map3<>();
		map3.add("toyota", "founded", 1937);
		map3.add("toyota", "employees", 300000);
		map3.add("honda", "founded", 1948);
		// Size counts first keys: two, though three entries were added.
		assertEquals(2, map3.size());
		assertEquals(1948, map3.get("honda", "founded").intValue());
		assertNull(map3.get("mazda", "founded"));
		assertEquals(1937, map3.remove("toyota", "founded").intValue());
		assertTrue(map3.containsKey("toyota", "employees"));

		MultiMap<String, String> multiMap = new MultiMap<>();
		multiMap.add("toyota", "Corolla");
		multiMap.add("toyota", "Corolla");
		multiMap.add("toyota", "Prius");
		// Duplicates are kept in insertion order, and size counts the single key.
		assertEquals(Arrays.asList("Corolla", "Corolla", "Prius"), multiMap.get("toyota"));
		assertEquals(1, multiMap.size());

		MultiMap3<String, String, String> multiMap3 = new MultiMap3<>();
		multiMap3.add("toyota", "product", "Corolla");
		multiMap3.add("toyota", "product", "Prius");
		multiMap3.add("toyota", "location", "Aichi");
		assertEquals(Arrays.asList("Corolla", "Prius"), multiMap3.get("toyota", "product"));
		// get with one key returns that key's second-level entries, product and location.
		assertEquals(2, multiMap3.get("toyota").size());
		assertTrue(multiMap3.containsKey("toyota", "location"));

		SortedMap3<Integer, String, Double> sorted = new SortedMap3<>();
		sorted.add(2, "expansion:::comparison", 0.3);
		sorted.add(1, "expansion", 0.5);
		// Keys come back in ascending order regardless of insertion order.
		assertEquals(Arrays.asList(1, 2), new ArrayList<>(sorted.keySet()));
		assertEquals(2, sorted.lastKey().intValue());
	}

}
