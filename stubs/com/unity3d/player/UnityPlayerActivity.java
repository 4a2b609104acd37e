package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the game engine's player activity, the launcher that loads this plug-in. The real
 * one comes with the engine; this plain Activity only gives the plug-in's calls a host to run in.
 */
public class UnityPlayerActivity extends Activity
{
}
