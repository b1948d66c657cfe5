package unnamed;

import com.garsato.R;

/**
 * Emoticon tables of the chat panels. emojiImages/emojiNames are pages of small images and the
 * "[name]" text that stands for each; emoticons are pages of text faces. The gif sets are sent as
 * "memeid" 1 (martian), 2 (pig), 3 (mushroom) with num = page * 8 + position + 1, so a received
 * num maps back to [(num - 1) / 8][(num - 1) % 8]: emotionSetOne/Two/Default are those same sets.
 */
public class EmotionData {
    public static final int[][] emojiImages = {
            {R.drawable.emo_01, R.drawable.emo_02, R.drawable.emo_03, R.drawable.emo_04},
            {R.drawable.emo_05, R.drawable.emo_06, R.drawable.emo_07, R.drawable.emo_08},
            {R.drawable.emo_09, R.drawable.emo_10, R.drawable.emo_11, R.drawable.emo_12},
            {R.drawable.emo_13, R.drawable.emo_14, R.drawable.emo_15, R.drawable.emo_16},
            {R.drawable.emo_17, R.drawable.emo_18, R.drawable.emo_19, R.drawable.emo_20}};
    public static final String[][] emojiNames = {
            {"[微笑]", "[撇嘴]", "[色]", "[发呆]"},
            {"[得意]", "[流泪]", "[害羞]", "[闭嘴]"},
            {"[睡]", "[大哭]", "[尴尬]", "[发怒]"},
            {"[调皮]", "[呲牙]", "[惊讶]", "[难过]"},
            {"[酷]", "[冷汗]", "[抓狂]", "[偷笑]"}};
    public static final String[][] emoticons = {
            {"(^_^)", "(>_<)", "(T_T)", "(=^.^=)"},
            {"(*^▽^*)", "(╯‵□′)╯", "(¬_¬)", "(o゜▽゜)o"},
            {"(=￣ω￣=)", "(｡･ω･｡)", "ヽ(✿ﾟ▽ﾟ)ノ", "(っ´Ι`)っ"},
            {"(╥﹏╥)", "(⊙ˍ⊙)", "(￣▽￣)~*", "(๑•̀ㅂ•́)و✧"},
            {"(ง •_•)ง", "(｀・ω・´)", "(/ω＼)", "(≧▽≦)"}};
    public static final int[][] martianGifs = {
            {R.drawable.meme_martian_1, R.drawable.meme_martian_2},
            {R.drawable.meme_martian_3, R.drawable.meme_martian_4}};
    public static final int[][] pigGifs = {
            {R.drawable.meme_pig_1, R.drawable.meme_pig_2},
            {R.drawable.meme_pig_3, R.drawable.meme_pig_4}};
    public static final int[][] mushroomGifs = {
            {R.drawable.meme_mushroom_1, R.drawable.meme_mushroom_2},
            {R.drawable.meme_mushroom_3, R.drawable.meme_mushroom_4}};
    public static final int[][] emotionSetOne = martianGifs;
    public static final int[][] emotionSetTwo = pigGifs;
    public static final int[][] emotionSetDefault = mushroomGifs;
}
