/*
 * Plain holder that pairs an int score with a long time value.
 */
package com.jalvedex.social;

public class PPYLocalScore {
    public int score;
    public long time;

    public PPYLocalScore() {
    }

    public PPYLocalScore(int score, long time) {
        this.score = score;
        this.time = time;
    }
}
