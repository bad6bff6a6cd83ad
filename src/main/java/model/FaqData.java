package model;

import java.util.ArrayList;
import java.util.List;

import app.ui.common.FaqItem;
import media.music.musicplayer.R;

/**
 * The questions of the FAQ screen, in order. A new list is made on each call, so the expanded
 * and vote state starts fresh.
 */
public class FaqData {

    public static List<FaqItem> getFaqs() {
        List<FaqItem> faqs = new ArrayList<>();
        faqs.add(new FaqItem(1, R.string.faq_q_no_music, R.string.faq_a_no_music,
                R.string.faq_a_no_music_extra, FaqItem.ACTION_SCAN));
        faqs.add(new FaqItem(2, R.string.faq_q_stop_playing, R.string.faq_a_stop_playing,
                R.string.faq_a_stop_playing_extra, FaqItem.ACTION_BACKGROUND_PLAYING));
        faqs.add(new FaqItem(3, R.string.faq_q_artwork, R.string.faq_a_artwork, 0, FaqItem.ACTION_NONE));
        faqs.add(new FaqItem(4, R.string.faq_q_lyrics, R.string.faq_a_lyrics, 0, FaqItem.ACTION_NONE));
        faqs.add(new FaqItem(5, R.string.faq_q_ringtone, R.string.faq_a_ringtone, 0, FaqItem.ACTION_NONE));
        return faqs;
    }
}
