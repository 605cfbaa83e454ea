package app.adapter;

import android.media.MediaPlayer;

import com.evtavio.ringtones.ExclusiveActivity;

/**
 * Advances to the next lecture after playback ends, wrapping to index 0 at the end of the list.
 */
public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final ExclusiveActivity.AudioPlayer player;

    // Moves on to the next lecture, wrapping around to the first one at the end of the list
    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            player.activity.currentIndex++;
            // On wrap, both currentIndex and nextIndex become 0, so the first lecture plays.
            int nextIndex = 0;
            if (player.activity.currentIndex < player.activity.lectures.size())
                nextIndex = player.activity.currentIndex;
            else
                player.activity.currentIndex = 0;
            // Concatenating with "" turns a null link into the string "null" instead of throwing.
            String lectureUrl = "" + player.activity.lectures.get(nextIndex).audioLink;
            // Must strip the same characters as the track adapters so that the name points to the
            // same local file.
            String name = ("" + player.activity.lectures.get(nextIndex).audioLink).replaceAll("[htt://+/,]","");
            player.activity.playLecture(lectureUrl,name);

        }catch (Exception ex){

        }

    }

    public PlaybackCompletionListener(ExclusiveActivity.AudioPlayer player) {
        this.player = player;
    }
}
