/*
 * Plays the next entry of the host activity's surahList when playback finishes, wrapping from the
 * last entry to the first, by passing the entry's text and a stripped name to playTrack.
 */
package app.adapter;

import android.media.MediaPlayer;

import com.evtavio.ringtones.QiratActivity;

public class QiratCompletionListener
        implements MediaPlayer.OnCompletionListener
{
    public final QiratActivity.BufferingTask host;

    public QiratCompletionListener(QiratActivity.BufferingTask bufferingTask)
    {
        this.host = bufferingTask;
    }

    @Override
    public void onCompletion(MediaPlayer player)
    {
        try
        {
            // An empty list makes get(0) throw; the catch below drops the exception, so nothing
            // further plays.
            this.host.outer.currentIndex++;


            int index = 0;

            if (this.host.outer.currentIndex < this.host.outer.surahList.size())
            {
                index = this.host.outer.currentIndex;
            }
            else
            {
                this.host.outer.currentIndex = 0;
            }

            // Entries are used through their string form rather than through an audioLink field.
            String urlLink = "" + this.host.outer.surahList.get(index);

            // same text with the characters h, t, ':', '/', '+', ',' and '.' removed
            String urlLinkName = ("" + this.host.outer.surahList.get(index))
                    .replaceAll("[htt://+/,.]", "");

            host.outer.playTrack(urlLink, urlLinkName);

        }
        catch (Exception e){}
    }
}
