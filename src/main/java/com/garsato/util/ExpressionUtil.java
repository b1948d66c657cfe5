/*
 * Turns emoticon codes inside a string into inline images. getExpressionString compiles the
 * caller's regular expression case-insensitively, wraps the text in a SpannableString and hands it
 * to dealExpression. For each match that Emotion knows, dealExpression scales the drawable to an
 * emotion_width square and lays it as an ImageSpan over the matched text.
 */
package com.garsato.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**解析表情编码的工具类*/
public class ExpressionUtil {

	/**
	 * Each call places at most one image, at the first known match at or after start, then
	 * recurses from that match's end, so the call depth grows by one for each image placed.
	 */
	public static void dealExpression(Context context,SpannableString spannableString, Pattern patten, int start, int emotion_width)
			throws Exception {
		Matcher matcher = patten.matcher(spannableString);
		// Every level rescans from index 0 and skips matches that begin before start.
		while (matcher.find()) {
			String key = matcher.group(0);
			// 跳过起始位置之前的匹配
			if (matcher.start() < start) {
				continue;
			}
			Emotion em = new Emotion();
			int resId = em.getImgId(key);				//通过上面匹配得到的字符串来生成图片资源id
			if (resId == 0) {
				// Unknown codes are skipped, and the loop moves on to the next match at the same
				// level.
				continue;
			}
			Bitmap mBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), resId), emotion_width, emotion_width, true);
			ImageSpan imageSpan = new ImageSpan(mBitmap);				//通过图片资源id来得到bitmap，用一个ImageSpan来包装
			// Example: the key "/::)" found at index 3 gives end 7, so the span covers 3 to 6 and
			// the next level starts at 7.
			int end = matcher.start() + key.length();					//计算该图片名字的长度，也是需要将其从原始字符串中替换出去的长度
			spannableString.setSpan(imageSpan, matcher.start(), end,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);	//将该图片替换字符串中规定的位置中 
			if (end < spannableString.length()) {
				// 如果整个字符串还未验证完，则继续。。
				dealExpression(context,spannableString, patten, end, emotion_width);
			}
			// Stops this level after one image; later matches belong to the recursive call.
			break;
		}
	}


	/**传入字符窜和表情正则表达式*/
	public static SpannableString getExpressionString(Context context,String str,String zhengze, int emotion_width){
		System.out.println("进来的内容 = " + str);
		SpannableString spannableString = new SpannableString(str);
		// An invalid expression throws here, outside the try below, so it reaches the caller.
		Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);			//通过传入的正则表达式来生成一个pattern
		try {
			dealExpression(context,spannableString, sinaPatten, 0, emotion_width);			//对该对象进行匹配
		} catch (Exception e) {
			// Spans set before an exception stay on the returned string.
			Log.e("dealExpression", e.getMessage());
		}
		return spannableString;
	}

}
