package com.garsato.activity.summerLove;

/** What a summer-love screen may be handed through setCallback/setListener (nothing calls it). */
public interface ResultCallback {
}
