/*
 * Stand-in for the questing mod's task interface, which the mod supplies.
 */
package betterquesting.api.questing.tasks;

public interface ITask
{
}
