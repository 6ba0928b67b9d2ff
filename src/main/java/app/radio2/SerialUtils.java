/*
 * Turns Serializable objects into strings and back: Java serialization writes bytes, and each byte
 * becomes two letters. Deserializing checks every class in the stream against a fixed name list
 * before loading it. serialize(null) gives "", and deserialize of "" or null gives null.
 */
package app.radio2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

public abstract class SerialUtils {
    // Each byte is stored as two letters 'a'..'p', one per nibble.
    public static byte[] lettersToBytes(String letters) {
        // An odd-length string throws at its last character. For example, "dm" gives 0x3C.
        byte[] bytes = new byte[letters.length() / 2];
        for (int i = 0; i < letters.length(); i += 2) {
            bytes[i / 2] = (byte) ((letters.charAt(i) - 'a') << 4);
            bytes[i / 2] += letters.charAt(i + 1) - 'a';
        }
        return bytes;
    }

    public static String bytesToLetters(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift keeps a negative byte to one nibble, so -1 (0xFF) becomes
            // "pp".
            sb.append((char) ((bytes[i] >> 4 & 0x0F) + 'a'));
            sb.append((char) ((bytes[i] & 0x0F) + 'a'));
        }
        return sb.toString();
    }

    public static String serialize(Serializable object) throws IOException {
        if (object == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(out);
        os.writeObject(object);
        os.close();
        return bytesToLetters(out.toByteArray());
    }
    public static Object deserialize(String serialized) throws IOException, ClassNotFoundException {
        if (serialized == null || serialized.length() == 0) {
            return null;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(lettersToBytes(serialized));
        ObjectInputStream is = new ObjectInputStream(in) {
            // Reads only stations and reminders, with the lists and values that they hold.
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Long and Double need Number because their superclass descriptor is resolved too,
                // and strings are not looked up here at all. Any other class, a Station subclass
                // included, throws InvalidClassException, which callers receive as an IOException.
                if (!desc.getName().matches("model\\.(Station|Reminder)|java\\.util\\.(ArrayList|HashMap|LinkedHashMap)|java\\.lang\\.(Number|Long|Double|Boolean)")) {
                    throw new InvalidClassException(desc.getName(), "not a station or reminder");
                }
                return super.resolveClass(desc);
            }
        };
        return is.readObject();
    }
}
