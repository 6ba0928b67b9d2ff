/*
 * Checks that SerialUtils writes objects as text made only of the letters a to p and reads them
 * back.
 */
package app.radio2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Arrays;

import model.Reminder;
import model.Station;

public class SerialUtilsTest {
    @Test
    public void roundTripsThroughLettersAToP() throws Exception {
        // Each byte becomes two letters, high half first, with a = 0: 0x3C gives d and m, -1
        // (0xFF) gives pp, and 0 gives aa.
        assertEquals("dmppaa", SerialUtils.bytesToLetters(new byte[]{0x3C, -1, 0}));
        assertArrayEquals(new byte[]{0x3C, -1, 0}, SerialUtils.lettersToBytes("dmppaa"));

        Reminder reminder = new Reminder();
        reminder.time = "07:30";
        reminder.days.addAll(Arrays.asList("MON", "WED"));
        reminder.station = new Station();
        reminder.station.name = "One FM";
        String text = SerialUtils.serialize(reminder);
        assertTrue(text.matches("[a-p]+"));
        Reminder back = (Reminder) SerialUtils.deserialize(text);
        assertEquals("07:30 [MON, WED] One FM", back.time + " " + back.days + " " + back.station.name);

        try {
            // Deserializing a File is refused with an InvalidClassException that names the class.
            SerialUtils.deserialize(SerialUtils.serialize(new java.io.File("show")));
            fail();
        } catch (java.io.InvalidClassException e) {
            assertEquals("java.io.File", e.classname);
        }
        // null serializes to the empty string, which reads back as null.
        assertEquals("", SerialUtils.serialize(null));
        assertNull(SerialUtils.deserialize(""));
    }
}
