/*
 * Has a single method whose args vary in length and type with the result being reported.
 */
package com.beldavel.LLActivity;

/**
 * Callback that the game's C# scripts implement (Unity's AndroidJavaProxy) and hand to the
 * plug-ins' static methods. It receives nothing, a boolean, an int, a String, or a String and a
 * boolean, as each result needs.
 */
public interface ILLLibSetCallback {
	void OnCallback(Object... args);
}
