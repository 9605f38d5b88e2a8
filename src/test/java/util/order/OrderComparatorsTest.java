package util.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class OrderComparatorsTest {

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void naturalOrdersAndItsReverseUndoes() {
        List cities = new ArrayList<>(Arrays.asList("Pune", "Agra", "Nashik"));
        cities.sort(NaturalOrderComparator.INSTANCE);
        assertEquals(Arrays.asList("Agra", "Nashik", "Pune"), cities);
        cities.sort(NaturalOrderComparator.INSTANCE.reversed());
        assertEquals(Arrays.asList("Pune", "Nashik", "Agra"), cities);
        assertSame(NaturalOrderComparator.INSTANCE, ReverseOrderComparator.INSTANCE.reversed());
    }
}
