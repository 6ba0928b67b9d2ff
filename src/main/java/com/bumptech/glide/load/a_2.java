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
public abstract class a_2 {

  /**
   * Returns the first orientation that a parser finds in the stream, or -1 if none finds one.
   */
  public static int a(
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

    return c(
        parsers,
        new f_2() {
          @Override
          public int a(ImageHeaderParser parser) throws IOException {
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
  public static int b(
      List<ImageHeaderParser> parsers,
      final ParcelFileDescriptorRewinder byteBufferRewinder,
      final ArrayPool byteArrayPool)
      throws IOException {
    return c(
        parsers,
        new f_2() {
          @Override
          public int a(ImageHeaderParser parser) throws IOException {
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

  private static int c(
      List<ImageHeaderParser> parsers, f_2 orientationReader) throws IOException {
    //noinspection ForLoopReplaceableByForEach
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      int orientation = orientationReader.a(parser);
      if (orientation != -1) {
        return orientation;
      }
    }
    return -1;
  }

  private interface f_2 {
    int a(ImageHeaderParser imageHeaderParser) throws IOException;
  }

  /**
   * Returns the first type other than {@link ImageHeaderParser.ImageType#UNKNOWN} that a parser
   * finds in the stream, otherwise {@link ImageHeaderParser.ImageType#UNKNOWN}.
   *
   * <p>The stream is not closed.
   */
  public static ImageHeaderParser.ImageType d(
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

    return g(
        parsers,
        new g_2() {
          @Override
          public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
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
  public static ImageHeaderParser.ImageType e(
      List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer) throws IOException {
    if (byteBuffer == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }
    return g(
        parsers,
        new g_2() {
          @Override
          public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
            return parser.getType(byteBuffer);
          }
        });
  }

  /**
   * Returns the first type other than {@link ImageHeaderParser.ImageType#UNKNOWN} that a parser
   * finds in the rewound file descriptor, otherwise {@link ImageHeaderParser.ImageType#UNKNOWN}.
   * The stream is closed and the descriptor rewound after each parser.
   */
  public static ImageHeaderParser.ImageType f(
      List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder byteBufferRewinder, final ArrayPool byteArrayPool)
      throws IOException {
    return g(
        parsers,
        new g_2() {
          @Override
          public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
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

  private static ImageHeaderParser.ImageType g(List<ImageHeaderParser> parsers, g_2 reader)
      throws IOException {
    //noinspection ForLoopReplaceableByForEach
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      ImageHeaderParser.ImageType type = reader.a(parser);
      if (type != ImageHeaderParser.ImageType.UNKNOWN) {
        return type;
      }
    }
    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  private interface g_2 {
    ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
  }
}
