package com.valroto.lang.sikai;

/**
 * Marks the screens of the game.
 */
public interface Tag {
}
