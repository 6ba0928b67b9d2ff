/*
 * Checks the HeaderParsers helpers, which try a list of image header parsers in order and return
 * the first result that is not unknown. They work for streams, byte buffers and file-descriptor
 * rewinders. The stream is made readable from its start again before each parser, even when the
 * stream refuses mark. Parsers after the first finding are never consulted. No finding, or a null
 * input, gives -1 for orientation and UNKNOWN for type.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeaderParsersTest {
    /** A JPEG whose EXIF block says orientation 6. */
    private static final byte[] JPEG = bytes(0xFF, 0xD8, 0xFF, 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
            'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0, 0xFF, 0xD9);

    /**
     * A real pool, since the default parser borrows byte arrays from it while reading.
     */
    private final ArrayPool pool = new LruArrayPool();

    /** Reads the first bytes of a stream and finds nothing; counts how often it was asked. */
    private static class Skimmer implements ImageHeaderParser {
        /**
         * Incremented by both getType overloads, so a stream orientation query counts too, since
         * it goes through getType.
         */
        int asked;

        @Override
        public ImageType getType(InputStream is) throws IOException {
            asked++;
            // Consumes the first 8 bytes, so a later parser sees the JPEG start only if
            // HeaderParsers rewinds the stream.
            is.read(new byte[8]);
            return ImageType.UNKNOWN;
        }

        @Override
        public ImageType getType(ByteBuffer buffer) {
            asked++;
            return ImageType.UNKNOWN;
        }

        @Override
        public int getOrientation(InputStream is, ArrayPool byteArrayPool) throws IOException {
            return getType(is) == ImageType.UNKNOWN ? UNKNOWN_ORIENTATION : 0;
        }

        @Override
        public int getOrientation(ByteBuffer buffer, ArrayPool byteArrayPool) {
            // The buffer orientation path never counts as asked and never finds anything.
            return UNKNOWN_ORIENTATION;
        }
    }

    @Test
    public void firstFindingParserWinsWithTheStreamResetBetween() throws IOException {
        Skimmer first = new Skimmer();
        Skimmer last = new Skimmer();
        List<ImageHeaderParser> parsers = Arrays.asList(first, new DefaultImageHeaderParser(), last);

        // The stream refuses mark, yet the default parser still reads orientation 6 after Skimmer
        // took 8 bytes, so HeaderParsers must make the data rereadable itself.
        assertEquals(6, HeaderParsers.getOrientation(parsers, unmarkable(JPEG), pool));
        assertEquals(ImageType.JPEG, HeaderParsers.getType(parsers, unmarkable(JPEG), pool));
        assertEquals(ImageType.JPEG, HeaderParsers.getType(parsers, ByteBuffer.wrap(JPEG)));
        // Three asks: stream orientation (via getType), stream type and buffer type; the buffer
        // orientation path is never counted.
        assertEquals(3, first.asked);
        // The default parser found a result each time, so the parser after it is never tried.
        assertEquals(0, last.asked);

        List<ImageHeaderParser> none = Collections.singletonList(first);
        // With only a parser that finds nothing, orientation falls back to -1.
        assertEquals(-1, HeaderParsers.getOrientation(none, new ByteArrayInputStream(JPEG), pool));
        assertEquals(ImageType.UNKNOWN, HeaderParsers.getType(none, new ByteArrayInputStream(JPEG), pool));
        assertEquals(ImageType.UNKNOWN, HeaderParsers.getType(none, ByteBuffer.wrap(JPEG)));
        // Null inputs give the unknown results for all three entry points.
        assertEquals(-1, HeaderParsers.getOrientation(parsers, (InputStream) null, pool));
        assertEquals(ImageType.UNKNOWN, HeaderParsers.getType(parsers, (InputStream) null, pool));
        assertEquals(ImageType.UNKNOWN, HeaderParsers.getType(parsers, null));

        // Robolectric's Os.lseek leaves a descriptor where it is, so each call gets a new one at its start.
        File file = File.createTempFile("header", ".jpg");
        Files.write(file.toPath(), JPEG);
        // The same counting parser goes last again, and its count must still be 0 after the
        // rewinder calls.
        parsers = Arrays.asList(new DefaultImageHeaderParser(), last);
        assertEquals(6, HeaderParsers.getOrientation(parsers, rewinder(file), pool));
        assertEquals(ImageType.JPEG, HeaderParsers.getType(parsers, rewinder(file), pool));
        assertEquals(0, last.asked);
        // Removes the temporary file once both rewinder calls are done.
        file.delete();
    }

    private static ParcelFileDescriptorRewinder rewinder(File file) throws IOException {
        return new ParcelFileDescriptorRewinder(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
    }

    /**
     * A stream whose markSupported is false, so the helpers cannot rely on mark and reset.
     */
    private static InputStream unmarkable(byte[] data) {
        return new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public boolean markSupported() {
                return false;
            }
        };
    }

    /**
     * Casting narrows each int to a byte, so 0xFF becomes -1 and ASCII characters keep their
     * codes.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }
}
