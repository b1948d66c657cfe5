package unnamed;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns each "[name]" of a text that matches regex and names an emoji of EmotionData into that
 * emoji's image; other text stays as it is.
 */
public class EmojiParser {
    public static SpannableString parse(Context context, String text, String regex) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
            for (int page = 0; page < EmotionData.emojiNames.length; page++) {
                for (int i = 0; i < EmotionData.emojiNames[page].length; i++) {
                    if (EmotionData.emojiNames[page][i].equals(matcher.group())) {
                        spannable.setSpan(new ImageSpan(context, EmotionData.emojiImages[page][i]),
                                matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return spannable;
    }
}
