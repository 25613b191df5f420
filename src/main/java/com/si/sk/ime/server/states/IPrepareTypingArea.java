/*
 * Single-method hook; SkTypingContainer's implementation rebalances its column weights.
 */
package com.si.sk.ime.server.states;

public interface IPrepareTypingArea
{
    abstract void prepare();
}
