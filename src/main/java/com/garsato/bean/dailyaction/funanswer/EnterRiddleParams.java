package com.garsato.bean.dailyaction.funanswer;

import com.garsato.bean.common.CommonTokenParams;

public class EnterRiddleParams extends CommonTokenParams{

    private int difficulity;

    public int getDifficulity() {
        return difficulity;
    }

    public void setDifficulity(int difficulity) {
        this.difficulity = difficulity;
    }

    private int dif_level;


    public int getDif_level() {
        return dif_level;
    }

    public void setDif_level(int dif_level) {
        this.dif_level = dif_level;
    }
}
