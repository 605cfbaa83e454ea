/*
 * Plays the next entry of the host activity's naats list when playback finishes, wrapping from the
 * last entry to the first, by passing its link and a stripped name to playNaat.
 */
package app.adapter;

import android.media.MediaPlayer;

import com.evtavio.ringtones.NasheedCollection;

public class NasheedCompletionListener
implements MediaPlayer.OnCompletionListener {
   public final NasheedCollection.PreparePlayerTask host;

   @Override
   public void onCompletion(MediaPlayer player) {
      try {
         // With 3 entries and currentIndex 2, it becomes 3, fails the size check, and playback
         // wraps to index 0.
         host.outer.currentIndex += 1;
         int index = 0;
         if (host.outer.currentIndex < host.outer.naats.size()) {
            index = host.outer.currentIndex;
         } else {
            host.outer.currentIndex = 0;
         }

         String urlLink = "" + host.outer.naats.get(index).audioLink;
         // same text with the characters h, t, ':', '/', '+' and ',' removed
         String urlLinkName = ("" + host.outer.naats.get(index).audioLink).replaceAll("[htt://+/,]", "");
         host.outer.playNaat(urlLink, urlLinkName);
      } catch (Exception e) {
      }

   }

   public NasheedCompletionListener(NasheedCollection.PreparePlayerTask host) {
      this.host = host;
   }
}
