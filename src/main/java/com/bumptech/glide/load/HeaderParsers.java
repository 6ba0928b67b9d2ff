package com.bumptech.glide.load;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

/**
 * Utility class that asks a list of image header parsers for orientation or image type.
 */
public abstract class HeaderParsers {

  /**
   * Returns the first orientation that a parser finds in the stream, or -1 if none finds one.
   */
  public static int getOrientation(
      List<ImageHeaderParser> parsers,
      final InputStream is,
      final ArrayPool byteArrayPool)
      throws IOException {
    if (is == null) {
      return -1;
    }

    InputStream markableStream = is;
    if (!is.markSupported()) {
      markableStream = new RecyclableBufferedInputStream(is, byteArrayPool);
    }

    // Mark up to 5MB so the stream can be reset after each parser.
    markableStream.mark(5 * 1024 * 1024);
    final InputStream finalStream = markableStream;

    return getOrientationInternal(
        parsers,
        new OrientationReader() {
          @Override
          public int getOrientation(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getOrientation(finalStream, byteArrayPool);
            } finally {
              finalStream.reset();
            }
          }
        });
  }

  /**
   * Returns the first orientation that a parser finds in the rewound file descriptor, or -1 if
   * none finds one. The stream is closed and the descriptor rewound after each parser.
   */
  public static int getOrientation(
      List<ImageHeaderParser> parsers,
      final ParcelFileDescriptorRewinder byteBufferRewinder,
      final ArrayPool byteArrayPool)
      throws IOException {
    return getOrientationInternal(
        parsers,
        new OrientationReader() {
          @Override
          public int getOrientation(ImageHeaderParser parser) throws IOException {
            InputStream is = null;
            try {
              is =
                  new RecyclableBufferedInputStream(
                      new FileInputStream(byteBufferRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
              return parser.getOrientation(is, byteArrayPool);
            } finally {
              if (is != null) {
                try {
                  is.close();
                } catch (IOException ignored) {
                  // Do nothing.
                }
              }

              byteBufferRewinder.rewindAndGet();
            }
          }
        });
  }

  private static int getOrientationInternal(
      List<ImageHeaderParser> parsers, OrientationReader orientationReader) throws IOException {
    //noinspection ForLoopReplaceableByForEach
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      int orientation = orientationReader.getOrientation(parser);
      if (orientation != -1) {
        return orientation;
      }
    }
    return -1;
  }

  private interface OrientationReader {
    int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException;
  }

  /**
   * Returns the first type other than {@link ImageHeaderParser.ImageType#UNKNOWN} that a parser
   * finds in the stream, otherwise {@link ImageHeaderParser.ImageType#UNKNOWN}.
   *
   * <p>The stream is not closed.
   */
  public static ImageHeaderParser.ImageType getType(
      List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool byteArrayPool)
      throws IOException {
    if (is == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    InputStream markableStream = is;
    if (!is.markSupported()) {
      markableStream = new RecyclableBufferedInputStream(is, byteArrayPool);
    }
    // Mark up to 5MB so the stream can be reset after each parser.
    markableStream.mark(5 * 1024 * 1024);
    final InputStream finalStream = markableStream;

    return getTypeInternal(
        parsers,
        new TypeReader() {
          @Override
          public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getType(finalStream);
            } finally {
              finalStream.reset();
            }
          }
        });
  }

  /**
   * Returns the first type other than {@link ImageHeaderParser.ImageType#UNKNOWN} that a parser
   * finds in the buffer, otherwise {@link ImageHeaderParser.ImageType#UNKNOWN}.
   */
  public static ImageHeaderParser.ImageType getType(
      List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer) throws IOException {
    if (byteBuffer == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }
    return getTypeInternal(
        parsers,
        new TypeReader() {
          @Override
          public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
            return parser.getType(byteBuffer);
          }
        });
  }

  /**
   * Returns the first type other than {@link ImageHeaderParser.ImageType#UNKNOWN} that a parser
   * finds in the rewound file descriptor, otherwise {@link ImageHeaderParser.ImageType#UNKNOWN}.
   * The stream is closed and the descriptor rewound after each parser.
   */
  public static ImageHeaderParser.ImageType getType(
      List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder byteBufferRewinder, final ArrayPool byteArrayPool)
      throws IOException {
    return getTypeInternal(
        parsers,
        new TypeReader() {
          @Override
          public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
            InputStream is = null;
            try {
              is =
                  new RecyclableBufferedInputStream(
                      new FileInputStream(byteBufferRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
              return parser.getType(is);
            } finally {
              if (is != null) {
                try {
                  is.close();
                } catch (IOException ignored) {
                  // Do nothing.
                }
              }

              byteBufferRewinder.rewindAndGet();
            }
          }
        });
  }

  private static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> parsers, TypeReader reader)
      throws IOException {
    //noinspection ForLoopReplaceableByForEach
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      ImageHeaderParser.ImageType type = reader.getType(parser);
      if (type != ImageHeaderParser.ImageType.UNKNOWN) {
        return type;
      }
    }
    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  private interface TypeReader {
    ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException;
  }
}
