package com.taltavik.platform;

/**
 * Marks the object that receives the platform window's events (GameGDX). The window events reach
 * it through the engine's ApplicationListener and InputProcessor; this adds no member.
 */
public interface RIWindowListener {
}
