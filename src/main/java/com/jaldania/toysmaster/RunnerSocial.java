package com.jaldania.toysmaster;

/**
 * Base class of the game's extensions. The activity calls Init once after creating each one and
 * hands on its resume and pause; each does nothing unless an extension overrides it.
 */
public class RunnerSocial {
    public void Init() {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
