/*
 * Checks TimeUtils on worked values given in milliseconds.
 */
package app.radio2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeUtilsTest {
    @Test
    public void percentageCountsWholeSeconds() {
        // Both values are cut to whole seconds first: 90 of 181 s is 49.7%, kept as 49; a
        // zero-second total with nonzero progress gives Integer.MAX_VALUE.
        assertEquals(49, TimeUtils.percentage(90500, 181000));
        assertEquals(23, TimeUtils.percentage(29900, 125000));
        assertEquals(100, TimeUtils.percentage(125000, 125000));
        assertEquals(0, TimeUtils.percentage(0, 0));
        assertEquals(Integer.MAX_VALUE, TimeUtils.percentage(5000, 999));
    }

    @Test
    public void formatTimeShowsHoursOnlyWhenThereAreSome() {
        assertEquals("0:00", TimeUtils.formatTime(0));
        assertEquals("2:05", TimeUtils.formatTime(125000));
        assertEquals("59:59", TimeUtils.formatTime(3599999));
        // 3725000 ms is 1 h 2 min 5 s, and the minutes are not padded when hours show.
        assertEquals("1:2:05", TimeUtils.formatTime(3725000));
    }
}
