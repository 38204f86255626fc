/*
 * Stand-in for the questing mod's save type enum, which the mod supplies; the writer takes it and
 * the fix leaves it alone, so no constant is needed.
 */
package betterquesting.api.enums;

public enum EnumSaveType
{
}
