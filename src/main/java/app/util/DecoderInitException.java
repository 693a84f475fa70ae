package app.util;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

/** An exception thrown when a media decoder cannot be instantiated for a given format. */
public final class DecoderInitException extends Exception {

  /** Information about the codec used during the failed initialization, or null. */
  public final MediaCodecInfo decoderInfo;

  /** Taken from the format that failed to initialize. */
  public final String diagnosticName;

  /** An optional developer-readable diagnostic information string. May be null. */
  public final String diagnosticInfo;

  /** Whether this failure is fatal. */
  public final boolean fatal;

  /**
   * Builds diagnosticInfo from the error code: negative codes get a "neg_" prefix plus their
   * absolute value, e.g. -5 ends in "neg_5" and 7 ends in "7". decoderInfo is always null here.
   */
  public DecoderInitException(Format format, MediaCodecUtil.DecoderQueryException cause, boolean fatal, int errorCode) {
    this(
        "Decoder init failed: [" + errorCode + "], " + format,
        cause,
        format.sampleMimeType,
        fatal,
        null,
        "androidx.media3.exoplayer.mediacodec.MediaCodecRenderer_" + (errorCode < 0 ? "neg_" : "") + Math.abs(errorCode));
  }

  public DecoderInitException(
      String message,
      Throwable cause,
      String mimeType,
      boolean fatal,
      MediaCodecInfo decoderInfo,
      String diagnosticInfo) {
    super(message, cause);
    // diagnosticName holds the MIME type passed in, which is the format's sampleMimeType when
    // built by the other constructor.
    this.diagnosticName = mimeType;
    this.fatal = fatal;
    this.decoderInfo = decoderInfo;
    this.diagnosticInfo = diagnosticInfo;
  }
}
