package mediasource;

/** Describes the media that a load is for, with its start and end in media time. */
public final class MediaLoadData {

  /** The kind of data loaded. */
  public final int dataType;
  /** The kind of track the data belongs to. */
  public final int trackType;
  /** The format of the track, or null. */
  public final Object trackFormat;
  /** Why the track was selected. */
  public final int trackSelectionReason;
  /** Extra data of the track selection, or null. */
  public final Object trackSelectionData;
  /** Start of the loaded media, in milliseconds. */
  public final long mediaStartTimeMs;
  /** End of the loaded media, in milliseconds. */
  public final long mediaEndTimeMs;

  public MediaLoadData(
      int dataType,
      int trackType,
      Object trackFormat,
      int trackSelectionReason,
      Object trackSelectionData,
      long mediaStartTimeMs,
      long mediaEndTimeMs) {
    this.dataType = dataType;
    this.trackType = trackType;
    this.trackFormat = trackFormat;
    this.trackSelectionReason = trackSelectionReason;
    this.trackSelectionData = trackSelectionData;
    this.mediaStartTimeMs = mediaStartTimeMs;
    this.mediaEndTimeMs = mediaEndTimeMs;
  }
}
