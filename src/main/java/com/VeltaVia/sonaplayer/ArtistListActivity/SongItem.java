/*
 * Holds one song's fields read-only and flattens them into a Parcel and back, so the expandable
 * list can save its groups with their children. writeToParcel and CREATOR must agree on field
 * order: id, title, album, duration, path, albumId; changing one side alone would shift every
 * later field.
 */
package com.VeltaVia.sonaplayer.ArtistListActivity;

import android.os.Parcel;
import android.os.Parcelable;

/** A song of an artist group (ArtistItem). Parcelable, as ExpandableGroup's children are. */
public class SongItem implements Parcelable {
   private final String id;
   private final String title;
   private final String album;
   private final long duration;
   private final String path;
   private final String albumId;

   /** id: the MediaStore id; duration in ms. */
   public SongItem(String id, String title, String album, long duration, String path, String albumId) {
      this.id = id;
      this.title = title;
      this.album = album;
      this.duration = duration;
      this.path = path;
      this.albumId = albumId;
   }

   public String getId() {
      return id;
   }

   public String getTitle() {
      return title;
   }

   public String getAlbum() {
      return album;
   }

   public long getDuration() {
      return duration;
   }

   public String getPath() {
      return path;
   }

   public String getAlbumId() {
      return albumId;
   }

   @Override
   public int describeContents() {
      // 0: none of the fields is a file descriptor.
      return 0;
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {
      out.writeString(id);
      out.writeString(title);
      out.writeString(album);
      out.writeLong(duration);
      out.writeString(path);
      out.writeString(albumId);
   }

   public static final Creator<SongItem> CREATOR = new Creator<SongItem>() {
      @Override
      public SongItem createFromParcel(Parcel in) {
         // Java evaluates arguments left to right, so the reads run in the constructor's parameter
         // order, which is the write order.
         return new SongItem(in.readString(), in.readString(), in.readString(), in.readLong(), in.readString(), in.readString());
      }

      @Override
      public SongItem[] newArray(int size) {
         return new SongItem[size];
      }
   };
}
