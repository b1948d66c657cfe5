package com.garsato.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds three public static arrays of tag labels, named for girls, boys and others; every caller
 * shares the same arrays, and their elements can be reassigned because arrays are mutable.
 */
public class SocialTags {
	public static final String[] girlTags = new  String[] { "缺一枚男友", "女汉子",
			"国民女票", "中国好女友", "白富美", "小清新", "萌妹子", "女神经", "暖妹子", "暖男控", "大叔控",
			"女神", "高颜值女神", "公主病", "农民婶婶", "高跟鞋狂热", "美厨娘", "绿茶婊", "植物系女孩",};

	public static final String[] boyTags = new String[] { "高富帅", "傲娇美男子",
			"光棍一枚", "土圆肥", "安静美男子", "有八块腹肌", "暖男", "御姐控", "IT男", "靠谱青年", "有钱任性",
			"闷骚", "暴露狂", "爱御姐", "爱软妹", "小鲜肉", "老腊肉", "大叔", "小土豪", "我爸是李刚",
			"爱好女" };

	public static final String[] otherTags = new String[] { "吃吃吃货", "异地恋",
			"起床困难户", "声音控", "宅宅宅", "我是演员", "外貌协会", "暗恋一个人", "1号备胎", "体重三位数",
			"文艺范儿", "孤独患者", "摄影爱好者", "自拍控", "月光族", "爱旅行", "我是好人", "大叔", "设计师",
			"单身狗", "富二代", "短裙控", "身高控", "tfboys", "exo", "欧美追星族", "唯爱韩范",
			"拖延症患者", "自拍狂魔", "长腿欧巴", "脸盲症", "慢热党", "路痴", "逗比", "麦霸",
			"图样图森破", "制服控", "黑丝控", "欢迎吐槽", "资深吃货", "我是处女座" };

	public static List<String> GetTags(int sex) {
		// The sex argument is ignored and each call returns a new empty list, so none of the
		// arrays above are used here.
		return new ArrayList<String>();
	}
}
