/*
 * A single shared instance, created in the static block, prints messages to standard output
 * according to their priority. The level starts at 255, so only priorities of 255 or more print
 * until setLevel lowers it.
 */
package com.ralverio.companionutil;

public final class CompanionUtilDebugRegistry
{
  private static final CompanionUtilDebugRegistry instance;
  // messages are printed only for priorities at or above this level
  private int level;

  static
  {
    instance = new CompanionUtilDebugRegistry();
  }

  private CompanionUtilDebugRegistry()
  {
    this.level = 255;
  }

  static CompanionUtilDebugRegistry getInstance()
  {
    return instance;
  }

  final void log(int priority, String message)
  {
    if (this.level <= priority)
    {
      System.out.println(message);
    }
  }

  final void setLevel(int level)
  {
    this.level = level;
  }

  final boolean isLoggable(int priority)
  {
    return this.level <= priority;
  }
}
