/*
 * Plays the next lecture when a MediaPlayer finishes playing. It advances the shared currentIndex
 * held by the host task's outer object and passes the next entry's link and a derived file name to
 * playTrack.
 */
package app.adapter;

import android.media.MediaPlayer;

import com.evtavio.ringtones.PlayBayanActivity;

public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final PlayBayanActivity.StreamTask host;

    // Moves on to the next lecture, wrapping around to the first one at the end of the list
    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            host.outer.currentIndex++;
            // For example, with three bayans and currentIndex 2, the index becomes 3, which is not
            // below 3. So currentIndex is reset to 0 and entry 0 plays.
            int nextIndex = 0;
            if (host.outer.currentIndex < host.outer.bayans.size())
                nextIndex = host.outer.currentIndex;
            else
                host.outer.currentIndex = 0;
            String lectureUrl = "" + host.outer.bayans.get(nextIndex).audioLink;
            // Uses the same character stripping as the track adapters' download check, so the name
            // matches the file names they look for.
            String name = ("" + host.outer.bayans.get(nextIndex).audioLink).replaceAll("[htt://+/,]","");
            host.outer.playTrack(lectureUrl,name);

        }catch (Exception ex){

        }

    }

    public PlaybackCompletionListener(PlayBayanActivity.StreamTask host) {
        this.host = host;
    }
}
