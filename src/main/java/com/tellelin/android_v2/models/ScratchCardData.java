/*
 * Mutable holder for a scratch-card result: participating and winning flags, plus five strings
 * named for the win, lost, reward, background and scratch parts of the card. Each getter and
 * setter passes its value through unchanged.
 */
package com.tellelin.android_v2.models;

public class ScratchCardData {

    /**
     * Both flags are boxed Booleans and start as null, so a caller must treat null as a third
     * state before unboxing; nothing stops winning being true while participating is false or
     * null.
     */
    private Boolean mIsParticipatingInScratch;
    private Boolean mIsWinningInScratch;
    /**
     * The win and lost strings are both stored regardless of the winning flag, so choosing which
     * one to use is left to the caller.
     */
    private String mScratchCardWin;
    private String mScratchCardLost;
    private String mScratchCardReward;
    private String mScratchCardBackground;
    private String mScratchCardScratch;

    public Boolean getmIsParticipatingInScratch() {
        return mIsParticipatingInScratch;
    }

    public void setmIsParticipatingInScratch(Boolean mIsParticipatingInRedeemScratch) {
        this.mIsParticipatingInScratch = mIsParticipatingInRedeemScratch;
    }

    public Boolean getmIsWinningInScratch() {
        return mIsWinningInScratch;
    }

    public void setmIsWinningInScratch(Boolean mIsWinningInRedeemScratch) {
        this.mIsWinningInScratch = mIsWinningInRedeemScratch;
    }

    public String getmScratchCardWin() {
        return mScratchCardWin;
    }

    public void setmScratchCardWin(String mRedeemScratchCardWin) {
        this.mScratchCardWin = mRedeemScratchCardWin;
    }

    public String getmScratchCardLost() {
        return mScratchCardLost;
    }

    public void setmScratchCardLost(String mRedeemScratchCardLost) {
        this.mScratchCardLost = mRedeemScratchCardLost;
    }

    public String getmScratchCardReward() {
        return mScratchCardReward;
    }

    public void setmScratchCardReward(String mRedeemScratchCardReward) {
        this.mScratchCardReward = mRedeemScratchCardReward;
    }

    public String getmScratchCardBackground() {
        return mScratchCardBackground;
    }

    public void setmScratchCardBackground(String mScratchBackground) {
        this.mScratchCardBackground = mScratchBackground;
    }

    public String getmScratchCardScratch() {
        return mScratchCardScratch;
    }

    public void setmScratchCardScratch(String mScratch) {
        this.mScratchCardScratch = mScratch;
    }
}
