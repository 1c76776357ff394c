/*
 * Holds a command number and an untyped argument, both set once in the constructor and read back
 * through two getters, with no setters.
 */
package com.ralverio.companionutil;

final class CompanionUtilCommand
{
  private int command;
  private Object argument;

  public CompanionUtilCommand(int command, Object argument)
  {
    this.command = command;
    this.argument = argument;
  }

  public final Object getArgument()
  {
    return this.argument;
  }

  public final int getCommand()
  {
    return this.command;
  }
}
