/*
 * Maps chat emoticon codes, all of which begin with "/:", to the drawables e100 through e189, one
 * code per drawable. getImgId turns a code into its drawable id, or 0 for a code that is not in
 * the map. ExpressionUtil creates a new instance for every match it looks up, so this table is
 * rebuilt on each lookup.
 */
package com.garsato.util;

import com.garsato.activity.R;

import java.util.HashMap;
import java.util.Map;

/**聊天页面的表情管理类*/
public class Emotion {
	/**
	 * Public and mutable, and keys are exact text, so lookups are case-sensitive even though
	 * ExpressionUtil compiles its pattern case-insensitively; a match such as "/::b" finds
	 * nothing.
	 */
	public Map<String, Integer> map2 = new HashMap<String, Integer>(); 
	public Emotion(){
		// Ninety puts, one for each drawable from e100 to e189, in increasing order.
		map2.put("/::)", R.drawable.e100);
		map2.put("/::~", R.drawable.e101);
		map2.put("/::B", R.drawable.e102);
		map2.put("/::|", R.drawable.e103);
		map2.put("/:8-)",R.drawable.e104);
		map2.put("/::<",R.drawable.e105);
		map2.put("/::$",R.drawable.e106);
		map2.put("/::X",R.drawable.e107);
		map2.put("/::Z",R.drawable.e108);
		map2.put("/::'(",R.drawable.e109);
		map2.put("/::-|",R.drawable.e110);
		map2.put("/::@",R.drawable.e111);
		map2.put("/::P",R.drawable.e112);
		// Differs from "/::d" below only by case and maps to a different drawable, so the case of
		// a matched code decides which image appears.
		map2.put("/::D",R.drawable.e113);
		map2.put("/::O",R.drawable.e114);
		map2.put("/::(",R.drawable.e115);
		map2.put("/::+",R.drawable.e116);
		map2.put("/:--b",R.drawable.e117);
		map2.put("/::Q",R.drawable.e118);
		map2.put("/::T",R.drawable.e119);
		map2.put("/:,@P",R.drawable.e120);
		map2.put("/:,@-D",R.drawable.e121);
		// Lowercase twin of "/::D" above; both keys exist side by side.
		map2.put("/::d",R.drawable.e122);
		map2.put("/:,@o",R.drawable.e123);
		map2.put("/::g",R.drawable.e124);
		map2.put("/:|-)",R.drawable.e125);
		map2.put("/::!",R.drawable.e126);
		map2.put("/::L",R.drawable.e127);
		map2.put("/::>",R.drawable.e128);
		map2.put("/::,@",R.drawable.e129);
		map2.put("/:,@f",R.drawable.e130);
		map2.put("/::-S",R.drawable.e131);
		// The shortest code in the table, only three characters long.
		map2.put("/:?",R.drawable.e132);
		map2.put("/:,@x",R.drawable.e133);
		map2.put("/:,@@",R.drawable.e134);
		map2.put("/::8",R.drawable.e135);
		map2.put("/:,@!",R.drawable.e136);
		map2.put("/:!!!",R.drawable.e137);
		map2.put("/:xx",R.drawable.e138);
		map2.put("/:bye",R.drawable.e139);
		map2.put("/:wipe",R.drawable.e140);
		map2.put("/:dig",R.drawable.e141);
		map2.put("/:handclap",R.drawable.e142);
		map2.put("/:&-(",R.drawable.e143);
		map2.put("/:B-)",R.drawable.e144);
		map2.put("/:<@",R.drawable.e145);
		map2.put("/:@>",R.drawable.e146);
		map2.put("/::-O",R.drawable.e147);
		map2.put("/:>-|",R.drawable.e148);
		map2.put("/:P-(",R.drawable.e149);
		map2.put("/::'|",R.drawable.e150);
		map2.put("/:X-)",R.drawable.e151);
		map2.put("/::*",R.drawable.e152);
		map2.put("/:@x",R.drawable.e153);
		map2.put("/:8*",R.drawable.e154);
		map2.put("/:pd",R.drawable.e155);
		map2.put("/:<W>",R.drawable.e156);
		map2.put("/:beer",R.drawable.e157);
		// Word codes such as this one must be matched in full by the caller's pattern, because the
		// lookup compares whole strings.
		map2.put("/:basketb",R.drawable.e158);
		map2.put("/:oo",R.drawable.e159);
		map2.put("/:coffee",R.drawable.e160);
		map2.put("/:eat",R.drawable.e161);
		map2.put("/:pig",R.drawable.e162);
		map2.put("/:rose",R.drawable.e163);
		map2.put("/:fade",R.drawable.e164);
		map2.put("/:showlove",R.drawable.e165);
		map2.put("/:heart",R.drawable.e166);
		map2.put("/:break",R.drawable.e167);
		map2.put("/:cake",R.drawable.e168);
		map2.put("/:li",R.drawable.e169);
		map2.put("/:bome",R.drawable.e170);
		map2.put("/:kn",R.drawable.e171);
		map2.put("/:footb",R.drawable.e172);
		map2.put("/:ladybug",R.drawable.e173);
		map2.put("/:shit",R.drawable.e174);
		map2.put("/:moon",R.drawable.e175);
		map2.put("/:sun",R.drawable.e176);
		map2.put("/:gift",R.drawable.e177);
		map2.put("/:hug",R.drawable.e178);
		map2.put("/:strong",R.drawable.e179);
		map2.put("/:week",R.drawable.e180);
		map2.put("/:share",R.drawable.e181);
		map2.put("/:v",R.drawable.e182);
		map2.put("/:@)",R.drawable.e183);
		map2.put("/:<L>",R.drawable.e184);
		map2.put("/:lvu",R.drawable.e185);
		map2.put("/:bad",R.drawable.e186);
		map2.put("/:love",R.drawable.e187);
		map2.put("/:no",R.drawable.e188);
		map2.put("/:ok",R.drawable.e189);
	}
	/**
	 * Returns 0 for an unknown code; Android resource ids are never 0, so callers can use 0 to
	 * mean no image.
	 */
	public int getImgId(String s) {

		// containsKey plus a null check: since no null value is ever stored, this has the same
		// result as get(s) != null, and unboxing happens only after that test.
		return (map2.containsKey(s) &&map2.get(s)!=null)?map2.get(s):0;

	}
}
