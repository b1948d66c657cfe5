package com.garsato.bean.entermode;

/**
 * A recommended story.
 */
public class RecommendStoryBean {
}
