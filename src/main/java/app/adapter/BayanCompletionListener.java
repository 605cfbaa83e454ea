/*
 * Plays the next entry of the host activity's bayans list when playback finishes, wrapping from
 * the last entry to the first, by passing its link and a stripped name to playTrack.
 */
package app.adapter;

import android.media.MediaPlayer;

import com.evtavio.ringtones.PlayBayanActivity;

public class BayanCompletionListener
implements MediaPlayer.OnCompletionListener {
   public final PlayBayanActivity.StreamTask host;

   @Override
   public void onCompletion(MediaPlayer player) {
      try {
         // With 3 entries and currentIndex 2, it becomes 3, fails the size check, and playback
         // wraps to index 0.
         host.outer.currentIndex += 1;
         int index = 0;
         if (host.outer.currentIndex < host.outer.bayans.size()) {
            index = host.outer.currentIndex;
         } else {
            host.outer.currentIndex = 0;
         }

         String urlLink = "" + host.outer.bayans.get(index).audioLink;
         // same text with the characters h, t, ':', '/', '+' and ',' removed
         String urlLinkName = ("" + host.outer.bayans.get(index).audioLink).replaceAll("[htt://+/,]", "");
         host.outer.playTrack(urlLink, urlLinkName);
      } catch (Exception e) {
      }

   }

   public BayanCompletionListener(PlayBayanActivity.StreamTask host) {
      this.host = host;
   }
}
